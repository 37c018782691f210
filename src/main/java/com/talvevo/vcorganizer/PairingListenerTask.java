/*
 * Listens in the background for device-to-device pairing messages over UDP broadcast. It opens the
 * device database and a broadcast socket on VCDirectConnect's shared fields, which the poll and
 * send threads also read. It then loops on waitForMessage until 100 empty receives come in a row.
 * ProcessMessage dispatches on four action codes: a pair request gets a passcode reply, a passcode
 * reply is stored for a known client, a verify is checked and answered, and a verified notice is
 * forwarded. Each step posts a numbered action to the UI handler.
 */
package com.talvevo.vcorganizer;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.security.SecureRandom;
import java.util.UUID;

public class PairingListenerTask  extends AsyncTask<Void, Integer, Void> {

        final VCDirectConnect connect;


        public PairingListenerTask(VCDirectConnect connect)
        {
            this.connect = connect;

        }




        protected Void doInBackground(Void... params) {

            try {

                // Opened here on the background thread and stored on connect, where
                // ConnectionPollThread later reads it for the device id.
                connect.deviceDatabase = new ContactDatabase(connect.context);
                connect.deviceDatabase.open();

                AppUtils.initCommon(connect.context, connect.deviceDatabase);

                int max_retry = 100;

                // Bound on all local interfaces at the configured broadcast port; if the bind
                // fails, the exception ends the task after logging.
                connect.listenSocket = new DatagramSocket(V2vConfig.broadcastPort,
                        InetAddress.getByName("0.0.0.0"));

                connect.listenSocket.setBroadcast(true);

                int fail_count = 0;

                // stop listening after max_retry consecutive empty receives
                while(fail_count < max_retry)
                {

                    boolean bClosed = connect.listenSocket.isClosed();

                    Logger.log("ParingListenerThread doInBackground,WaitForMessage: socket.isClosed():" + bClosed);

                    ReceivedMessage result = connect.waitForMessage(connect.listenSocket);

                    // For example, 99 nulls followed by one message resets the count to 0, while
                    // 100 nulls in a row end the loop and the task.
                    if(result == null)
                        fail_count++;
                    else
                        fail_count = 0;

                    Logger.log("ParingListenerThread doInBackground, return : failCount" + fail_count);


                    if(result != null) {
                        ProcessMessage(result);
                    }
                }

            }
            catch(Exception ex)
            {
                Logger.log("ParingListenerThread ParingListenerThread error, disconnected: " + ex.getMessage());
            }

            return null;
        }


        /**
         * A message whose actionCode matches none of the four codes is ignored, and a null
         * actionCode throws inside the try and is only logged.
         */
        void ProcessMessage(ReceivedMessage receive_msg)
        {


            if(receive_msg == null)
            {
                Logger.log("ProcessMessage, Invalid Message, skip.");
                return;
            }

            Logger.log("ProcessMessage receive_msg.action_code:" + receive_msg.actionCode);

            try {



                if (receive_msg.actionCode.compareTo("V2V_SYNC_PAIR_REQUEST") == 0) {

                    // A null from addClient drops the request without a reply.
                    SyncSettings remote_settings = V2vSyncHelper.addClient(connect.context, receive_msg);

                    if (remote_settings != null) {

                        // The passcode is six digits from 100000 to 299999, a dash, then an
                        // uppercase random UUID, for example 123456- followed by the UUID.
                        String lastSyncKey = Integer.toString(new SecureRandom().nextInt(200000) + 100000) + "-" +
                                UUID.randomUUID().toString().toUpperCase();


                        // Every option is reset to off and the passcode is kept in lastSyncKey, so
                        // sending stays disabled until a later verify with this passcode succeeds.
                        remote_settings.overwriteLocal = false;
                        remote_settings.verbose = false;
                        remote_settings.secureConnection = false;
                        remote_settings.sendEnabled = false;
                        remote_settings.deleteOld = false;
                        remote_settings.lastSyncKey = lastSyncKey;


                        ReceivedMessage sms_send = new ReceivedMessage();
                        sms_send.actionCode = "V2V_SYNC_REQUEST_PASSCODE";
                        sms_send.machineUniqueId = AppSettings.getDeviceUniqueId(connect.deviceDatabase);

                        // The reply carries the passcode and a fresh uppercase UUID as
                        // machine_enc_key, both as XML fields, and goes back to the sender's IP on
                        // the listening socket.
                        sms_send.content = AppUtils.wrapXMLField("v2v_passcode", lastSyncKey);

                        String strEncKey = UUID.randomUUID().toString().toUpperCase();

                        sms_send.content += AppUtils.wrapXMLField("machine_enc_key", strEncKey);


                        connect.sendV2VMessage(sms_send, receive_msg.senderIp, connect.listenSocket);

                        Message message = connect.uiHandler.obtainMessage();
                        Bundle bundle = new Bundle();
                        bundle.putString("machine_unique_id",  receive_msg.machineUniqueId);
                        bundle.putInt("action", 1);
                        bundle.putString("passcode", lastSyncKey);
                        message.setData(bundle);

                        connect.uiHandler.sendMessage(message);


                    }

                }
                else if (receive_msg.actionCode.compareTo("V2V_SYNC_REQUEST_PASSCODE")==0)
                {

                    // Only a device already in the available-clients map may supply a passcode;
                    // others are logged and skipped.
                    if(!V2vSyncHelper.getAvailableClients().containsKey(receive_msg.machineUniqueId))
                    {

                        Logger.log("Request doesn't in queue, skip");
                        return;
                    }

                    SyncSettings remote_sync = V2vSyncHelper.getAvailableClients().get(receive_msg.machineUniqueId);
                    if(remote_sync != null) {


                        remote_sync.lastSyncKey = AppUtils.extractVcTagValue(receive_msg.content, "v2v_passcode");;

                        // Action 2 is posted only when the extracted value is non-null, but it is
                        // stored on the client either way.
                        if(remote_sync.lastSyncKey != null) {

                            Message message = connect.uiHandler.obtainMessage();
                            Bundle bundle = new Bundle();
                            bundle.putInt("action", 2);
                            bundle.putString("machine_unique_id", receive_msg.machineUniqueId);
                            message.setData(bundle);

                            connect.uiHandler.sendMessage(message);
                        }




                    }

                }
                else if (receive_msg.actionCode.compareTo("V2V_SYNC_PASSCODE_VERIFY")==0)
                {


                    // Unlike the pair request path, a null from addClient here ends handling
                    // without any reply or UI message.
                    SyncSettings remote_settings = V2vSyncHelper.addClient(connect.context, receive_msg);

                    if (remote_settings == null) {
                        Logger.log("Verify from unknown client, skip");
                        return;
                    }

                    String lastPasscode = AppUtils.extractVcTagValue(receive_msg.content, "v2v_passcode");;

                    boolean bSuccess = false;

                    // An empty or missing passcode never succeeds, even if the stored lastSyncKey
                    // is empty too, and a match must be exact and case-sensitive.
                    if(!AppUtils.isNullOrEmpty(lastPasscode)  && lastPasscode.equals(remote_settings.lastSyncKey))
                        bSuccess = true;

                    Logger.log("bSuccess:" + (bSuccess ? 1 : 0));


                    // verbose becomes true on both outcomes and only sendEnabled follows the
                    // result. The remote device is told before the UI hears of it.
                    remote_settings.verbose = true;

                    if(bSuccess)
                        remote_settings.sendEnabled = true;
                    else
                        remote_settings.sendEnabled = false;

                    connect.sendPairingResult(remote_settings);



                    Message message = connect.uiHandler.obtainMessage();
                    Bundle bundle = new Bundle();
                    // Action 7 is posted on success and failure alike, and the bundle holds only
                    // the sender's id.
                    bundle.putInt("action", 7);
                    bundle.putString("machine_unique_id", receive_msg.machineUniqueId);
                    message.setData(bundle);

                    connect.uiHandler.sendMessage(message);




                }
                else if (receive_msg.actionCode.compareTo("V2V_SYNC_PASSCODE_VERIFIED")==0)
                {


                    // err_code is forwarded as is, under KEY_ERROR_CODE with action 6, without
                    // being checked here.
                    String strErrCode = AppUtils.extractVcTagValue(receive_msg.content, "err_code");


                    Message message = connect.uiHandler.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putInt("action", 6);
                    bundle.putString("machine_unique_id", receive_msg.machineUniqueId);
                    bundle.putString("KEY_ERROR_CODE", strErrCode);
                    message.setData(bundle);

                    connect.uiHandler.sendMessage(message);

                }



            }catch(Exception ex)
            {
                Logger.log("ProcessMessage Error:" + ex.getMessage());
            }


        }



}
