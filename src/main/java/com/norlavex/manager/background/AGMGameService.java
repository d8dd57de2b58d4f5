package com.norlavex.manager.background;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.norlavex.manager.components.AGMBase;
import com.norlavex.manager.components.AGMTester;

/**
 * Bound service of the game. A client sends message CODE_REQUEST_START_NOTIFY (1) with replyTo
 * set; the service answers with CODE_REQUEST_END_NOTIFY (2), whose Bundle holds
 * "responseResult": the notification host the request was made for (AGMBase.notifiactionHost,
 * which AGMBase.loadRootResProp fills before the request is sent).
 */
public class AGMGameService extends Service {

    private final Messenger mMessenger = new Messenger(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == AGMBase.CODE_REQUEST_START_NOTIFY && msg.replyTo != null) {
                Message reply = Message.obtain(null, AGMBase.CODE_REQUEST_END_NOTIFY);
                Bundle data = new Bundle();
                data.putString("responseResult", AGMBase.notifiactionHost);
                reply.setData(data);
                try {
                    msg.replyTo.send(reply);
                } catch (RemoteException e) {
                    AGMTester.printDebug("AGMGameService -> reply failed: " + e);
                }
            } else {
                super.handleMessage(msg);
            }
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }
}
