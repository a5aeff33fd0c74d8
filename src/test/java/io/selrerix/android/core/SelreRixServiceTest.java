/*
 * Runs the push service through one whole session against a local PushBroker. The keep-alive
 * intent connects it, and the subscribe, publish and unsubscribe intents each carry a registered
 * listener id. A stop intent ends the session. Outcomes arrive two ways: as listener results
 * queued in results, and as broadcasts the service sends to the app. Both helpers idle the main
 * looper while polling, so work posted to the main thread can run.
 */
package io.selrerix.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import io.selrerix.android.SelreRixConfig;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stub.push.PushBroker;

/** The push library as an app uses it: the service started by its intents, against the stand-in push servers. */
@RunWith(RobolectricTestRunner.class)
public class SelreRixServiceTest {

    private PushBroker broker;
    /**
     * Filled from the MQTT callbacks and drained by result(); the blocking queue hands over each
     * outcome in order.
     */
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        // the push servers' settings, before the service class loads
        broker = PushBroker.start();
        broker.addApp("app-key");
        SelreRixConfig.appKey = "app-key";
        SelreRixConfig.lookupHost = "127.0.0.1";
        SelreRixConfig.lookupPort = broker.getLookupPort();
        SelreRixConfig.brokerHost = "127.0.0.1";
        SelreRixConfig.brokerPort = broker.getBrokerPort();
        SelreRixConfig.brokerUrl = broker.getBrokerUrl();
    }

    @After
    public void tearDown() throws Exception {
        broker.stop();
    }

    @Test
    public void registersConnectsSubscribesDeliversPublishesUnsubscribesAndStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The first command is the keep-alive intent with time 0. The start ids passed to
        // startCommand rise from 1 to 5 through the test, as successive starts would.
        ServiceController<SelreRixService> service = Robolectric.buildService(SelreRixService.class,
                new Intent("io.selrerix.android.core.KEEP_ALIVE").putExtra("time", 0));
        service.create().startCommand(0, 1);
        // A null message skips the check of the message extra.
        awaitBroadcast(app, SelreRixConfig.ACTION_CONNECTED, null);

        service.withIntent(new Intent("io.selrerix.android.core.subscribe").putExtra("topic", "news")
                .putExtra("qos", 1).putExtra("callback_id", ListenerRegistry.register(listener("subscribe"))))
                .startCommand(0, 2);
        assertEquals("subscribe ok", result());

        // The delivery count is 1 while subscribed and 0 after unsubscribing below.
        assertEquals(1, broker.publish("news", "hello"));
        Intent delivered = awaitBroadcast(app, SelreRixConfig.ACTION_MESSAGE, "hello");
        assertEquals("news", delivered.getStringExtra("topic"));
        // The broadcast is addressed with the app's package name as a category.
        assertTrue(delivered.getCategories().contains(app.getPackageName()));

        service.withIntent(new Intent("io.selrerix.android.core.publish").putExtra("topic", "news")
                .putExtra("msg", "hi").putExtra("qos", 1)
                .putExtra("callback_id", ListenerRegistry.register(listener("publish"))))
                .startCommand(0, 3);
        assertEquals("publish ok", result());
        awaitBroadcast(app, SelreRixConfig.ACTION_MESSAGE, "hi");     // back through the subscription

        service.withIntent(new Intent("io.selrerix.android.core.unsubscribe").putExtra("topic", "news")
                .putExtra("callback_id", ListenerRegistry.register(listener("unsubscribe"))))
                .startCommand(0, 4);
        assertEquals("unsubscribe ok", result());
        // Zero deliveries confirms the broker dropped the subscription, not only that the listener
        // reported success.
        assertEquals(0, broker.publish("news", "nobody hears this"));

        service.withIntent(new Intent("io.selrerix.android.intent.STOPPUSH")).startCommand(0, 5);
        // STOPPUSH makes the service call stopSelf, which the shadow records.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    private IMqttActionListener listener(final String name) {
        return new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken token) {
                results.add(name + " ok");
            }

            @Override
            public void onFailure(IMqttToken token, Throwable e) {
                results.add(name + " failed: " + e);
            }
        };
    }

    /**
     * Runs up to 200 rounds of idling the main looper and waiting 50 ms, about 10 s in all. It
     * returns null on timeout, which the caller's equality assert then reports.
     */
    private String result() throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String result = results.poll(50, TimeUnit.MILLISECONDS);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    /**
     * Rescans every broadcast sent so far on each round, so one sent before the call still
     * matches. After 200 rounds of 50 ms, fail() throws, so the return after it is never reached.
     */
    private static Intent awaitBroadcast(Application app, String action, String message) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            for (Intent intent : sent) {
                if (action.equals(intent.getAction())
                        && (message == null || message.equals(intent.getStringExtra("message")))) {
                    return intent;
                }
            }
            Thread.sleep(50);
        }
        fail("no broadcast " + action + " " + message);
        return null;
    }
}
