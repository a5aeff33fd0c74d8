/* Stand-in for the platform SDK's request class (outside code, not available): asks signed addresses of cloud record files. */
package com.velravik.sdk.platform.request.cloud;

import java.util.List;

public class GetCloudSecurityTokensRequest {

    /** Either num files from cur_time on, or the named items under prefix. */
    public static class Request {
        private String device_id;
        private int chan_no;
        private int num;
        private long cur_time;
        private String prefix;
        private List<String> items;

        public String getDevice_id() {
            return device_id;
        }

        public void setDevice_id(String device_id) {
            this.device_id = device_id;
        }

        public int getChan_no() {
            return chan_no;
        }

        public void setChan_no(int chan_no) {
            this.chan_no = chan_no;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public long getCur_time() {
            return cur_time;
        }

        public void setCur_time(long cur_time) {
            this.cur_time = cur_time;
        }

        public String getPrefix() {
            return prefix;
        }

        public void setPrefix(String prefix) {
            this.prefix = prefix;
        }

        public List<String> getItems() {
            return items;
        }

        public void setItems(List<String> items) {
            this.items = items;
        }
    }
}
