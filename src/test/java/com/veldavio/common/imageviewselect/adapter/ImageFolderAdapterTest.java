/*
 * Checks ImageFolderAdapter inside a real RecyclerView in a Robolectric activity. Two folders are
 * bound, and the list is measured and laid out by hand at 480x800 so that rows are created. The
 * first row's name, count text and thumbnail are then read back. A click on the second row must
 * reach the listener with that folder's name and the very list object that was bound.
 */
package com.veldavio.common.imageviewselect.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.veldavio.common.R;
import com.veldavio.common.imageviewselect.model.LocalMedia;
import com.veldavio.common.imageviewselect.model.LocalMediaFolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The album list of a picture chooser: one row per folder, a tap hands over that folder's pictures. */
@RunWith(RobolectricTestRunner.class)
public class ImageFolderAdapterTest {

    @Test
    public void showsEachFolderWithItsFirstPictureAndCountAndHandsOverATappedOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        ImageFolderAdapter adapter = new ImageFolderAdapter(activity);
        list.setAdapter(adapter);
        final List<LocalMedia> camera = Arrays.asList(new LocalMedia("/sdcard/DCIM/Camera/a.jpg"),
                new LocalMedia("/sdcard/DCIM/Camera/b.jpg"), new LocalMedia("/sdcard/DCIM/Camera/c.jpg"));
        final List<LocalMedia> shots = Arrays.asList(new LocalMedia("/sdcard/Pictures/Screenshots/s.png"));
        // Records the click arguments in call order: the folder name at index 0, its pictures at
        // index 1.
        final List<Object> tapped = new ArrayList<>();
        adapter.setOnItemClickListener(new ImageFolderAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String folderName, List<LocalMedia> images) {
                tapped.add(folderName);
                tapped.add(images);
            }
        });

        adapter.bindFolder(Arrays.asList(new LocalMediaFolder("Camera", camera), new LocalMediaFolder("Screenshots", shots)));
        // RecyclerView creates no rows until it is measured and laid out; an exact 480x800 pass
        // leaves room for both rows, so both become children.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0);
        assertEquals("Camera", ((TextView) first.findViewById(R.id.tvFolderName)).getText().toString());
        // The count text must follow the folder's list size: 3 for Camera.
        assertEquals("3 pictures", ((TextView) first.findViewById(R.id.tvImageCount)).getText().toString());
        SimpleDraweeView thumb = (SimpleDraweeView) first.findViewById(R.id.ivFolder);
        assertTrue(String.valueOf(thumb.getController()),
                String.valueOf(thumb.getController()).contains("file:///sdcard/DCIM/Camera/a.jpg"));

        list.getChildAt(1).performClick();
        assertEquals("Screenshots", tapped.get(0));
        // assertSame requires the listener to get the bound list object itself, not an equal copy.
        assertSame(shots, tapped.get(1));
    }
}
