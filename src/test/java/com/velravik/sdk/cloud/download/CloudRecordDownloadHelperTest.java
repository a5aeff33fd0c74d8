/*
 * Robolectric test for CloudRecordDownloadHelper. It puts a camera with two consecutive cloud
 * record files in the cloud stub, saves a logged-in user in UserCache, then starts a download and
 * collects what the listener receives into a local file. The listener writes each media chunk,
 * notes the codecs and the object names whose last chunk arrived, and stops on the end-of-write
 * call. The test then checks that both files were fetched in order, that the local file holds
 * exactly the two media parts without their tails, and the codec values.
 */
package com.velravik.sdk.cloud.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velravik.sdk.platform.cache.User;
import com.velravik.sdk.platform.cache.UserCache;
import com.velravik.sdk.platform.constant.cloud.CloudRecordStorageType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import stub.cloud.CloudStore;

/** Downloads a camera's cloud recording (its record files one after another) into a local file. */
@RunWith(RobolectricTestRunner.class)
public class CloudRecordDownloadHelperTest {

    private static final long T0 = 1700000000000L;

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void downloadsTheRecordFilesFromTheAlarmTimeIntoAFile() throws Exception {
        CloudStore store = CloudStore.get();
        store.reset();
        CloudStore.User owner = store.register("owner@example.com", "pw");
        store.addDevice(owner.userId, "CAM1", "Door", 16);
        byte[] first = media(50000, 1);
        byte[] second = media(30000, 2);
        // The two records are back to back, 10000 ms each, so the second starts where the first
        // ends.
        store.addCloudRecord("CAM1", 1, T0, T0 + 10000, "CAM1/1/00000001", cloudObject(first));
        store.addCloudRecord("CAM1", 1, T0 + 10000, T0 + 20000, "CAM1/1/00000002", cloudObject(second));
        User user = new User();
        user.setAccountName("owner@example.com");
        user.setToken(store.login("owner@example.com", "pw"));
        user.setLogin(true);
        // A logged-in user carrying a real token from the stub is put in UserCache before the
        // helper is made.
        UserCache.getCache().saveUser(user);

        File target = new File(dir.getRoot(), "record.bin");
        final FileOutputStream out = new FileOutputStream(target);
        final List<String> finished = new ArrayList<>();
        // Holds the last video and audio codec seen; it is an array so the anonymous listener can
        // write to it.
        final int[] codecs = new int[2];
        // The AtomicBoolean and the synchronized list let the callback set state that the polling
        // loop below reads.
        final AtomicBoolean ended = new AtomicBoolean();
        CloudRecordDownloadHelper helper = new CloudRecordDownloadHelper(RuntimeEnvironment.getApplication(), "CAM1",
                0, "uuid-1", false, CloudRecordStorageType.FILE_STORAGE, 0, T0, true, 1);
        helper.setOnDownloadDatasListener(new CloudRecordDownloadHelper.OnDownloadDatasListener() {
            @Override
            public void onDownloadDatasCallback(String uuid, String objectName, int videoCodec, int audioCodec,
                                                byte[] buffer, int length, boolean endOfFile, boolean endOfWrite) {
                if (endOfWrite) {                   // the end of the download carries no media
                    ended.set(true);
                    return;
                }
                try {
                    out.write(buffer, 0, length);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                codecs[0] = videoCodec;
                codecs[1] = audioCodec;
                if (endOfFile) {
                    synchronized (finished) {
                        finished.add(objectName);
                    }
                }
            }
        });
        helper.startDownload();
        // type 1 goes on from file to file and signals the end when no next file follows
        for (int i = 0; i < 150 && !ended.get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        helper.stopDownload();
        // The stream is closed before the file is read back, so every written byte is on disk.
        out.close();

        assertTrue(ended.get());
        assertEquals(2, finished.size());                 // each file ends with its own end-of-file
        // Each finished name is a signed URL path for the record's object name, so their order
        // shows the first file was fetched before the second.
        assertTrue(finished.get(0).contains("/cloudfile/CAM1/1/00000001?sign="));
        assertTrue(finished.get(1).contains("/cloudfile/CAM1/1/00000002?sign="));
        ByteArrayOutputStream both = new ByteArrayOutputStream();
        both.write(first);
        both.write(second);
        // The file equals the first media followed by the second, 50000 + 30000 = 80000 bytes,
        // with no 2048-byte tail between them. So the listener got only the media part of each
        // object.
        assertArrayEquals(both.toByteArray(), Files.readAllBytes(target.toPath()));
        // 7 and 3 are the codec bytes cloudObject wrote into each tail.
        assertEquals(7, codecs[0]);
        assertEquals(3, codecs[1]);
    }

    private static int finishedCount(List<String> finished) {
        synchronized (finished) {
            return finished.size();
        }
    }

    private static byte[] media(int size, int seed) {
        // Byte i is (i * seed) cut to 8 bits, so the two files differ; for example, at i = 1 they
        // hold 1 and 2.
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            data[i] = (byte) (i * seed);
        }
        return data;
    }

    /** A record file as the camera uploads it: the media, then a 2048-byte tail (codecs, start offset 0). */
    private static byte[] cloudObject(byte[] media) {
        // copyOf pads the 2048 extra bytes with zeros, so the whole tail is 0 except the two codec
        // bytes.
        byte[] object = Arrays.copyOf(media, media.length + 2048);
        object[media.length + 1] = 3;       // audio codec
        object[media.length + 2] = 7;       // video codec
        return object;
    }
}
