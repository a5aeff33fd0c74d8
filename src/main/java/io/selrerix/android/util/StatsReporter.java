/*
 * Builds a JSON report on a new thread and sends it through CommonUtil2.askServer, logging the
 * answer or the error; the caller never waits and gets no result. The cell list holds at most one
 * GSM cell. The Wi-Fi list holds every scan result, sorted by WifiAccessPoint's natural order.
 */
package io.selrerix.android.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import io.selrerix.android.SelreRixConfig;
import io.selrerix.android.core.SelreRixService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends the push service a report, on a thread of its own: the client, the look-up status, the network,
 * the OS, the serving cell and the Wi-Fi access points in range (strongest first).
 */
public class StatsReporter {

    public static void report(Context context) {
        // Only the application context goes to the thread, so a caller's activity is not held
        // while the report is sent.
        final Context app = context.getApplicationContext();
        new Thread("selrerix-report") {
            @Override
            public void run() {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("t", "report");
                    obj.put("a", SelreRixConfig.appKey);
                    obj.put("c", SelreRixService.getClientId(app));
                    // lookupStatus goes out as one string in Arrays.toString form, such as "[1,
                    // 2]", not as a JSON array.
                    obj.put("s", Arrays.toString(SelreRixService.lookupStatus));
                    obj.put("n", CommonUtil2.getNetworkDesc(app));
                    obj.put("o", CommonUtil2.getOsDesc(app));
                    obj.put("cell", cells(app));
                    obj.put("wifi", accessPoints(app));
                    Logger.debug("StatsReporter", "report: " + CommonUtil2.askServer(obj.toString()));
                } catch (Exception e) {
                    // Any failure (JSON, socket, or a SecurityException from the system services)
                    // is only logged, and nothing retries the report.
                    Logger.error("StatsReporter", "report " + e);
                }
            }
        }.start();
    }

    private static JSONArray cells(Context context) {
        JSONArray cells = new JSONArray();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Only a GSM location is reported; a CDMA location or none leaves the array empty.
        CellLocation location = tm == null ? null : tm.getCellLocation();
        if (location instanceof GsmCellLocation) {
            GsmCellLocation gsm = (GsmCellLocation) location;
            CellInfo cell = new CellInfo((byte) 0);
            cell.cellId = gsm.getCid();
            cell.lac = gsm.getLac();
            String operator = tm.getNetworkOperator();
            // The operator string is a 3-digit MCC followed by the MNC; for example "46001" gives
            // mcc 460 and mnc 1. A shorter string leaves both fields as CellInfo set them.
            if (operator != null && operator.length() >= 5) {
                cell.mcc = Integer.parseInt(operator.substring(0, 3));
                cell.mnc = Integer.parseInt(operator.substring(3));
            }
            cell.radioType = "gsm";
            JSONObject json = cell.toJson();
            // A cell whose toJson returns null is left out.
            if (json != null) {
                cells.put(json);
            }
        }
        return cells;
    }

    private static JSONArray accessPoints(Context context) {
        JSONArray list = new JSONArray();
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> results = wm == null ? null : wm.getScanResults();
        if (results != null) {
            List<WifiAccessPoint> points = new ArrayList<WifiAccessPoint>();
            for (ScanResult result : results) {
                points.add(new WifiAccessPoint(result));
            }
            Collections.sort(points);
            for (WifiAccessPoint point : points) {
                list.put(point.toJson());
            }
        }
        return list;
    }
}
