package com.talvevo.vcorganizer;

import android.view.View;

class WizardSkipClickListener implements View.OnClickListener {

    final SetupWizard wizard;

    WizardSkipClickListener(SetupWizard wizard) {
        this.wizard = wizard;
    }

    @Override
    public void onClick(View view) {
        // Forwards every click to the wizard's goNext. The clicked view is unused.
        wizard.goNext();
    }
}
