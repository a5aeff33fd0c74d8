/*
 * Checks that a PicDataBean holding both picture addresses and a thumbnail's bounds comes back
 * whole after travelling as a Serializable extra through an Intent that is written to a Parcel and
 * read back.
 */
package com.veldavio.common.previewpicture.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.content.Intent;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A thumbnail's place on screen and its picture's addresses, handed to the preview screen in an Intent. */
@RunWith(RobolectricTestRunner.class)
public class PicDataBeanTest {

    @Test
    public void carriesBoundsAndBothAddressesThroughAnIntent() {
        PicUrlBean urls = new PicUrlBean();
        urls.imageBigUrl = "http://example.com/big.jpg";
        urls.smallImageUrl = "http://example.com/small.jpg";
        PicDataBean pic = new PicDataBean();
        // The assertions read both addresses from the bean's own fields, so the test relies on
        // setUrl placing them there.
        pic.setUrl(urls);
        pic.x = 12;
        pic.y = 340;
        pic.width = 200;
        pic.height = 150;

        Parcel parcel = Parcel.obtain();
        // The bean goes in as a Serializable extra, which the later getSerializableExtra reads,
        // and writeToParcel flattens the Intent with its extras.
        new Intent().putExtra("pic", pic).writeToParcel(parcel, 0);
        // The parcel must be rewound to the start, or createFromParcel reads from its end.
        parcel.setDataPosition(0);
        PicDataBean got = (PicDataBean) Intent.CREATOR.createFromParcel(parcel).getSerializableExtra("pic");
        parcel.recycle();

        // A different object proves the bean was rebuilt from the parcel, not handed back by
        // reference.
        assertNotSame(pic, got);
        assertEquals("http://example.com/big.jpg", got.imageBigUrl);
        assertEquals("http://example.com/small.jpg", got.smallImageUrl);
        assertEquals(12, got.x);
        assertEquals(340, got.y);
        assertEquals(200, got.width);
        assertEquals(150, got.height);
    }
}
