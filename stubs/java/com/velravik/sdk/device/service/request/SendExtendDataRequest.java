/* Stand-in for the platform device SDK's extend-data request (outside code, not available): the channel and
 * the raw bytes (a CGI text such as "get_status.cgi?user=..&pwd=..") sent to a device. */
package com.velravik.sdk.device.service.request;

public class SendExtendDataRequest {
    private int ch_no;
    private byte[] data;

    public int getCh_no() {
        return ch_no;
    }

    public void setCh_no(int ch_no) {
        this.ch_no = ch_no;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
