/*
 * One-shot sender: set message and senderIp before start(). run then sends that message to
 * senderIp over the connection's shared listenSocket, logging any failure instead of retrying.
 */
package com.talvevo.vcorganizer;

class SendMessageThread extends Thread {

    final VCDirectConnect connect;


    public ReceivedMessage message;
    public String senderIp = null;

    SendMessageThread(VCDirectConnect connect)
    {
        this.connect = connect;
    }


    public void run() {

        try
        {

            Logger.log("SendMessageThread sender_ip:" + senderIp);

            connect.sendV2VMessage(message, senderIp, connect.listenSocket);

        }catch(Exception ex)
        {
            Logger.log("SendMessageThread Error:" + ex.getMessage());

        }

    }


}
