/*
 * Callbacks for the profile screen's presenter: the version check, the profile query, the push
 * switch change and logout, the last two with a success flag and an error code.
 */
package com.veldavio.microshare.module.me.view.inter;

import com.veldavio.common.entity.AppVersionInfo;
import com.veldavio.microshare.base.view.IBaseView;
import com.veldavio.microshare.module.index.model.entity.UserProfile;

public interface IMeView extends IBaseView {

    /** info is null when the installed version is the newest. */
    void afterCheckVersion(AppVersionInfo info);

    void afterQueryUserProfile(UserProfile userProfile);

    void afterSetPushStatus(boolean isSuccess, String errCode);

    void afterLogout(boolean isSuccess, String errCode);
}
