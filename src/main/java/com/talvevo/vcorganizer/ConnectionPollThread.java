/*
 * Scans for clients in up to five rounds for a VCDirectConnect. Each round broadcasts a discovery
 * with this device's id, sleeps two seconds, then posts action 5 to the connection's UI handler.
 * Clearing the shared scanning flag ends the scan before the next round.
 */
package com.talvevo.vcorganizer;

import android.os.Bundle;
import android.os.Message;

class ConnectionPollThread extends Thread {

    final VCDirectConnect connect;

    ConnectionPollThread(VCDirectConnect connect)
    {
        this.connect = connect;
    }






    public void run() {

        Logger.log("Running in Thread");

        for (int i = 0; i < 5; i++) {
            if (!connect.scanning)
                break;


            try
            {
                V2vSyncHelper.discoverClients(connect.context, AppSettings.getDeviceUniqueId(connect.deviceDatabase));


                // If discovery throws, this round's sleep and post are skipped and the next round
                // starts.
                Thread.sleep(2000);

                Message message = connect.uiHandler.obtainMessage();

                Bundle bundle = new Bundle();

                bundle.putInt("action", 5);

                message.setData(bundle);

                connect.uiHandler.sendMessage(message);

            }catch(Exception ex)
            {



            }
        }

    }
}
