/*
 * View callbacks for the results of uploading phone information and of checking the app version.
 */
package com.veldavio.microshare.module.device.view.inter;

import com.veldavio.common.entity.AppVersionInfo;
import com.veldavio.microshare.base.view.IView;

public interface ICommonView extends IView {

    void afterUploadPhoneInfo(boolean isSuccess, String errorCode);

    void afterCheckAppVersion(AppVersionInfo appVersionInfo);
}
