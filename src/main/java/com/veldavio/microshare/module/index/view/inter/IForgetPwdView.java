/*
 * View callbacks for the forgotten-password screen: the reset result and the result of sending a
 * verification code.
 */
package com.veldavio.microshare.module.index.view.inter;

import com.veldavio.microshare.base.view.IBaseView;

public interface IForgetPwdView extends IBaseView {

    void afterResetPwd(boolean isSuccess, String errorCode);

    void afterGetValidateCode(boolean isSuccess, String errorCode);
}
