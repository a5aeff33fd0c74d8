/* Stand-in for the platform device SDK's extend-data request (outside code, not available): the raw bytes (a
 * CGI text such as "get_status.cgi?user=..&pwd=..") sent to a device; the simulated devices have one channel. */
package com.velravik.sdk.device.service.request;

public class SendExtendDataRequest {
    private byte[] data;

    public void setCh_no(int ch_no) {
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
