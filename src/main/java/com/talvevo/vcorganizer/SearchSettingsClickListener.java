/*
 * Shows and applies the search-options dialog. The View click builds a multi-choice list
 * pre-checked from the current flags. This same object, as the OK listener, reads the checked rows
 * back, updates static AppUtils flags and AppSettings, and writes the settings to a TaskDatabase
 * it opens and closes on each click.
 */
package com.talvevo.vcorganizer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Toast;

final class SearchSettingsClickListener implements DialogInterface.OnClickListener, View.OnClickListener {

    final Context context;
    final boolean useExtendedOptions;

    SearchSettingsClickListener(Context context, boolean useExtendedOptions) {
        this.context = context;
        this.useExtendedOptions = useExtendedOptions;
    }

    /** The search settings button: the options with their current values, saved on OK below. */
    @Override
    public void onClick(View v) {
        CharSequence[] items = { context.getString(R.string.search_include_note), context.getString(R.string.search_set_autostart),
                context.getString(R.string.categories) };
        boolean[] checked = { AppUtils.checkedFlag, AppUtils.searchAutostart, AppSettings.isSearchIncludeCategories(context) };
        // No per-item listener is set, so checks change only on screen until OK is pressed; Cancel
        // just closes.
        new AlertDialog.Builder(context).setTitle(R.string.set_search_opt).setMultiChoiceItems(items, checked, null)
                .setPositiveButton(R.string.ok, this).setNegativeButton(R.string.cancel, null).show();
    }

   @Override
   public void onClick(DialogInterface arg0, int arg1) {


      AlertDialog dialog = (AlertDialog)arg0;
      // Positions never checked read as false, and each row maps to one setting: 0 note, 1
      // autostart, 2 categories.
      SparseBooleanArray chk = dialog.getListView().getCheckedItemPositions();

      try
      {
          TaskDatabase db_helper = new TaskDatabase(context);
          db_helper.open();



         //perform actions based on the selection.
         if(chk.get(0))
            AppUtils.checkedFlag = true;
          else
            AppUtils.checkedFlag = false;


        if(chk.get(1))
            AppUtils.searchAutostart = true;
         else
            AppUtils.searchAutostart = false;

        // Categories are stored through AppSettings at once, while rows 0 and 1 only reach the
        // database at the end.
        if(chk.get(2))
            AppSettings.setSearchIncludeCategories(context, true);
        else
            AppSettings.setSearchIncludeCategories(context, false);

        

          
        // Runs only for a list of at least seven rows. Rows 3 to 6 set currentAccount,
        // currentCalendarName, currentOwner and currentStatus to "True" or "False", and call
        // setSearchOption with indexes 3, 1, 0 and 2.
        if(useExtendedOptions && dialog.getListView().getCount() > 6)
        {
           if(chk.get(3))
              AppUtils.currentAccount = "True";
           else
              AppUtils.currentAccount = "False";
           
           AppUtils.setSearchOption( db_helper, 3, chk.get(3) );

           if(chk.get(4))
              AppUtils.currentCalendarName = "True";
           else
              AppUtils.currentCalendarName = "False";
           
           AppUtils.setSearchOption( db_helper, 1, chk.get(4) );

          

           
           if(chk.get(5))
              AppUtils.currentOwner = "True";
           else
              AppUtils.currentOwner = "False";
           
           AppUtils.setSearchOption( db_helper,0, chk.get(5) );

          




          
            if(chk.get(6))
              AppUtils.currentStatus = "True";
           else
              AppUtils.currentStatus = "False";
           
           AppUtils.setSearchOption( db_helper,2, chk.get(6) );

        }
    



         // Saved as "True" or "False" strings with an empty second argument, matching the static
         // flags set above.
         db_helper.saveSetting("search_item_note", "", AppUtils.checkedFlag?"True":"False" );
         db_helper.saveSetting("search_autostart", "", AppUtils.searchAutostart?"True":"False" );
         db_helper.close();


      }
      catch(Exception ex)
      {
         // After a failure, any static flags already changed keep their new values, and the user
         // sees only the failed toast.
         Logger.log("SearchSettingsClickListener Error:" + ex.getMessage());
         Toast.makeText(context, R.string.failed, Toast.LENGTH_SHORT).show();
      }
      
   }
}
