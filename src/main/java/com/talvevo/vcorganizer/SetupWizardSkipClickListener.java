/*
 * Click handler for the wizard's skip button; it calls the SetupWizard's navigate with 0 and
 * ignores the view.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class SetupWizardSkipClickListener implements View.OnClickListener {

    final SetupWizard wizard;

    SetupWizardSkipClickListener(SetupWizard wizard) {
        this.wizard = wizard;
    }

    @Override
    public void onClick(View view) {
        wizard.navigate(0);
    }
}
