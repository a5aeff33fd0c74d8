/*
 * Robolectric tests for the My Files screen. It shows the app's recordings and pictures on two
 * ViewPager pages with a tab strip, an edit mode and a file picker entry. Each test makes real
 * files under FileHelper's video and image folders with place, then opens the screen either
 * directly or through the AP login and Me tab. It reads the grid rows of a page fragment found by
 * its pager tag. Titles are compared with the millisecond file names formatted by titles(long...),
 * so sorting and filtering can be checked as text. setUp and tearDown remove the whole app folder
 * so no files reach the next test.
 */
package com.veldavio.microshare.module.me.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldavio.microshare.AppRun;
import com.veldavio.microshare.R;
import com.veldavio.microshare.util.FileHelper;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** My Files (Me tab): lists, plays, shows and deletes the app's own videos and pictures. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h1600dp")
public class MyFileActivityTest {

    /**
     * Three times 300000 ms apart, so T1 < T2 < T3. Used as file names, newest first reads T3, T2,
     * T1.
     */
    private static final long T1 = 1700000000000L;
    private static final long T2 = 1700000300000L;
    private static final long T3 = 1700000600000L;

    @Before
    public void setUp() {
        // FileHelper's folders are fixed when it loads; keep external storage where they are.
        File appDir = new File(FileHelper.APP_DIR_HEAD);
        ShadowEnvironment.setExternalStorageDirectory(appDir.getParentFile().toPath());
        // The app folder is wiped before its two folders are made again, so each test starts with
        // empty video and image folders.
        clear(appDir);
        new File(FileHelper.VIDEO_PATH).mkdirs();
        new File(FileHelper.IMAGE_PATH).mkdirs();
        // Releasing all videos and clearing both floors means getCurrentJcvd in the playback test
        // can only return the player that test opened.
        JCVideoPlayer.releaseAllVideos();
        // a player another test's screen left behind
        JCVideoPlayerManager.setFirstFloor(null);
        JCVideoPlayerManager.setSecondFloor(null);
    }

    @After
    public void tearDown() {
        clear(new File(FileHelper.APP_DIR_HEAD));
    }

    @Test
    public void listsVideosNewestFirstAndTipsAnEmptyPictureFolder() throws Exception {
        // Videos are placed out of time order (T1, T3, T2), so a T3, T2, T1 result shows the
        // screen sorts them.
        place(FileHelper.VIDEO_PATH + T1 + ".mp4");
        place(FileHelper.VIDEO_PATH + T1 + ".jpg");      // the recording's preview, not listed itself
        place(FileHelper.VIDEO_PATH + T3 + ".mp4");
        place(FileHelper.VIDEO_PATH + T2 + ".mp4");
        MyFileActivity screen = openFromMeTab();

        assertEquals(titles(T3, T2, T1), titles(page(screen, 0)));
        // tvEdit is visible while the video page has files.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvEdit).getVisibility());

        // Clicks the second tab and idles so the picture page fragment and its view exist.
        showPage(screen, 1);
        View images = page(screen, 1).getView();
        assertEquals(View.VISIBLE, images.findViewById(R.id.llNoData).getVisibility());
        assertEquals(screen.getString(R.string.my_file_no_image), text(images, R.id.tvTips));
        // With no pictures, the edit action is hidden on the picture page.
        assertEquals(View.GONE, screen.findViewById(R.id.tvEdit).getVisibility());
    }

    @Test
    public void playsAVideoFullscreenAndOpensAPictureLarge() throws Exception {
        place(FileHelper.VIDEO_PATH + T1 + ".mp4");
        place(FileHelper.IMAGE_PATH + T1 + ".jpg");
        place(FileHelper.IMAGE_PATH + T2 + ".jpg");
        MyFileActivity screen = openMyFiles();

        rows(page(screen, 0)).get(0).findViewById(R.id.ivIcon).performClick();
        JCVideoPlayer player = JCVideoPlayerManager.getCurrentJcvd();
        assertNotNull(player);
        assertEquals(JCVideoPlayer.SCREEN_WINDOW_FULLSCREEN, player.currentScreen);
        assertEquals("file://" + FileHelper.VIDEO_PATH + T1 + ".mp4", player.url);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        AppRun.idle(1);

        showPage(screen, 1);
        // Pictures are listed newest first, so row 1 is T1. The viewer opens on that picture at
        // pager index 1 of 2.
        rows(page(screen, 1)).get(1).findViewById(R.id.ivIcon).performClick();   // the older picture
        Dialog big = ShadowDialog.getLatestDialog();
        assertTrue(big.isShowing());
        ViewPager pager = AppRun.find(big.getWindow().getDecorView(), ViewPager.class);
        assertEquals(1, pager.getCurrentItem());
        // texts joins every TextView text in the dialog, so the counter is found without knowing
        // which view shows it.
        assertTrue(texts(big.getWindow().getDecorView()).contains("2/2"));
    }

    @Test
    public void deletesPickedFilesThenAllOfThem() throws Exception {
        place(FileHelper.VIDEO_PATH + T1 + ".mp4");
        place(FileHelper.VIDEO_PATH + T1 + ".jpg");
        place(FileHelper.VIDEO_PATH + T2 + ".mp4");
        place(FileHelper.VIDEO_PATH + T3 + ".mp4");
        MyFileActivity screen = openMyFiles();
        Fragment videos = page(screen, 0);

        // Edit mode shows the delete bar; in this mode a click on a row's icon picks that row.
        screen.findViewById(R.id.tvEdit).performClick();
        assertEquals(View.VISIBLE, videos.getView().findViewById(R.id.llDelete).getVisibility());
        rows(videos).get(2).findViewById(R.id.ivIcon).performClick();            // picks the oldest
        deleteAndWait(screen, videos);
        assertFalse(new File(FileHelper.VIDEO_PATH + T1 + ".mp4").exists());
        assertFalse(new File(FileHelper.VIDEO_PATH + T1 + ".jpg").exists());    // its preview goes too
        assertEquals(titles(T3, T2), titles(videos));
        // After the delete, edit mode ends and the delete bar hides again.
        assertEquals(View.GONE, videos.getView().findViewById(R.id.llDelete).getVisibility());

        screen.findViewById(R.id.tvEdit).performClick();
        // Select all picks both remaining videos, so the delete empties the folder.
        videos.getView().findViewById(R.id.tvSelectAll).performClick();
        deleteAndWait(screen, videos);
        // Nothing is left in the folder afterwards, not even a preview file.
        assertEquals(0, new File(FileHelper.VIDEO_PATH).list().length);
        assertEquals(View.VISIBLE, videos.getView().findViewById(R.id.llNoData).getVisibility());
        assertEquals(screen.getString(R.string.my_file_no_video), text(videos.getView(), R.id.tvTips));
    }

    @Test
    public void fileManagerOpensThePickerOnTheAppsProvider() throws Exception {
        MyFileActivity screen = openMyFiles();
        screen.findViewById(R.id.tvFile).performClick();

        // The tap starts a chooser wrapping an ACTION_GET_CONTENT intent. It points at a content
        // URI under the app's package name plus ".provider", grants read permission and allows any
        // type.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("content", pick.getData().getScheme());
        assertEquals(screen.getPackageName() + ".provider", pick.getData().getAuthority());
        assertTrue((pick.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("*/*", pick.getType());
    }

    /** Only `<millis>.mp4` files are videos (in subfolders too); a video without a preview gets one. */
    @Test
    public void listsOnlyMillisNamedFilesAndMakesMissingPreviews() throws Exception {
        // The T2 video sits in a subfolder, so it is listed only if the scan goes into subfolders.
        String fresh = FileHelper.VIDEO_PATH + "sub/" + T2 + ".mp4";
        place(fresh);
        place(FileHelper.VIDEO_PATH + T1 + ".mp4");
        // clip.mp4, T3.a.mp4 and T3.avi do not match <millis>.mp4, so T3 must not appear in the
        // list.
        place(FileHelper.VIDEO_PATH + "clip.mp4");
        place(FileHelper.VIDEO_PATH + T3 + ".a.mp4");
        place(FileHelper.VIDEO_PATH + T3 + ".avi");
        // A duration of 5000 ms is what tvTime later shows as 00:05, that is 5 s as mm:ss.
        ShadowMediaMetadataRetriever.addMetadata(fresh, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        // a frame where Robolectric's getFrameAtTime() looks (time 1)
        ShadowMediaMetadataRetriever.addFrame(fresh, 1, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
        MyFileActivity screen = openMyFiles();

        assertEquals(titles(T2, T1), titles(page(screen, 0)));
        File preview = new File(FileHelper.VIDEO_PATH + "sub/" + T2 + ".jpg");
        // The preview is written off the test thread; the loop waits up to 50 × 50 ms = 2.5 s for
        // it to have content.
        for (int i = 0; i < 50 && preview.length() == 0; i++) {
            Thread.sleep(50);
        }
        assertTrue(preview.length() > 0);
        final Fragment videos = page(screen, 0);
        AppRun.waitFor(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "00:05".equals(text(rows(videos).get(0), R.id.tvTime));
            }
        });
        assertFalse(new File(FileHelper.VIDEO_PATH + T1 + ".jpg").exists());    // no frame could be read
    }

    /** A video whose preview was saved on an earlier visit still shows its length. */
    @Test
    public void aVideoWithASavedPreviewShowsItsLength() throws Exception {
        String video = FileHelper.VIDEO_PATH + T1 + ".mp4";
        place(video);
        // The preview is already on disk here. The test checks that the length is still read from
        // the video's metadata.
        place(FileHelper.VIDEO_PATH + T1 + ".jpg");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        final Fragment videos = page(openMyFiles(), 0);
        AppRun.waitFor(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "00:05".equals(text(rows(videos).get(0), R.id.tvTime));
            }
        });
    }

    // ---- helpers

    /** Opened as the Me tab and the AP live screen open it (no extras). */
    private static MyFileActivity openMyFiles() throws Exception {
        AppRun.start();
        // The app is started first, then MyFileActivity is opened with a bare intent. One idle
        // runs the work the screen posted while opening.
        MyFileActivity screen = (MyFileActivity) AppRun.open(new Intent(RuntimeEnvironment.getApplication(), MyFileActivity.class));
        AppRun.idle(1);
        return screen;
    }

    /** The user's way in: AP login, the Me tab, then "My file". */
    private static MyFileActivity openFromMeTab() throws Exception {
        Activity login = AppRun.start();
        login.findViewById(R.id.tvLoginAP).performClick();
        // AppRun.follow returns the activity that the login screen started.
        Activity main = AppRun.follow(login);
        // The tab is switched with a raw ACTION_DOWN touch at 0,0, and an idle then lets the
        // fragment change run.
        main.findViewById(R.id.llMe).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        AppRun.idle(1);
        main.findViewById(R.id.llMyFile).performClick();
        return (MyFileActivity) AppRun.follow(main);
    }

    private static void showPage(Activity screen, int index) {
        ((ViewGroup) screen.findViewById(R.id.smTab)).getChildAt(index).performClick();
        AppRun.idle(2);
    }

    private static Fragment page(Activity screen, int index) {
        // FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>, so a page is
        // found without the adapter. The lookup gives null for a page not yet created, which is
        // why showPage comes first for page 1.
        return ((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + index);
    }

    private static void deleteAndWait(Activity screen, Fragment page) throws Exception {
        page.getView().findViewById(R.id.tvDelete).performClick();
        // The first tvDelete is the page's delete button; the second is the confirming view in the
        // dialog it opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDelete).performClick();
        // the files go on a worker thread of the app's pool, which then posts the screen's update
        java.util.concurrent.ThreadPoolExecutor pool =
                (java.util.concurrent.ThreadPoolExecutor) com.threadpool.ThreadPoolExecutor.getThreadPool();
        // Waits up to 100 × 20 ms = 2 s for the pool to have no active threads. It then runs the
        // main looper so the posted update reaches the grid.
        for (int i = 0; i < 100 && pool.getActiveCount() > 0; i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The item rows the grid shows, in order. */
    private static List<View> rows(Fragment page) {
        RecyclerView grid = (RecyclerView) page.getView().findViewById(R.id.rvMyFile);
        List<View> rows = new ArrayList<>();
        // getChildCount counts only rows that are laid out. The tall screen set in @Config leaves
        // room for every row these tests place.
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Only children that contain tvTitle count as file rows; any other child of the grid
            // is skipped.
            if (grid.getChildAt(i).findViewById(R.id.tvTitle) != null) {
                rows.add(grid.getChildAt(i));
            }
        }
        return rows;
    }

    private static List<String> titles(Fragment page) {
        List<String> titles = new ArrayList<>();
        for (View row : rows(page)) {
            titles.add(text(row, R.id.tvTitle));
        }
        return titles;
    }

    private static List<String> titles(long... times) {
        // Uses the default time zone, like the titles the grid shows, so expected and shown
        // strings match in any zone the test runs in.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<String> titles = new ArrayList<>();
        for (long time : times) {
            titles.add(format.format(new Date(time)));
        }
        return titles;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Walks the view tree depth first with one text per line, so a substring check finds any text
     * shown anywhere in it.
     */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    private static void place(String path) throws Exception {
        // Parents are made first, so paths in new subfolders such as sub/ can be written.
        new File(path).getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(path);
        out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        out.close();
    }

    /**
     * Children are deleted before the folder itself, since File.delete fails on a folder that is
     * not empty. A missing folder gives null from listFiles and is skipped.
     */
    private static void clear(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                clear(file);
            }
        }
        dir.delete();
    }
}
