/*
 * Click handler for the wizard's home button; it asks the SetupWizard to close and ignores the
 * view.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class SetupWizardHomeClickListener implements View.OnClickListener {

    final SetupWizard wizard;

    SetupWizardHomeClickListener(SetupWizard wizard) {
        this.wizard = wizard;
    }

    @Override
    public void onClick(View view) {
        wizard.closeWizard();
    }
}
