/*
 * Click handler for the wizard's previous button; it calls goPrevious on the SetupWizard and
 * ignores the view.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class SetupWizardPreviousClickListener implements View.OnClickListener {

    final SetupWizard wizard;

    SetupWizardPreviousClickListener(SetupWizard wizard) {
        this.wizard = wizard;
    }

    @Override
    public void onClick(View view) {
        wizard.goPrevious();
    }
}
