/*
 * Robolectric tests of the P2P camera live screen and the device list around it, run against
 * simulated cameras from SimCameras with helpers in P2pRun. They cover frames and offline status,
 * listening and talking, pan/tilt by swipe, and snapshot and record files. They also cover
 * per-device resolution, the SD-record time bar with playback and return to live, keep-awake for
 * battery cameras, and status texts in the device list. setUp points external storage at
 * FileHelper's folders and empties the video and picture folders so file counts start at zero;
 * tearDown clears the simulated cameras. Private helpers read the time bar's clips by reflection,
 * wait for a playback time, list files by suffix, leave through the exit dialog, and empty a
 * folder.
 */
package com.veldavio.microshare.module.device.view.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.veldavio.microshare.AppRun;
import com.veldavio.microshare.R;
import com.veldavio.microshare.module.MainActivity;
import com.veldavio.microshare.module.device.view.DeviceRun;
import com.veldavio.microshare.module.me.view.MyFileActivity;
import com.veldavio.microshare.util.FileHelper;
import com.veldavio.microshare.widget.scaletimebar.RecordDataExistTimeSegment;
import com.veldavio.microshare.widget.scaletimebar.ScalableTimebarView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stub.camera.SimCamera;
import stub.camera.SimCameras;
import stub.media.Mp4Writer;

/** The live screen of a P2P camera (DeviceSDK), opened from the device list. */
@RunWith(RobolectricTestRunner.class)
public class CameraLiveActivityTest {

    private SimCamera camera;

    @Before
    public void setUp() throws Exception {
        // FileHelper's folders are fixed when it loads; keep external storage where they are.
        File appDir = new File(FileHelper.APP_DIR_HEAD);
        // Using the parent of APP_DIR_HEAD as the external storage root keeps FileHelper's fixed
        // paths inside it.
        ShadowEnvironment.setExternalStorageDirectory(appDir.getParentFile().toPath());
        clear(new File(FileHelper.VIDEO_PATH));
        clear(new File(FileHelper.IMAGE_PATH));
        // Each test starts from one fresh simulated camera created with type 16.
        camera = P2pRun.reset(16);
    }

    @After
    public void tearDown() {
        SimCameras.clear();
    }

    /** Opened from the device list, the camera's frames reach the picture; when it drops off, the screen says so. */
    @Test
    public void liveViewShowsFramesAndOffline() throws Exception {
        CameraLiveActivity live = P2pRun.openLive().get();
        // The picture must carry the camera's frames at 320 px wide.
        assertEquals(320, P2pRun.frameWidth(live));

        // Taking the camera offline must change the status text, which waitText polls for.
        camera.setOnline(false);
        P2pRun.waitText(live, R.id.tvVideoStatus, AppRun.string(R.string.device_offline));
    }

    /** The voice button plays the camera's sound; holding talk sends the microphone to the camera, letting go stops it. */
    @Test
    public void listenAndTalk() throws Exception {
        final AtomicLong played = new AtomicLong();
        ShadowAudioTrack.OnAudioDataWrittenListener speaker = new ShadowAudioTrack.OnAudioDataWrittenListener() {
            @Override
            public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
                played.addAndGet(data.length);
            }
        };
        ShadowAudioTrack.addAudioDataListener(speaker);
        CameraLiveActivity live;
        try {
            live = P2pRun.openLive().get();
            // Nothing is played until the voice button is pressed.
            assertEquals(0, played.get());
            live.findViewById(R.id.ivVoice).performClick();
            AppRun.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Waits until more than 6400 bytes have been written to the speaker.
                    return played.get() > 6400;
                }
            });
        } finally {
            // The listener applies to every AudioTrack, so it is removed even when the wait fails.
            ShadowAudioTrack.removeAudioDataListener(speaker);
        }
        View talk = live.findViewById(R.id.ivSpeak);
        // Holding talk starts sending microphone audio; the camera's received byte count proves
        // that it arrives.
        P2pRun.touch(talk, true);
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return camera.getTalkBytes() > 0;
            }
        });
        P2pRun.touch(talk, false);
        // After release, 100 ms lets in-flight audio land; the count must then stay unchanged for
        // 300 ms.
        Thread.sleep(100);
        long heard = camera.getTalkBytes();
        Thread.sleep(300);
        assertEquals(heard, camera.getTalkBytes());
    }

    /** A swipe to the left on a pan/tilt camera's picture turns it (code 6), then stops it (7). */
    @Test
    public void swipeTurnsTheCamera() throws Exception {
        CameraLiveActivity live = P2pRun.openLive().get();
        // A leftward drag across the picture. The camera gets a move code and then stop code 7,
        // which the wait looks for.
        P2pRun.swipe(live.findViewById(R.id.glVideo), 250, 100, -200, 0);
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return camera.getLastPtz() == 7;
            }
        });
        // After the turn, the simulated camera has panned one step and has not tilted.
        assertEquals(1, camera.getPan());
        assertEquals(0, camera.getTilt());
    }

    /** The snapshot button plays the shutter sound and leaves a JPEG in the app's picture folder. */
    @Test
    public void snapshotWritesAJpeg() throws Exception {
        final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        // Every media source reports 60000 ms, so shadow players can be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(60000, 0);
            }
        });
        // Collects each player created, so the shutter sound can be counted.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(shadow);
            }
        });
        CameraLiveActivity live = P2pRun.openLive().get();
        live.findViewById(R.id.ivScreenShot).performClick();
        // The toast and the shutter player are checked straight after the click. The JPEG is
        // waited for because it is written later.
        assertEquals(AppRun.string(R.string.take_picture_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                List<File> pictures = files(FileHelper.IMAGE_PATH, ".jpg");
                try {
                    // The file counts only once ImageIO can decode it. A half-written file may
                    // return null or throw, and both mean keep waiting.
                    return pictures.size() == 1 && javax.imageio.ImageIO.read(pictures.get(0)) != null;
                } catch (java.io.IOException stillWriting) {
                    return false;
                }
            }
        });
        assertEquals(180, javax.imageio.ImageIO.read(files(FileHelper.IMAGE_PATH, ".jpg").get(0)).getHeight());
    }

    /** Record on, then off, leaves an MP4 with its thumbnail in the video folder, and My Files lists it. */
    @Test
    public void recordWritesAnMp4ListedInMyFiles() throws Exception {
        CameraLiveActivity live = P2pRun.openLive().get();
        live.findViewById(R.id.ivRecord).performClick();
        // The recording banner shows while recording is on.
        assertEquals(View.VISIBLE, live.findViewById(R.id.llRecordTips).getVisibility());
        // the camera's frames come in real time: wait until some are in the file
        assertTrue(AppRun.until(500, Duration.ZERO, 20, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return files(FileHelper.VIDEO_PATH, ".mp4").get(0).length() > 36;
            }
        }));
        // Two idle seconds make the record timer read 00:02.
        AppRun.idle(2);
        assertEquals("00:02", AppRun.text(live, R.id.tvRecordTime));
        live.findViewById(R.id.ivRecord).performClick();
        // Once recording stops the banner becomes INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, live.findViewById(R.id.llRecordTips).getVisibility());

        List<File> videos = files(FileHelper.VIDEO_PATH, ".mp4");
        assertEquals(1, videos.size());
        assertTrue(Mp4Writer.durationMs(videos.get(0).getPath()) > 0);
        // The file's base name is a millisecond timestamp, and the thumbnail shares it with a .jpg
        // suffix.
        String name = videos.get(0).getName().replace(".mp4", "");
        assertTrue(new File(FileHelper.VIDEO_PATH + name + ".jpg").length() > 0);

        Activity files = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), MyFileActivity.class));
        AppRun.idle(2);
        // The first ViewPager page is found by the tag FragmentPagerAdapter gives it:
        // "android:switcher:" + pager id + ":" + position.
        Fragment page = ((FragmentActivity) files).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":0");
        RecyclerView grid = (RecyclerView) page.getView().findViewById(R.id.rvMyFile);
        List<View> rows = DeviceRun.recyclerRows(grid);
        String title = null;
        // Keeps the last row that has a title, which is the entry for the single video.
        for (View row : rows) {
            if (row.findViewById(R.id.tvTitle) != null) {
                title = ((TextView) row.findViewById(R.id.tvTitle)).getText().toString();
            }
        }
        // The title must be the file name's millisecond timestamp, formatted in the default locale
        // and time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Long.parseLong(name)), title);
    }

    /** HD restarts the stream at 1280 px and is kept for this camera only; another camera stays at the default. */
    @Test
    public void resolutionIsChosenAndKeptPerDevice() throws Exception {
        // A second camera is added and cached with the same type and password, so the list has two
        // rows.
        SimCameras.add("VSTA-654321-ZYXWV", 16);
        P2pRun.cache("VSTA-654321-ZYXWV", 16, "a123");
        final MainActivity main = DeviceRun.login();
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Splitting on the online text gives more than two parts only when the text
                // appears at least twice. For example, "A|online\nB|online\n" splits into three,
                // which means both cameras are online.
                return DeviceRun.listRows(main).split(AppRun.string(R.string.device_status_online)).length > 2;
            }
        });
        // Picks the row whose text starts with "Cam DE"; the other camera is then at 1 - row.
        int row = DeviceRun.listRows(main).startsWith("Cam DE") ? 0 : 1;

        ActivityController<CameraLiveActivity> live = P2pRun.openLive(main, row);
        live.get().findViewById(R.id.ivResolution).performClick();
        // The popup is read from the activity's private field by reflection.
        PopupWindow popup = (PopupWindow) AppRun.field(live.get(), "resolutionPopView");
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.tvResolutionHD).performClick();
        final CameraLiveActivity screen = live.get();
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return P2pRun.frameWidth(screen) == 1280;
            }
        });
        // Leaves through the exit dialog, as a user would, before the same row is reopened.
        exit(live);

        ActivityController<CameraLiveActivity> again = P2pRun.openLive(main, row);
        // Reopened, the same camera starts straight at 1280 px, while the other camera below keeps
        // 320.
        assertEquals(1280, P2pRun.frameWidth(again.get()));
        exit(again);
        ActivityController<CameraLiveActivity> other = P2pRun.openLive(main, 1 - row);
        assertEquals(320, P2pRun.frameWidth(other.get()));
    }

    /** The last 7 days' records are on the time bar; dropping the cursor on one plays it; "back to live" returns. */
    @Test
    public void timelinePlaysTheRecordUnderTheCursor() throws Exception {
        // The camera's offset is +3600 s. Cursor positions on the bar are UTC record times plus
        // tz.
        final int tz = 3600;
        camera.param(8214).put("timezone", tz);
        long now = camera.now();
        // Three records: one 2 h old, one 3 days old and one 9 days old. The 9-day record lies
        // outside the 7-day window, so 2 clips are expected.
        SimCamera.SdRecord recent = camera.addRecord(now - 7200, now - 7200 + 600, 1, new byte[64]);
        camera.addRecord(now - 3 * 86400, now - 3 * 86400 + 600, 0, new byte[64]);
        camera.addRecord(now - 9 * 86400, now - 9 * 86400 + 600, 0, new byte[64]);
        final CameraLiveActivity live = P2pRun.openLive().get();
        final ScalableTimebarView bar = (ScalableTimebarView) live.findViewById(R.id.vTimeBar);
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return clips(bar).size() == 2;
            }
        });
        // Clip times stay in UTC milliseconds, and the first clip is the most recent record.
        assertEquals(recent.getStart() * 1000, clips(bar).get(0).getStartTimeInMillisecond());

        // Puts the cursor 60 s into the recent record in local time: (start + 3600 + 60) * 1000.
        bar.setCurrentTimeInMillisecond((recent.getStart() + tz + 60) * 1000);
        // A zero-length drag releases the bar, dropping the cursor where it was set.
        P2pRun.swipe(bar, 100, 10, 0, 0);
        AppRun.idle(1);
        assertEquals(View.VISIBLE, live.findViewById(R.id.llPlayLive).getVisibility());
        assertEquals(AppRun.string(R.string.record_play), AppRun.text(live, R.id.tvPlayStatusTips));
        // Playback must show a time 60 to 70 s into the record, in local time.
        waitForPlayTime(live, recent.getStart() + tz + 60, recent.getStart() + tz + 70);

        live.findViewById(R.id.llPlayLive).performClick();
        AppRun.idle(1);
        // Returning to live hides the button again.
        assertEquals(View.INVISIBLE, live.findViewById(R.id.llPlayLive).getVisibility());
        assertEquals(AppRun.string(R.string.live_play), AppRun.text(live, R.id.tvPlayStatusTips));
        P2pRun.waitShown(live, R.id.llLoading, false);
    }

    /** The record search asks for the last 7 days in the camera's local time (UTC plus its offset), at both ends; a negative offset keeps recent records. */
    @Test
    public void recordSearchWindowIsInTheCamerasLocalTime() throws Exception {
        // The offset is -18000 s, five hours behind UTC.
        camera.param(8214).put("timezone", -18000);
        long now = camera.now();
        SimCamera.SdRecord recent = camera.addRecord(now - 1800, now - 1700, 0, new byte[64]);
        // This record ends 6900 s before the 7-day mark, so it must stay out, while the record
        // that ended 1700 s ago must be in.
        camera.addRecord(now - 7 * 86400 - 7000, now - 7 * 86400 - 6900, 0, new byte[64]);
        final ScalableTimebarView bar = (ScalableTimebarView) P2pRun.openLive().get().findViewById(R.id.vTimeBar);
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return clips(bar).size() > 0;
            }
        });
        // One more idle second lets a late second clip appear before the count is checked.
        AppRun.idle(1);
        assertEquals(1, clips(bar).size());
        assertEquals(recent.getEnd() * 1000, clips(bar).get(0).getEndTimeInMillisecond());
    }

    /** At a record's end the next one plays from its own start; after the last one the screen returns to live. */
    @Test
    public void nextRecordPlaysAtAFilesEndThenLive() throws Exception {
        // The offset is -3600 s, so local time is UTC minus an hour.
        final int tz = -3600;
        camera.param(8214).put("timezone", tz);
        long now = camera.now();
        // Two short records, 2 s and 3 s long, half an hour apart; playback of the first must move
        // on to the second.
        SimCamera.SdRecord first = camera.addRecord(now - 7200, now - 7200 + 2, 1, new byte[64]);
        final SimCamera.SdRecord second = camera.addRecord(now - 5400, now - 5400 + 3, 1, new byte[64]);
        final CameraLiveActivity live = P2pRun.openLive().get();
        final ScalableTimebarView bar = (ScalableTimebarView) live.findViewById(R.id.vTimeBar);
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return clips(bar).size() == 2;
            }
        });

        // Places the cursor on the first record's local start time.
        bar.setCurrentTimeInMillisecond((first.getStart() + tz) * 1000);
        P2pRun.swipe(bar, 100, 10, 0, 0);
        // The played time must reach the second record's own range, start + tz to end + tz,
        // without a new cursor drop.
        waitForPlayTime(live, second.getStart() + tz, second.getEnd() + tz);
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Once the last record ends, the back-to-live button is hidden again.
                return live.findViewById(R.id.llPlayLive).getVisibility() == View.INVISIBLE;
            }
        });
        assertEquals(AppRun.string(R.string.live_play), AppRun.text(live, R.id.tvPlayStatusTips));
    }

    /** A battery camera is told to stay awake (10055, type 2) when its screen opens and every 20 s after. */
    @Test
    public void batteryCameraIsKeptAwake() throws Exception {
        // Re-created as type 21, the battery camera this test needs.
        camera = P2pRun.reset(21);
        P2pRun.openLive();
        // The keep-awake value (10055, conntrol_type 2) is set as soon as the screen opens.
        assertEquals(2, camera.param(10055).getInt("conntrol_type"));
        // Overwrites the value with -1 so that a resend can be seen.
        camera.param(10055).put("conntrol_type", -1);
        // At 19 s no resend has come yet.
        AppRun.idle(19);
        assertEquals(-1, camera.param(10055).getInt("conntrol_type"));
        // Two more seconds take the clock to 21 s, past the 20 s period, so a resend must restore
        // 2.
        AppRun.idle(2);
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return camera.param(10055).getInt("conntrol_type") == 2;
            }
        });
    }

    /** Rows show each camera's connection status as text; tapping a camera that refused the login says why. */
    @Test
    public void statusCodesShowAsTexts() throws Exception {
        // Changing the camera's login makes the app's cached password fail, which shows as a user
        // error.
        camera.setLogin("admin", "changed");
        // Added but offline, this camera shows as not online.
        SimCameras.add("VSTA-222222-BBBBB", 16).setOnline(false);
        P2pRun.cache("VSTA-222222-BBBBB", 16, "a123");
        // Cached but never added to SimCameras, this camera shows as an invalid id.
        P2pRun.cache("VSTA-333333-CCCCC", 16, "a123");
        final MainActivity main = DeviceRun.login();
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String rows = DeviceRun.listRows(main);
                return rows.contains(P2pRun.ID + "|" + AppRun.string(R.string.device_status_user_error))
                        && rows.contains("VSTA-222222-BBBBB|" + AppRun.string(R.string.device_status_not_online))
                        && rows.contains("VSTA-333333-CCCCC|" + AppRun.string(R.string.device_status_invalid_id));
            }
        });
        // Finds the list position of the row carrying P2pRun.ID and clicks it.
        String[] rows = DeviceRun.listRows(main).split("\n");
        for (int i = 0; i < rows.length; i++) {
            if (rows[i].contains(P2pRun.ID)) {
                ((ListView) main.findViewById(R.id.lvDevice)).performItemClick(null, i, 0);
            }
        }
        assertEquals(AppRun.string(R.string.device_status_user_error), ShadowToast.getTextOfLatestToast());
        // The refused camera opens no screen; the toast is the only reaction.
        assertEquals(null, org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Leaves the screen through its exit dialog, as the user does. */
    private static void exit(ActivityController<CameraLiveActivity> live) {
        // The back button opens the exit dialog, and its exit button leaves the screen.
        live.get().findViewById(R.id.lyBack).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tvExit).performClick();
        // Robolectric leaves the lifecycle to the controller, so it is ended here.
        live.pause().stop().destroy();
        // Leaving must start MainActivity. Reading the intent also takes it off the
        // started-activity queue, so later checks start empty.
        assertEquals(MainActivity.class.getName(), org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
    }

    @SuppressWarnings("unchecked")
    private static List<RecordDataExistTimeSegment> clips(ScalableTimebarView bar) throws Exception {
        // Reads the bar's private clips list by reflection; the cast is unchecked.
        return (List<RecordDataExistTimeSegment>) AppRun.field(bar, "clips");
    }

    /** Waits until the time shown under the bar is a playback time within [from, to] (camera local seconds). */
    private static void waitForPlayTime(final Activity live, final long from, final long to) throws Exception {
        // Parsing as UTC turns the shown local clock text back into the same seconds the tests
        // compute as start + tz.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                long shown = format.parse(AppRun.text(live, R.id.tvMiddleTime)).getTime() / 1000;
                return shown >= from && shown <= to;
            }
        });
    }

    /**
     * Returns only files directly in dir that end with suffix. A missing folder yields an empty
     * list, and the order follows listFiles.
     */
    private static List<File> files(String dir, String suffix) {
        List<File> found = new ArrayList<File>();
        File[] all = new File(dir).listFiles();
        if (all != null) {
            for (File f : all) {
                if (f.getName().endsWith(suffix)) {
                    found.add(f);
                }
            }
        }
        return found;
    }

    /**
     * Deletes the folder's direct entries only, so non-empty subfolders stay; a missing folder is
     * ignored.
     */
    private static void clear(File dir) {
        File[] all = dir.listFiles();
        if (all != null) {
            for (File f : all) {
                f.delete();
            }
        }
    }
}
