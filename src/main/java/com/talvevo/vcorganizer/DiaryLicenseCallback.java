package com.talvevo.vcorganizer;

import android.content.Intent;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.j;

/**
 * Licence check result for the diary. Only the allowed path lets the diary go on; a refusal opens
 * the unlicensed screen and an error is logged.
 */
class DiaryLicenseCallback implements LicenseCheckerCallback {
    final VCDiarypad diarypad;

    DiaryLicenseCallback(VCDiarypad diarypad) {
        this.diarypad = diarypad;
    }

    @Override
    public void a(j reason) {
        Logger.log("Diarypad license check error:" + reason);
    }

    @Override
    public void a(String signedData) {
    }

    @Override
    public void b(String signedData) {
        if (diarypad.isFinishing())
            return;
        try {
            diarypad.startActivity(new Intent(diarypad, UnLicensed.class));
        } catch (Exception ex) {
            Logger.log("Diarypad unlicensed Error:" + ex.getMessage());
        }
    }
}
