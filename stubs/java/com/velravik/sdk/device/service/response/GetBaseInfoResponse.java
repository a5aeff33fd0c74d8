/* Stand-in for the platform device SDK's base-info reply (outside code, not available): what a device reports
 * about itself; the app reads the SD card size (negative when no card is present). */
package com.velravik.sdk.device.service.response;

public class GetBaseInfoResponse {
    private long sdc_size;

    public GetBaseInfoResponse(long sdcSize) {
        this.sdc_size = sdcSize;
    }

    public long getSdc_size() {
        return sdc_size;
    }
}
