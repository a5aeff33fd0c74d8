/*
 * Runs AlarmMsgPresenter against the local REST server with a recording view. Each view callback
 * appends one entry to told, and answer waits for an entry and removes the oldest, so each call is
 * checked against its callbacks in order. The test pages the alarm list, deletes one alarm twice,
 * and lists with an unknown token.
 */
package com.veldavio.microshare.module.device.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.veldavio.microshare.MessagesSetup;
import com.veldavio.microshare.module.device.model.entity.AlarmMsg;
import com.veldavio.microshare.module.device.view.inter.IAlarmMsgView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.cloud.CloudStore;
import stub.cloud.RestServer;
import stub.platform.PlatformSupport;

/** The app server's alarm list and delete, as the alarm log screen's presenter calls them. */
@RunWith(RobolectricTestRunner.class)
public class AlarmMsgPresenterTest {

    private static final String CAM = "DNCAM00000000000000000001";

    /** What the presenter told its view, in order. */
    private final List<Object> told = new ArrayList<Object>();

    /**
     * Lists are recorded as given, and a delete becomes "deleted" or "failed" plus the server's
     * code. A timeout records its message, and hideLoading records nothing, so it never counts as
     * an answer.
     */
    private final IAlarmMsgView view = new IAlarmMsgView() {
        @Override
        public void loadAlarmMsgList(List<AlarmMsg> alarmMsgs, boolean requestSuccess) {
            told.add(alarmMsgs);
        }

        @Override
        public void afterDeleteAlarmMsg(boolean isSuccess, String errorCode) {
            told.add(isSuccess ? "deleted" : "failed " + errorCode);
        }

        @Override
        public void onNoNetwork(String errorMessage) {
            told.add("no network");
        }

        @Override
        public void onNetworkTimeout(String errorMessage) {
            told.add("error " + errorMessage);
        }

        @Override
        public void hideLoading() {
        }
    };

    @Before
    public void setUp() {
        MessagesSetup.reset();
    }

    /**
     * Blocks until the presenter calls back, because its requests finish off the test thread; the
     * entry removed is the earliest one recorded.
     */
    private Object answer() throws Exception {
        MessagesSetup.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !told.isEmpty();
            }
        });
        return told.remove(0);
    }

    @SuppressWarnings("unchecked")
    private List<Integer> ids(Object answer) {
        List<Integer> ids = new ArrayList<Integer>();
        for (AlarmMsg m : (List<AlarmMsg>) answer) {
            ids.add(m.getAlarmId());
        }
        return ids;
    }

    @Test
    public void theListComesTwentyAPageNewestFirstAndDeleteRemovesOneOrSaysWhyNot() throws Exception {
        CloudStore.User alice = MessagesSetup.account("alice@example.com");
        CloudStore.get().addDevice(alice.userId, CAM, "Porch", 16);
        List<Long> pushed = new ArrayList<Long>();
        // Twenty-two alarms are added one minute apart, so the last one is the newest. With newest
        // first, page 1 starts at pushed index 21, and page 2 holds indices 1 and 0.
        for (int i = 0; i < 22; i++) {
            CloudStore.PushMsg p = CloudStore.get().addPushMsg(CAM, 1, 45, null, "clip" + i + ".mp4");
            p.time = 1709251200000L + i * 60000L;
            pushed.add(p.id);
        }
        // The token comes straight from CloudStore's login using the MD5 of the password, so the
        // presenter needs no login screen.
        String token = CloudStore.get().login("alice@example.com", PlatformSupport.md5(MessagesSetup.PASSWORD));
        AlarmMsgPresenter presenter = new AlarmMsgPresenter(view);

        presenter.loadAlarmMsgList(CAM, 1, token);
        List<Integer> first = ids(answer());
        assertEquals(20, first.size());
        assertEquals(pushed.get(21).intValue(), first.get(0).intValue());
        presenter.loadAlarmMsgList(CAM, 2, token);
        List<Integer> second = ids(answer());
        assertEquals(2, second.size());
        assertEquals(pushed.get(0).intValue(), second.get(1).intValue());

        presenter.postDeleteAlarmMsg(String.valueOf(pushed.get(0)), token);
        assertEquals("deleted", answer());
        assertNull(CloudStore.get().pushMsg(pushed.get(0)));
        // Deleting the same id again finds nothing, and the view receives the server's E_NO_ALARM
        // code.
        presenter.postDeleteAlarmMsg(String.valueOf(pushed.get(0)), token);
        assertEquals("failed " + RestServer.E_NO_ALARM, answer());

        // An unknown token comes back through onNetworkTimeout, not as an empty list.
        presenter.loadAlarmMsgList(CAM, 1, "not-a-token");
        assertTrue(String.valueOf(answer()).startsWith("error "));
    }
}
