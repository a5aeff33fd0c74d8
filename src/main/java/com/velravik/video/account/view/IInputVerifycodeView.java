/*
 * View callbacks for the verification-code entry screen: result or error text, hiding the error,
 * and resend state.
 */
package com.velravik.video.account.view;

import com.velravik.video.base.mvp.IBaseView;

public interface IInputVerifycodeView extends IBaseView {
	
	/**
	 * 显示 验证码错误 提示
	 */
	public void notifyCheckVerifyCodeResult(String reason);
	
	
	/**
	 * 隐藏 验证码错误提示
	 */
	public void hideIllegalLayout();


	/**
	 * 提示重新发送验证码的状态
	 */
	public void notifyResendVerifyCodeState(int type);

}
