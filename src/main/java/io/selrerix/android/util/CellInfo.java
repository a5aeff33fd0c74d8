/*
 * Holds one cell tower's identifiers (cell id, MCC, LAC, MNC, radio type) plus optional
 * coordinates, and renders them as a JSONObject or as a formatted string. The identifier fields
 * are package-private and are filled in by other code in this package after construction.
 */
package io.selrerix.android.util;

import org.json.JSONException;
import org.json.JSONObject;

class CellInfo {
    int cellId;
    int mcc;
    int lac;
    int mnc;
    String radioType;
    private double latitude;
    private double longitude;

    private CellInfo() {}

    CellInfo(byte ignored) {
        this();
    }
    
    public final JSONObject toJson() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("cid", this.cellId);
            json.put("mcc", this.mcc);
            json.put("lac", this.lac);
            json.put("mnc", this.mnc);
            json.put("type", this.radioType);
            // A coordinate of exactly 0.0 counts as absent and its key is left out, so a real
            // latitude of 0.0 is not sent.
            if (latitude != 0) json.put("lat", this.latitude);
            if (longitude != 0) json.put("lng", this.longitude);
        } 
        catch (JSONException e) {
            Logger.error(CellInfo.class.getSimpleName(), e.getMessage());
            json = null;
        }
        return json;
    }
    
    @Override
    public String toString() {

        // Stays empty if String.format throws, because the catch below swallows every exception,
        // so this returns "" instead of throwing.
        String cells = "";
        try {
            cells = String.format("{\"cellId\":%d,\"mcc\":%d,\"lac\":%d,\"mnc\":%d,\"type\":%s,\"lat\":%f,\"lng\":%f}", 
                    this.cellId, this.mcc, this.lac, this.mnc, this.radioType, this.latitude, this.longitude);
        }
        catch (Exception ex) {
        }
        return cells;
    }
}
