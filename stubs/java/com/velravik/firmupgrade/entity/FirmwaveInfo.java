/* Stand-in for the firmware upgrade SDK's data class (outside code, not available): one firmware version. */
package com.velravik.firmupgrade.entity;

public class FirmwaveInfo {

    private final String romVersion;
    private final String romChangeLog;

    public FirmwaveInfo(String romVersion, String romChangeLog) {
        this.romVersion = romVersion;
        this.romChangeLog = romChangeLog;
    }

    public String getRomVersion() {
        return romVersion;
    }

    public String getRomChangeLog() {
        return romChangeLog;
    }
}
