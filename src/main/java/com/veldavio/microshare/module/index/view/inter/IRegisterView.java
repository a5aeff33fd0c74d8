package com.veldavio.microshare.module.index.view.inter;

import com.veldavio.microshare.base.view.IBaseView;

public interface IRegisterView extends IBaseView {

    /** data is the server's resultData on success, its error code otherwise. */
    void afterRegister(boolean isSuccess, String data);

    void afterGetValidateCode(boolean isSuccess, String errorCode);
}
