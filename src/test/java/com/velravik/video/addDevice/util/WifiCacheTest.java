/*
 * Checks that the WifiCache singleton keeps one entry per SSID with the last password given, and
 * that a null password leaves the stored one alone.
 */
package com.velravik.video.addDevice.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.velravik.video.addDevice.entity.WifiInfoEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The passwords of the networks a device was set up on, remembered for the next device. */
@RunWith(RobolectricTestRunner.class)
public class WifiCacheTest {

    @Test
    public void remembersTheLastPasswordOfEachNetwork() {
        WifiCache cache = WifiCache.getInstance();
        cache.saveWifiInfo(wifi("HomeNet", "first-pw"));
        cache.saveWifiInfo(wifi("HomeNet", "second-pw"));
        cache.saveWifiInfo(wifi("HomeNet", null));          // no password given: kept as it was
        cache.saveWifiInfo(wifi("Office", ""));

        // Lookup is by SSID. An empty password is stored as given rather than treated like null,
        // and an unknown network gives null.
        assertEquals("HomeNet", cache.getWifiInfo("HomeNet").getSsid());
        assertEquals("second-pw", cache.getWifiInfo("HomeNet").getPassword());
        assertEquals("", cache.getWifiInfo("Office").getPassword());
        assertNull(cache.getWifiInfo("Cafe"));
    }

    private static WifiInfoEntity wifi(String ssid, String password) {
        WifiInfoEntity entity = new WifiInfoEntity();
        entity.setSsid(ssid);
        entity.setPassword(password);
        return entity;
    }
}
