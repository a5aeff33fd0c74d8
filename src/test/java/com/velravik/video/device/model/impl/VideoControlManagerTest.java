/*
 * Checks which entries of the shared device list a VideoControlManager hands to its SPlayer,
 * depending on the requested VideoDataType and the card-player flag. The test fills the static
 * SystemValue.mDNDeviceList with devices that differ in device type, online state and product
 * types. For each case it builds a manager and reads back the set of device ids the player holds.
 * It ends by preparing and starting video for the doorbell and checking that the player has it on
 * screen.
 */
package com.velravik.video.device.model.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elneren.tools.SHIXDeviceBean;
import com.elneren.tools.SystemValue;
import com.velravik.player.SPlayer;
import com.velravik.player.content.UniqueId;
import com.velravik.sdk.device.constant.DeviceType;
import com.velravik.sdk.platform.constant.device.OnlineType;
import com.velravik.sdk.platform.constant.device.ProductType;
import com.velravik.sdk.platform.entity.device.Device;
import com.velravik.video.device.constant.VideoDataType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Which of the account's devices a player gets, by the kind of video the screen asks for. */
@RunWith(RobolectricTestRunner.class)
public class VideoControlManagerTest {

    /**
     * Appends one device, with alias equal to its id, to the static list that the manager reads;
     * the list outlives each call, so the test clears it first.
     */
    private static void add(String id, DeviceType type, OnlineType online, ProductType... products) {
        Device device = new Device();
        device.setDeviceId(id);
        device.setAlias(id);
        device.setDeviceType(type);
        device.setOnlineType(online);
        device.setProductTypes(Arrays.asList(products));
        SystemValue.mDNDeviceList.add(new SHIXDeviceBean(device, null, 1));
    }

    /**
     * Building the manager is enough to fill the player. Positions are read from 0 until get
     * returns null, every entry is cast to Device, and the ids go into a set so their order does
     * not matter.
     */
    private static Set<String> played(VideoDataType type, boolean cardPlayer) {
        SPlayer player = new SPlayer(RuntimeEnvironment.getApplication());
        new VideoControlManager(type, player, cardPlayer);
        Set<String> ids = new HashSet<String>();
        for (int i = 0; player.get(i) != null; i++) {
            ids.add(((Device) player.get(i)).getDeviceId());
        }
        return ids;
    }

    private static Set<String> set(String... ids) {
        return new HashSet<String>(Arrays.asList(ids));
    }

    @Test
    public void playerGetsTheDevicesOfTheAskedProductType() {
        // The list is static and would keep devices from earlier runs without this.
        SystemValue.mDNDeviceList.clear();
        add("camera", DeviceType.IPC, OnlineType.ONLINE, ProductType.IPC);
        add("fisheye", DeviceType.FISH_EYE_IPC, OnlineType.SUSPEND, ProductType.IPC);
        add("dv", DeviceType.DV, OnlineType.ONLINE, ProductType.DV);
        add("offline", DeviceType.IPC, OnlineType.OFFLINE, ProductType.IPC);
        add("bell", DeviceType.RING, OnlineType.ONLINE, ProductType.DOORBELL);
        add("garage", DeviceType.GARAGE_DOOR_OPENER_WITH_CAMERA, OnlineType.ONLINE, ProductType.VISUAL_GARAGE_DOOR);
        add("hubcam", DeviceType.IPC_HUB, OnlineType.ONLINE, ProductType.IPC, ProductType.HUB);
        add("sleepinghubcam", DeviceType.IPC_HUB, OnlineType.SUSPEND, ProductType.IPC, ProductType.HUB);
        add("nvr", DeviceType.NVR, OnlineType.ONLINE, ProductType.NVR, ProductType.IPC);

        // Without the card player, live IPC includes online and suspended cameras and the DV. It
        // leaves out the offline camera, both hub cameras and the NVR, although the NVR also lists
        // the IPC product type.
        assertEquals(set("camera", "fisheye", "dv"), played(VideoDataType.ONLINE_IPC, false));
        // With the card player set, the hub cameras are added too, whether online or suspended.
        assertEquals(set("camera", "fisheye", "dv", "hubcam", "sleepinghubcam"), played(VideoDataType.ONLINE_IPC, true));
        assertEquals(set("bell"), played(VideoDataType.DOORBELL, true));
        assertEquals(set("garage"), played(VideoDataType.GARAGE, true));
        assertEquals(set("hubcam"), played(VideoDataType.IPC_HUB, true));
        // DISK keeps only non-hub IPC-product cameras that are not offline, so the DV and the NVR
        // are both left out.
        assertEquals(set("camera", "fisheye"), played(VideoDataType.DISK, false));

        // a doorbell is played as a live device
        SPlayer player = new SPlayer(RuntimeEnvironment.getApplication());
        // Order matters: the id is set before prepare, and prepare runs before startVideo.
        VideoControlManager doorbell = new VideoControlManager(VideoDataType.DOORBELL, player, true);
        doorbell.setId("bell");
        doorbell.prepare();
        doorbell.startVideo();
        // The player is expected to show the doorbell under its plain device id, as it would a
        // live camera.
        assertTrue(player.isInScreen(new UniqueId.DeviceId("bell"), true));
    }
}
