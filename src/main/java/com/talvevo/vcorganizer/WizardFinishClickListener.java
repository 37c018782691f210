package com.talvevo.vcorganizer;

import android.view.View;

class WizardFinishClickListener implements View.OnClickListener {

    final SetupWizard wizard;

    WizardFinishClickListener(SetupWizard wizard) {
        this.wizard = wizard;
    }

    @Override
    public void onClick(View view) {
        // Finishes the wizard first, then calls applySlideTransition on the same instance.
        wizard.finish();
        wizard.applySlideTransition();
    }
}
