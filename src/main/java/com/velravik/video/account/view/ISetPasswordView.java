/*
 * View callbacks for password setup: clear the error and report the account-creation result.
 */
package com.velravik.video.account.view;

import com.velravik.video.base.mvp.IBaseView;

public interface ISetPasswordView extends IBaseView {

    /**隐藏密码为非法状态*/
    void hideIllegalLayout();

    /**提示账户创建结果*/
    public void notifyCreateAccountResult(String res);


}
