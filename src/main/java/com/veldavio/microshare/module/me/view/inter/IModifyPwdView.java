/*
 * Callback for the change-password result: a success flag, otherwise an error code.
 */
package com.veldavio.microshare.module.me.view.inter;

import com.veldavio.microshare.base.view.IBaseView;

public interface IModifyPwdView extends IBaseView {

    void afterModifyPwd(boolean isSuccess, String errorCode);
}
