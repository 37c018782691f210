/*
 * Click handler that opens the restore options only when AppUtils reports the store as licensed;
 * otherwise it shows a short toast saying the feature is not in the trial.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.Toast;

class TrialGuardClickListener implements View.OnClickListener {
    final VCSettings settings;
    TrialGuardClickListener(VCSettings settings){
        this.settings=settings;
    }
    @Override
    public void onClick(View v){
        if (AppUtils.isLicensed(settings.store)){
            settings.showRestoreOptions();
        }else {
            Toast.makeText(settings.getApplicationContext(),
                    R.string.feature_not_in_trial, Toast.LENGTH_SHORT).show();
        }
    }
}
