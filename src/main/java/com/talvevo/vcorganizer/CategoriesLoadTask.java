/*
 * Waits briefly on a background thread, then rebuilds the colour rows of a SettingsCategory on the
 * UI thread. doInBackground and onPostExecute only forward to the two named helpers, so the real
 * work lives in those.
 */
package com.talvevo.vcorganizer;

import android.os.AsyncTask;

class CategoriesLoadTask extends AsyncTask<Boolean, Integer, Void> {
    final SettingsCategory category;

    CategoriesLoadTask(SettingsCategory category) {
        this.category = category;
    }

    protected Void printCategoriesInBackground(final Boolean... args) {
        try {
            Logger.log("MessageAdapter AsyncPrintCategories doInBackground.");
            // An interrupted sleep lands in the empty catch, and the task still returns null and
            // reaches onPostExecute.
            Thread.sleep(200);
        } catch (Exception ex) {
        }
        return null;
    }

    protected void printCategoriesDone(Void result) {
        Logger.log("MessageAdapter AsyncPrintCategories onPostExecute.");
        // Runs on the UI thread after the 200 ms pause and refills category.colorsLayout.
        this.category.populateColors(this.category.colorsLayout);
    }

    @Override
    protected Void doInBackground(final Boolean... args) {
        return printCategoriesInBackground(args);
    }

    @Override
    protected void onPostExecute(Void result) {
        printCategoriesDone(result);
    }
}
