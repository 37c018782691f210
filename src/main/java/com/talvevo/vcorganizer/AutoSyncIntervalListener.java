/*
 * Handles a pick in the auto-sync interval list: it saves the chosen index as a setting, shows
 * that choice's label and then calls AppUtils.setMainIdFlag.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class AutoSyncIntervalListener implements DialogInterface.OnClickListener {
                    final AutoSyncManage manage;

                    AutoSyncIntervalListener(AutoSyncManage autoSyncManage){
                        manage = autoSyncManage;
                    }

                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Choices 0 and 1 show a warning, but the save below still runs for
                            // them.
                            if(which<2){
                                manage.showMessageDialog(manage.getString(R.string.warning), manage.getString(R.string.sync_interval_warning));
                            }
                            // The index is stored as text, so choice 3 saves "3"; the same index
                            // picks the label from intervalOptions.
                            manage.syncDb.saveSetting("autosync_interval", "", Integer.toString(which));
                            manage.intervalView.setText(manage.intervalOptions[which]);
                            AppUtils.setMainIdFlag(manage, manage.syncDb);
                        } catch (Exception e) {
                        }
                    }
                }
