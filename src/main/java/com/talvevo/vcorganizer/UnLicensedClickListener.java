/*
 * Click handler that calls openRegister on the UnLicensed object it was built with and does
 * nothing else.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class UnLicensedClickListener implements android.view.View.OnClickListener {
    final UnLicensed licensed;
    
    UnLicensedClickListener(UnLicensed unlicensed) {
        super();
        licensed = unlicensed;
    }

    @Override
    public void onClick(View view) {
        licensed.openRegister();
    }
}
