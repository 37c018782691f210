package com.talvevo.vcorganizer;

import android.view.View;

class WizardPrevClickListener implements View.OnClickListener {

    final SetupWizard wizard;

    WizardPrevClickListener(SetupWizard wizard) {
        this.wizard = wizard;
    }

    @Override
    public void onClick(View view) {
        // Forwards every click to the wizard's closeWizard. The clicked view is unused.
        wizard.closeWizard();
    }
}
