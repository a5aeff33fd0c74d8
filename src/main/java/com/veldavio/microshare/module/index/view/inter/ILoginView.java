package com.veldavio.microshare.module.index.view.inter;

import com.veldavio.microshare.base.view.IBaseView;

public interface ILoginView extends IBaseView {

    /** data is the server's resultData on success, its error code otherwise. */
    void afterLogin(boolean isSuccess, String data);
}
