/*
 * Covers the cloud service list screen and the cloud live screen for platform devices, fed from
 * the simulated cloud store. Each test starts from LiveRun.reset with device type 16, adds
 * devices, payments and records to CloudStore, logs in, and then polls the screens with
 * LiveRun.until while app time advances. Two tests follow playback from one clip to the next in
 * time after the first ends. The last test calls the presenter directly with records in random
 * order and checks the order of the list it hands to the view.
 */
package com.velravik.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.msharepro.camera.R;
import com.elneren.tools.SystemValue;
import com.veldavio.microshare.AppRun;
import com.veldavio.microshare.ShellRun;
import com.veldavio.microshare.module.MainActivity;
import com.veldavio.microshare.widget.scaletimebar.ScalableTimebarView;
import com.velravik.player.SPlayer;
import com.velravik.player.content.UniqueId;
import com.velravik.cloud.activity.OrderDetailWebViewActivity;
import com.velravik.sdk.device.service.response.GetBaseInfoResponse;
import com.velravik.video.cloud.CloudStateActivity;
import com.velravik.video.cloud.model.DeviceCloudInfo;
import com.velravik.video.device.bean.CloudRecordInfo;
import com.velravik.video.device.constant.VideoDataType;
import com.velravik.video.device.presenter.impl.CloudAndSdPresenter;
import com.velravik.video.device.view.ICloudAndSdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import stub.cloud.CloudStore;

/** Cloud service state and cloud records of platform devices. */
@RunWith(RobolectricTestRunner.class)
public class CloudRecordsTest {

    /**
     * One day in ms; as a long it keeps products such as 30 * DAY from overflowing int.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @Before
    public void setUp() {
        LiveRun.reset(16);
    }

    @Test
    public void cloudStateScreenShowsEachDevicesState() throws Exception {
        // The account already owns Front door from reset, so with the three devices added below
        // the list expects four rows.
        long owner = CloudStore.get().user(LiveRun.ACCOUNT).userId;
        long now = System.currentTimeMillis();
        CloudStore.get().addDevice(owner, "VRKB1234567890ABCDEFGHIJ", "Garden", 16);
        CloudStore.get().addDevice(owner, "VRKC1234567890ABCDEFGHIJ", "Garage", 16);
        CloudStore.get().addDevice(owner, "VRKD1234567890ABCDEFGHIJ", "Hall", 16);
        // Garden expires a little over 3 days ahead, so it shows near_expire with a count of 3;
        // Garage 30 days ahead shows its expiry date; Hall expired a day ago; Front door was never
        // paid.
        LiveRun.pay("VRKB1234567890ABCDEFGHIJ", now + 3 * DAY + 3600000);
        LiveRun.pay("VRKC1234567890ABCDEFGHIJ", now + 30 * DAY);
        LiveRun.pay("VRKD1234567890ABCDEFGHIJ", now - DAY);
        LiveRun.login();
        final Activity screen = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), CloudStateActivity.class));
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.rv_cloud_list);
        assertTrue(LiveRun.until(10, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == 4;
            }
        }));
        // Measuring and laying out the list creates its rows as child views, so describe can read
        // their text.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        // Each row appears as the device name, a newline and its state indented by two spaces,
        // which the assertions below match.
        String texts = AppRun.describe(screen);
        assertTrue(texts, texts.contains("Front door\n  " + screen.getString(R.string.dev_not_yet_open_cloud)));
        assertTrue(texts, texts.contains("Garden\n  " + screen.getString(R.string.near_expire, 3L)));
        // The date is formatted in the default time zone, followed by a space and the expire
        // string.
        assertTrue(texts, texts.contains("Garage\n  " + new java.text.SimpleDateFormat("yyyy.MM.dd")
                .format(new java.util.Date(now + 30 * DAY)) + " " + screen.getString(R.string.expire)));
        assertTrue(texts, texts.contains("Hall\n  " + screen.getString(R.string.has_expired)));
    }

    @Test
    public void cloudLiveScreenListsTheLastSevenDaysAndOffersRenewal() throws Exception {
        long now = System.currentTimeMillis();
        LiveRun.pay(LiveRun.DEVICE_ID, now + 30 * DAY);
        // Two records fall within the last seven days; the one 20 days back lies outside that
        // window and must not be listed.
        CloudStore.get().addCloudRecord(LiveRun.DEVICE_ID, 1, now - 3 * DAY, now - 3 * DAY + 60000, "a.mp4", null);
        CloudStore.get().addCloudRecord(LiveRun.DEVICE_ID, 1, now - DAY, now - DAY + 30000, "b.mp4", null);
        CloudStore.get().addCloudRecord(LiveRun.DEVICE_ID, 1, now - 20 * DAY, now - 20 * DAY + 30000, "old.mp4", null);
        LiveRun.login();
        final DNCloudCameraLiveActivity live = LiveRun.open(DNCloudCameraLiveActivity.class);
        LiveRun.waitForSevenDays(live);
        // Private fields read by reflection; file names are the record start times in ms, so the
        // set shows exactly which records were loaded.
        List<?> segments = (List<?>) AppRun.field(live, "recordDataList");
        assertTrue(String.valueOf(segments.size()), segments.size() >= 2);
        java.util.Set<String> names = new java.util.HashSet<>();
        for (Object file : (List<?>) AppRun.field(live, "recordFileList")) {
            names.add(((com.veldavio.microshare.sdk.entity.RecordFile) file).getFileName());
        }
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(
                String.valueOf(now - 3 * DAY), String.valueOf(now - DAY))), names);
        // cloud_btn starts the order page, which for this account reads "not purchased".
        live.findViewById(R.id.cloud_btn).performClick();
        Intent order = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OrderDetailWebViewActivity.class.getName(), order.getComponent().getClassName());
        String texts = AppRun.describe(AppRun.open(order));
        assertTrue(texts, texts.contains("not purchased"));
    }

    @Test
    public void tapOnADevicesRowListsItsClipsAndPlaysOneAfterTheOther() throws Exception {
        // Ten minutes ago, rounded to whole seconds so the cloud ids built from the start time
        // match.
        long clip = (System.currentTimeMillis() - 600000) / 1000 * 1000;
        LiveRun.pay(LiveRun.DEVICE_ID, clip + 30 * DAY);
        // Two 3 s clips with a 2 s gap; the second must follow the first.
        CloudStore.get().addCloudRecord(LiveRun.DEVICE_ID, 1, clip, clip + 3000, "a.mp4", null);
        CloudStore.get().addCloudRecord(LiveRun.DEVICE_ID, 1, clip + 5000, clip + 8000, "b.mp4", null);
        // from the start: log in, the device list loads, then Me tab -> cloud service
        Activity login = AppRun.start();
        // These views use the R class of the login module, not the camera one.
        AppRun.type(login, com.veldavio.microshare.R.id.etAccount, LiveRun.ACCOUNT);
        AppRun.type(login, com.veldavio.microshare.R.id.etPwd, LiveRun.PASSWORD);
        login.findViewById(com.veldavio.microshare.R.id.tvLogin).performClick();
        Activity main = ShellRun.until(login, MainActivity.class);
        assertTrue(LiveRun.until(10, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the device list has loaded the account's only device.
                return SystemValue.mDNDeviceList.size() == 1;
            }
        }));
        // Switches to the Me tab and lets 1 s of app time pass before opening the cloud service
        // entry.
        ShellRun.touch(main.findViewById(com.veldavio.microshare.R.id.llMe));
        AppRun.idle(1);
        main.findViewById(com.veldavio.microshare.R.id.llMyCloud).performClick();
        Activity screen = AppRun.next(CloudStateActivity.class);
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.rv_cloud_list);
        assertTrue(LiveRun.until(10, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == 1;
            }
        }));
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        // Tapping the only row opens the cloud live screen for that device.
        list.getChildAt(0).performClick();
        DNCloudCameraLiveActivity live = AppRun.next(DNCloudCameraLiveActivity.class);
        LiveRun.waitForSevenDays(live);
        assertEquals(2, ((List<?>) AppRun.field(live, "recordFileList")).size());
        // Aims 1 s into the first clip; 28800 s is the bar's offset, scaled to ms.
        LiveRun.drag((ScalableTimebarView) live.findViewById(R.id.vTimeBar), clip + 1000 + 28800 * 1000L);
        SPlayer player = (SPlayer) live.findViewById(R.id.splayer);
        // The first clip must play within 5 s, then the second within 15 s once the first ends.
        assertTrue(LiveRun.until(5, plays(player, clip)));
        assertTrue(LiveRun.until(15, plays(player, clip + 5000)));
    }

    @Test
    public void aClipOfAnEarlierDayIsFollowedByTheNextClipInTime() throws Exception {
        // Whole seconds, so the start times used as cloud ids match exactly.
        long now = System.currentTimeMillis() / 1000 * 1000;
        LiveRun.pay(LiveRun.DEVICE_ID, now + 30 * DAY);
        // Clips two days ago, one day ago and ten minutes ago, each 3 s long.
        CloudStore.get().addCloudRecord(LiveRun.DEVICE_ID, 1, now - 2 * DAY, now - 2 * DAY + 3000, "a.mp4", null);
        CloudStore.get().addCloudRecord(LiveRun.DEVICE_ID, 1, now - DAY, now - DAY + 3000, "b.mp4", null);
        CloudStore.get().addCloudRecord(LiveRun.DEVICE_ID, 1, now - 600000, now - 597000, "c.mp4", null);
        LiveRun.login();
        DNCloudCameraLiveActivity live = LiveRun.open(DNCloudCameraLiveActivity.class);
        LiveRun.waitForSevenDays(live);
        LiveRun.drag((ScalableTimebarView) live.findViewById(R.id.vTimeBar), now - DAY + 1000 + 28800 * 1000L);
        SPlayer player = (SPlayer) live.findViewById(R.id.splayer);
        // Playback starts on yesterday's clip; what follows must be the next clip in time, ten
        // minutes ago.
        assertTrue(LiveRun.until(5, plays(player, now - DAY)));
        assertTrue(LiveRun.until(15, plays(player, now - 600000)));     // not the clip of the day before
    }

    /** Whether the player shows, and is playing, the device's cloud clip that starts at the time (ms). */
    private static Callable<Boolean> plays(final SPlayer player, long start) {
        // Cloud clips are identified by device id and start time in ms, joined by an underscore.
        final UniqueId id = new UniqueId.CloudId(LiveRun.DEVICE_ID + "_" + start);
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return player.isInScreen(id, true) && player.getCurrentPosition(id) > 0;
            }
        };
    }

    /** Records the cloud reports in any order come to the screen oldest first; equal start times are kept. */
    @Test
    public void recordListIsSortedByStartTime() {
        // Collects each list the presenter passes to the view; exactly one call is expected.
        final List<ArrayList<CloudRecordInfo>> shown = new ArrayList<>();
        // Only showRecordList is of interest; the other view callbacks do nothing.
        CloudAndSdPresenter presenter = new CloudAndSdPresenter(new ICloudAndSdView() {
            public void showSDState(GetBaseInfoResponse response) {
            }

            public void showCloudInfo(DeviceCloudInfo info) {
            }

            public void showRecordList(ArrayList<CloudRecordInfo> list) {
                shown.add(list);
            }

            public void selectDateTime(long time) {
            }
        }, VideoDataType.CLOUD);
        ArrayList<CloudRecordInfo> records = new ArrayList<>();
        // Seed 7 gives the same 200 records each run; starts are whole seconds from 0 to 19 s, so
        // many records share a start time.
        Random random = new Random(7);
        for (int i = 0; i < 200; i++) {
            records.add(new CloudRecordInfo(1000L * random.nextInt(20), 1000));
        }
        presenter.onRecordListCallback(records);
        // Running the main looper lets any work the presenter posted there reach showRecordList
        // before the checks.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shown.size());
        assertEquals(200, shown.get(0).size());
        // Checks each neighbouring pair for non-decreasing start time across all 200 records.
        for (int i = 1; i < 200; i++) {
            assertTrue(shown.get(0).get(i - 1).getStartTime() <= shown.get(0).get(i).getStartTime());
        }
    }
}
