package io.selrerix.android.core;

/** Ends a unsubscribe: its time-out, its listener. */
class UnsubscribeCallback extends SubscribeCallback {

    UnsubscribeCallback(SelreRixService service, PendingMessage msg) {
        super(service, msg, 1003, "unsubscribed ");
    }
}
