/*
 * Click handler for the wizard's next button; it calls goNext on the SetupWizard and ignores the
 * view.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class SetupWizardNextClickListener implements View.OnClickListener {

    final SetupWizard wizard;

    SetupWizardNextClickListener(SetupWizard wizard) {
        this.wizard = wizard;
    }

    @Override
    public void onClick(View view) {
        wizard.goNext();
    }
}
