/*
 * These tests search the SD-card records of one simulated type-16 camera and play one of them. Two
 * records are planted on the camera's own clock, and the live screen's operator button opens the
 * search. A picked start day then limits the search result to one record. Tapping that row opens
 * the player, which is followed until it finishes by itself, so the record is shown to stream to
 * its end. Set-up resets to that one camera, and tear-down clears all simulated cameras.
 */
package com.veldavio.microshare.module.device.view.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.veldavio.microshare.AppRun;
import com.veldavio.microshare.R;
import com.veldavio.microshare.module.device.view.DeviceRun;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.camera.SimCamera;
import stub.camera.SimCameras;

/** The SD-card record list of a P2P camera and the playback of one record. */
@RunWith(RobolectricTestRunner.class)
public class RecordFileSearchActivityTest {

    /**
     * Records are added through this camera, timed in seconds on its clock.
     */
    private SimCamera camera;

    @Before
    public void setUp() throws Exception {
        // No login here, because openLive logs in by itself.
        camera = P2pRun.reset(16);
    }

    @After
    public void tearDown() {
        SimCameras.clear();
    }

    /** From the live screen: pick a day, search, the list shows the week's record from that day; tapping plays it to its end. */
    @Test
    public void searchesAWeekFromThePickedDayAndPlaysARecord() throws Exception {
        // Times are camera seconds. The kept record starts 2 days back and lasts 2 seconds. The
        // other starts 5 days back and lasts 60 seconds.
        long now = camera.now();
        SimCamera.SdRecord kept = camera.addRecord(now - 2 * 86400, now - 2 * 86400 + 2, 1, new byte[64]);
        camera.addRecord(now - 5 * 86400, now - 5 * 86400 + 60, 1, new byte[64]);
        CameraLiveActivity live = P2pRun.openLive().get();
        live.findViewById(R.id.ivOperator).performClick();
        RecordFileSearchActivity search = AppRun.next(RecordFileSearchActivity.class);

        search.findViewById(R.id.llStartTime).performClick();
        Calendar day = Calendar.getInstance();
        // The start day is 3 days back, so a week from it covers the record from 2 days back but
        // not the one from 5 days back.
        day.add(Calendar.DAY_OF_MONTH, -3);
        List<NumberPicker> wheels = new ArrayList<NumberPicker>();
        // Walks the date dialog's view tree. The wheels come back in layout order: year, month,
        // day.
        wheels(ShadowDialog.getLatestDialog().getWindow().getDecorView(), wheels);
        wheels.get(0).setValue(day.get(Calendar.YEAR));
        // Calendar months count from 0 while the wheel shows 1 to 12, so March is 2 in Calendar
        // and 3 on the wheel.
        wheels.get(1).setValue(day.get(Calendar.MONTH) + 1);
        wheels.get(2).setValue(day.get(Calendar.DAY_OF_MONTH));
        P2pRun.submitPicker();
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
        assertEquals(dayFormat.format(day.getTime()), AppRun.text(search, R.id.tvStartTime));

        search.findViewById(R.id.tvSearch).performClick();
        final RecyclerView list = (RecyclerView) search.findViewById(R.id.rvRecord);
        // The search answer arrives asynchronously, so the list is polled until it is visible and
        // holds at least one item.
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() > 0;
            }
        });
        List<View> rows = DeviceRun.recyclerRows(list);
        // Exactly one row proves the 5-day-old record was left out.
        assertEquals(1, rows.size());
        SimpleDateFormat nameFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Row names format the record's start seconds times 1000, in UTC, e.g. start 0 would read
        // 1970-01-01 00:00:00.
        nameFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertEquals(nameFormat.format(kept.getStart() * 1000), text(rows.get(0), R.id.tvFileName));
        assertEquals(AppRun.string(R.string.n_file_type_1), text(rows.get(0), R.id.tvFileType));

        rows.get(0).performClick();
        Intent play = AppRun.nextIntent();
        assertEquals(PlayRecordFileActivity.class.getName(), play.getComponent().getClassName());
        final PlayRecordFileActivity player = (PlayRecordFileActivity) AppRun.open(play);
        assertEquals(nameFormat.format(kept.getStart() * 1000), AppRun.text(player, R.id.tvPlayRecordName));
        P2pRun.waitShown(player, R.id.llLoading, false);
        // The player finishes itself when playback ends. The finish toast and a nonzero frame
        // width then show that frames were rendered.
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return player.isFinishing();
            }
        });
        assertEquals(AppRun.string(R.string.record_play_finish), ShadowToast.getTextOfLatestToast());
        assertTrue(P2pRun.frameWidth(player) > 0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search that adds every NumberPicker in view-tree order. It descends into any
     * ViewGroup and skips all other views.
     */
    private static void wheels(View view, List<NumberPicker> found) {
        if (view instanceof NumberPicker) {
            found.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                wheels(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }
}
