/*
 * Defines the user-facing interaction contract for pages: message dialogs with up to two buttons
 * and a dismiss hook, loading indicators, toasts, snackbars and network-change notices. The
 * @Override on hideLoading means IView also declares it.
 */
package com.veldavio.microshare.base.view;

import android.content.DialogInterface;
import android.view.View;

/**
 * BaseView定义，抽象&统一页面交互
 */
public interface IBaseView extends IView {

    void showMsgDialog(String title, String content);

    /** 提示对话框型Dialog */
    void showMsgDialog(String title, String content, String positiveStr, DialogInterface.OnClickListener sureEvent);

    /** 提示询问对话框型Dialog */
    void showMsgDialog(String title, String content, String positiveStr, String negativeStr, DialogInterface.OnClickListener sureEvent, DialogInterface.OnClickListener cancelEvent);

    /** 提示询问对话框型Dialog */
    void showMsgDialog(String title, String content, String positiveStr, String negativeStr,
                       DialogInterface.OnClickListener sureEvent, DialogInterface.OnClickListener cancelEvent, DialogInterface.OnDismissListener onDismissListener);


    void showLoading(String tip);

    void showLoading(String tip, boolean cancel, boolean cancelOutside);

    @Override
    void hideLoading();

    /**
     * BaseFragment, being abstract, does not implement this pair (hideLoadingLarger and
     * showLoadingLarger), so each concrete subclass must.
     */
    void hideLoadingLarger();

    /** Toast提示 */
    void showToast(String message);

    void showLoadingLarger(String str);

    /** Toast提示 */
    void showToast(String message, int duration);

    /** Toast提示 */
    void showToast(int msgResId);

    /**
     * BaseFragment implements this as an empty method.
     */
    void showSnackbar(View baseView, String tip);

    /** Toast提示 */
    void showToast(int msgResId, int duration);

    void networkChanged(int networkType);

}
