/*
 * Turns each timer message code into the matching SelreRixService call: keep-alive pings, the
 * action time-outs, the get-alias time-out, and the connect and ping time-outs. Any code it does
 * not know falls through to Handler's default handling.
 */
package io.selrerix.android.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The service's timers: 1000 keep-alive, 1007 keep-alive asked for a later time, 1001/1002/1003/1009
 * publish/subscribe/unsubscribe/expand time-outs (obj: callback id), 1004 get-alias time-out, 1005 connect
 * time-out, 1006 ping time-out.
 */
class MessageHandler extends Handler {
    private final SelreRixService service;

    MessageHandler(SelreRixService service) {
        // Bound to the main looper, so every timer callback runs on the main thread, whichever
        // thread posts the message.
        super(Looper.getMainLooper());
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1000:
                SelreRixService.ping(service, false);
                break;
            case 1007:
                SelreRixService.ping(service, true);
                break;
            case 1001:
            case 1002:
            case 1003:
            case 1009:
                SelreRixService.handleTimeOut(service, msg.what, msg);
                break;
            case 1004:
                service.onGetAliasTimeOut();
                break;
            case 1005:
                SelreRixService.handleConnectTimeOut(service);
                break;
            case 1006:
                SelreRixService.handlePingTimeOut(service);
                break;
            default:
                super.handleMessage(msg);
        }
    }
}
