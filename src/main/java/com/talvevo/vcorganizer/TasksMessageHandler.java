/*
 * Turns the action codes that the worker threads and the timer task post into UI work on the
 * shared fragment. It runs on the thread whose looper was current when it was created. Each
 * message carries its code as the "action" int in its bundle. Unknown codes do nothing, and an
 * exception in any case is only logged, which can skip that case's showProgress(false) call and
 * leave the progress indicator showing.
 */
package com.talvevo.vcorganizer;

import android.os.Handler;
import android.os.Message;

class TasksMessageHandler extends Handler {
    final TitlesFragmentTasks tasks;
    
    TasksMessageHandler(TitlesFragmentTasks tasks1) {
        super();
        tasks = tasks1;
    }

    @Override
    public void handleMessage(Message message) {
        try {
            switch (message.getData().getInt("action")) {
                default:
                    break;

                // Codes 0 and 1 come from DelayedStatusThread. A checkState of 0 makes the item
                // complete, and any other value makes it not started.
                case 0:
                    if (tasks.checkState == 0)
                        tasks.lastCheckView.setBackgroundResource(R.drawable.tickcompleted132);
                    else
                        tasks.lastCheckView.setBackgroundResource(R.drawable.ticknotstarted32);
                    break;

                case 1:
                    ItemDetails itemdetails = new ItemDetails();
                    itemdetails.category = 0;
                    if (tasks.checkState == 0)
                        tasks.taskStore.setTaskStatus(tasks.lastCheckRid, "olTaskComplete", itemdetails);
                    else
                        tasks.taskStore.setTaskStatus(tasks.lastCheckRid, "olTaskNotStarted", itemdetails);
                    tasks.startTaskLoad(false);
                    ((MainTabActivity)tasks.getActivity()).refreshItem(tasks.lastCheckRid, 3);
                    break;

                case 14:
                    AppUtils.showMessageDialog(tasks.getActivity(), tasks.getString(R.string.warning), message.getData().getString("message"));
                    ((MainTabActivity)tasks.getActivity()).showProgress(false);
                    break;

                case 31:
                    Logger.log("fillDataThread ExecuteDisplayQuery PROGRESS_START_HOURGLASS");
                    ((MainTabActivity)tasks.getActivity()).showProgress(true);
                    break;

                case 33:
                    // Missing keys read as false, so the fill thread's message, which carries only
                    // rebuild, passes false for UPDATE_TASKLIST and default.
                    tasks.reloadTaskView(message.getData().getBoolean("UPDATE_TASKLIST"), message.getData().getBoolean("default"), message.getData().getBoolean("rebuild"));
                    ((MainTabActivity)tasks.getActivity()).showProgress(false);
                    break;

                case 40:
                    tasks.executeSearch();
                    break;

                case 12:
                    tasks.updateGoogleUi();
                    ((MainTabActivity)tasks.getActivity()).showProgress(false);
                    break;
            }
        } catch (Exception e) {
            Logger.log((new StringBuilder()).append("handleMessage Error:").append(e.getMessage()).toString());
        }
    }
}
