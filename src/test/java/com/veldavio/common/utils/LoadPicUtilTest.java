/*
 * Drives LoadPicUtil the way a screen would. In the first test, Glide fetches a JPEG from a local
 * HTTP server into a sized ImageView, the test checks the drawables it shows, and it checks that
 * an unknown loader type is refused. In the second test, Fresco is set up through
 * CommonManagerUtil and a load into a SimpleDraweeView is checked by the controller it attaches.
 */
package com.veldavio.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.veldavio.common.exception.CustomerException;
import com.veldavio.common.inter.loadpic.CommonLoadPic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;

/** The picture loaders as a screen uses them: Glide by default, Fresco once CommonManagerUtil set it up. */
@RunWith(RobolectricTestRunner.class)
public class LoadPicUtilTest {

    @Test
    public void glideLoaderShowsThePlaceholderThenThePictureFittedToTheView() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A real 40x30 JPEG is encoded so that Glide has actual bytes to download and decode.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        final byte[] bytes = jpeg.toByteArray();
        // Port 0 lets the system choose a free port, which is read back through getAddress() to
        // build the picture's address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/p.jpg", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The exact byte count is sent as the length, so the body goes out with a fixed
                // length and the handler writes it in one piece.
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            }
        });
        server.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView view = new ImageView(activity);
        activity.setContentView(view, new ViewGroup.LayoutParams(100, 100));     // Glide waits for the view's size

        try {
            LoadPicUtil.getInstance(CommonLoadPic.GLIDE).loadPic(activity,
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/p.jpg", view, android.R.drawable.ic_menu_gallery);
            // This waits at most 200 rounds of idling the main looper plus 50 ms of real sleep,
            // about ten seconds. Glide decodes on background threads and delivers on the main
            // thread, and it is done once a TransitionDrawable is showing.
            for (int i = 0; i < 200 && !(view.getDrawable() instanceof TransitionDrawable); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            // the picture fades in over the caller's placeholder; the 40x30 picture is scaled to fit the 100x100 view
            TransitionDrawable shown = (TransitionDrawable) view.getDrawable();
            assertEquals(activity.getResources().getDrawable(android.R.drawable.ic_menu_gallery).getIntrinsicWidth(),
                    shown.getDrawable(0).getIntrinsicWidth());
            // Fitting 40x30 into 100x100 keeps the aspect ratio: the scale is 100/40 = 2.5, so the
            // width is 100 and the height is 30 * 2.5 = 75.
            assertEquals(100, shown.getDrawable(1).getIntrinsicWidth());
            assertEquals(75, shown.getDrawable(1).getIntrinsicHeight());
        } finally {
            // The server is stopped in finally so its port and thread are released even when an
            // assertion fails.
            server.stop(0);
        }

        try {
            // getInstance must throw CustomerException for this type, and fail runs only if it
            // returns.
            LoadPicUtil.getInstance("");
            fail("a loader without a type");
        } catch (CustomerException expected) {
        }
    }

    @Test
    public void frescoSetUpByCommonManagerUtilLoadsIntoADraweeView() throws Exception {
        // Fresco is set up here, before the SimpleDraweeView is built, because drawee views need
        // Fresco initialised.
        CommonManagerUtil.initFresco(RuntimeEnvironment.getApplication(), 8 * 1024 * 1024);
        assertTrue(Fresco.hasBeenInitialized());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SimpleDraweeView view = new SimpleDraweeView(activity);

        // The file URI is never fetched in this test. Only the controller that the loader attaches
        // is inspected.
        LoadPicUtil.getInstance(CommonLoadPic.FRESCO).loadPic(activity, "file:///sdcard/p.jpg", view);
        assertNotNull(view.getController());
        // The controller's text naming the URI shows that the loader built its request for that
        // address.
        assertTrue(view.getController().toString().contains("file:///sdcard/p.jpg"));
    }
}
