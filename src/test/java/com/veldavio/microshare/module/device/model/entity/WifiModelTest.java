/*
 * Checks WifiModel's JSON sent to the camera and its ordering by signal strength, as plain JUnit
 * tests.
 */
package com.veldavio.microshare.module.device.model.entity;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class WifiModelTest {

    @Test
    public void toJsonSendsTheCameraKeysWithTheSsidUrlEncoded() throws Exception {
        WifiModel model = new WifiModel();
        model.setSsid("my home&net");
        model.setEncryp(3);
        model.setKey1Bits(1);
        JSONObject json = new JSONObject(model.toJson(model));
        // The SSID is form-URL-encoded, with the space becoming a plus and the ampersand %26. The
        // encryp and key1Bits values come out under the keys encrypt and key1_bits.
        assertEquals("my+home%26net", json.getString("ssid"));
        assertEquals(3, json.getInt("encrypt"));
        assertEquals(1, json.getInt("key1_bits"));
    }

    @Test
    public void strongerNetworksSortFirstAndUnreadableSignalsKeepTheirPlace() {
        List<WifiModel> list = new ArrayList<>();
        for (String dbm : new String[] {"-70", "-40", "?", "-55"}) {
            WifiModel model = new WifiModel();
            model.setDbm0(dbm);
            list.add(model);
        }
        // Only the first two entries, -70 and -40, are sorted, in place through the subList view,
        // and the stronger -40 moves to the front. The unreadable "?" compares equal to -55.
        Collections.sort(list.subList(0, 2));
        assertEquals("-40", list.get(0).getDbm0());
        assertEquals(0, list.get(2).compareTo(list.get(3)));
    }
}
