/*
 * Runs one connect attempt off the caller's thread. It returns at once when the MQTT client is
 * already connected. Otherwise it marks the service as connecting, makes sure client credentials
 * exist and hands itself to connectMQTTServer.
 */
package io.selrerix.android.core;

import io.selrerix.android.util.Logger;

/** Registers the client when no credentials are kept, then starts the connect to the broker. */
class ConnectThread extends Thread {
    private final SelreRixService service;

    ConnectThread(SelreRixService service) {
        super("selrerix-connect");
        this.service = service;
    }

    @Override
    public void run() {
        if (service.mqttClient != null && service.mqttClient.isConnected()) {
            return;
        }
        service.setConnecting(true);
        // Registration runs only when saved credentials cannot be restored. If it fails too, the
        // connecting flag is dropped and a reconnect is asked for instead.
        if (!SelreRixService.restoreClientInfo(service.getApplicationContext())
                && !SelreRixService.registerClient(service)) {
            Logger.error("ConnectThread", "register failed");
            service.setConnecting(false);
            service.reconnect();
            return;
        }
        SelreRixService.connectMQTTServer(service, this);
    }
}
