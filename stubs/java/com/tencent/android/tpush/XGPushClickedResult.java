/* Stand-in for the Tencent XG push SDK (outside code, not available): a notification the user clicked. */
package com.tencent.android.tpush;

public class XGPushClickedResult {
    private final String title;
    private final String customContent;

    public XGPushClickedResult(String title, String customContent) {
        this.title = title;
        this.customContent = customContent;
    }

    public String getTitle() {
        return title;
    }

    public String getCustomContent() {
        return customContent;
    }

    @Override
    public String toString() {
        return "XGPushClickedResult{customContent=" + customContent + "}";
    }
}
