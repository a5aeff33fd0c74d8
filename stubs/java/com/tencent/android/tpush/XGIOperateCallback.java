/* Stand-in for the Tencent XG push SDK (outside code, not available): the result callback of its calls. */
package com.tencent.android.tpush;

public interface XGIOperateCallback {
    void onSuccess(Object token, int flag);

    void onFail(Object data, int errCode, String msg);
}
