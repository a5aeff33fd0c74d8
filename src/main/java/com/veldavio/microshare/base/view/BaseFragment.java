/*
 * Abstract base for fragments that builds a presenter in onCreate, can wire a shared header found
 * in the inflated layout, and forwards dialog, loading, toast and network calls to the host
 * activity. Data loading waits on two flags: onActivityCreated marks the view ready,
 * setUserVisibleHint records visibility, and both then call prepareFetchData. That method calls
 * fetchData once both flags are true, either once or on every such call depending on isLazyLoad.
 * Header setters do nothing unless initHeader found the header view. On destroy the presenter is
 * torn down and, in dev builds, the fragment is handed to the leak watcher.
 */
package com.veldavio.microshare.base.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.leakcanary.RefWatcher;
import com.veldavio.microshare.MicroShareApplication;
import com.veldavio.microshare.R;
import com.veldavio.microshare.base.presenter.BasePresenter;

/**
 * Fragment基类
 */
public abstract class BaseFragment<T extends BasePresenter> extends Fragment implements IBaseView, View.OnClickListener {

    private static final String TAG = "BaseFragment";

    /**
     * Set from getActivity() in onCreate and null before it; every forwarding method below checks
     * it and does nothing while it is null.
     */
    protected BaseActivity activity;

    /**
     * Only the four-argument onCreateView sets this; the standard three-argument override leaves
     * it null.
     */
    protected View contentView;

    /**是否是懒加载*/
    protected boolean isLazyLoad = false;

    /**
     * Fragment的View加载完毕的标记
     */
    protected boolean isViewInitiated;

    /**
     * Fragment对用户可见的标记
     */
    protected boolean isVisibleToUser;

    /**
     * Fragment对用户可见并且加载完成数据的标记
     */
    protected boolean isDataInitiated;

    //presenter
    protected T presenter;

    //header common UI
    private boolean hasHead = false;
    /**
     * These header views stay null unless initHeader finds R.id.lyHeader, which is why each header
     * setter checks hasHead first.
     */
    private View lyHeader;
    private View lyBack;
    private TextView tvTitle;
    private TextView tvTips;
    private TextView tvOperator;
    private ImageView ivOperator;

    /**一个单例的Toast, 防止多次Toast提示*/
    private Toast singleToast;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a BaseActivity, otherwise this cast throws ClassCastException.
        activity = (BaseActivity) getActivity();
        // Created before any view exists, so presenter work can start early; it may be null, which
        // onDestroy allows for.
        presenter = createPresenter();
        // One toast is made here with empty text and reused by onNoNetwork and onNetworkTimeout
        // via setText, so repeated errors replace the shown message instead of queueing new
        // toasts.
        singleToast = Toast.makeText(activity, "", Toast.LENGTH_LONG);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the default Fragment result (null), so neither contentView nor the header is set
        // on this path.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * 加载布局并初始化公共头部
     */
    public View onCreateView(LayoutInflater inflater, int layoutId, ViewGroup container, boolean attachToRoot) {
        contentView = inflater.inflate(layoutId, container, attachToRoot);
        // Must run after inflation because it searches the new tree; with attachToRoot true,
        // inflate returns the container, so the search covers the whole container.
        initHeader(contentView);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(TAG, "BaseFragment onActivityCreated...");
        super.onActivityCreated(savedInstanceState);
        // Set here rather than in onCreateView so fetchData only runs once the host activity is
        // fully created.
        isViewInitiated = true;
        prepareFetchData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Log.d(TAG, "BaseFragment setUserVisibleHint : " + isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // This can be called before the view exists; prepareFetchData then does nothing, and the
        // later call from onActivityCreated starts the fetch.
        prepareFetchData();
    }

    /**
     * 是否就绪
     */
    public boolean prepareFetchData() {
        boolean isReady = false;
        // 对用户可见并且View完成初始化
        if (isVisibleToUser && isViewInitiated) {
            // With isLazyLoad true, the first call made while visible and view-ready fetches and
            // sets isDataInitiated, and later calls skip until setIsDataInitiated(false). With the
            // default false, every such call fetches again, for example each time the page becomes
            // visible. The method returns true only when fetchData actually ran.
            if (!isDataInitiated || !isLazyLoad) {
                fetchData();
                isDataInitiated = true;
                isReady = true;
            }
        }

        return isReady;
    }

    /**
     * Takes effect at the next prepareFetchData call, so it must be set before onActivityCreated
     * to govern the first load.
     */
    protected void setLazyLoad(boolean lazyLoad) {
        this.isLazyLoad = lazyLoad;
    }


    /**
     * 懒加载数据
     */
    public abstract void fetchData();

    @Override
    public void onDestroy() {
        // The presenter is released before the fragment's own teardown so it stops holding the
        // view.
        if (presenter != null) {
            presenter.onDestory();
        }
        super.onDestroy();
        // Leak watching runs only in dev builds, after super.onDestroy, so the fragment is watched
        // once it is fully destroyed.
        if (MicroShareApplication.getApplication().isDev()) {
            RefWatcher refWatcher = MicroShareApplication.getApplication().getRefWatcher();
            refWatcher.watch(this);
        }
    }

    /**
     * 创建Presenter的方法
     */
    protected abstract T createPresenter();

    /**
     * The parameter is the inflated root view, not an activity. If lyHeader exists it must also
     * contain R.id.lyBack, because the listener is set without a null check. Clicking back
     * finishes the host activity unless setBackListener replaces it.
     */
    protected void initHeader(View activity) {
        lyHeader = (View) activity.findViewById(R.id.lyHeader);
        if (lyHeader != null) {
            lyBack = (View) lyHeader.findViewById(R.id.lyBack);
            lyBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
            tvTitle = (TextView) lyHeader.findViewById(R.id.tvHeaderTitle);
            tvTips = (TextView) lyHeader.findViewById(R.id.tvTips);
            tvOperator = (TextView) lyHeader.findViewById(R.id.tvOperator);
            ivOperator = (ImageView) lyHeader.findViewById(R.id.ivOperator);
            // Set last, so hasHead is true only after the header views have been looked up.
            hasHead = true;
        }
    }

    /**
     * Replaces the default finish-on-back handler from initHeader; this call has no effect before
     * onCreateView has run initHeader.
     */
    protected void setBackListener(View.OnClickListener listener) {
        Log.e(TAG, "***** setBackListener hasHead:" + hasHead + "*****");
        if (hasHead) {
            lyBack.setOnClickListener(listener);
        }
    }

    protected void showBack(boolean isShow) {
        if (hasHead) {
            lyBack.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    protected void setHeadTitle(String title) {
        // Null or empty text is ignored and the previous title stays, so this cannot clear the
        // title; setTipsText and setOperatorText behave the same way.
        if (hasHead && !TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
    }

    protected void setHeadTitleColor(int color) {
        if (hasHead) {
            tvTitle.setTextColor(color);
        }
    }

    protected void setTipsText(String text) {
        if (hasHead && !TextUtils.isEmpty(text)) {
            tvTips.setText(text);
        }
    }

    protected void setTipsTextColor(int color) {
        if (hasHead) {
            tvTips.setTextColor(color);
        }
    }

    protected void showTips(boolean isShow) {
        if (hasHead) {
            tvTips.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    protected void setOperatorText(String text) {
        if (hasHead && !TextUtils.isEmpty(text)) {
            tvOperator.setText(text);
        }
    }

    protected void setTvOperatorTextColor(int color) {
        if (hasHead) {
            tvOperator.setTextColor(color);
        }
    }

    protected void showOperatorText(boolean isShow) {
        if (hasHead) {
            tvOperator.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    protected void setOperatorOnClickListener(View.OnClickListener listener) {
        Log.e(TAG, "setOperatorOnClickListener,  hasHead: " + hasHead);
        if (hasHead) {
            tvOperator.setOnClickListener(listener);
        }
    }

    protected void setOperatorImage(int resourceId) {
        if (hasHead) {
            ivOperator.setImageResource(resourceId);
        }
    }

    protected void showOperatorImage(boolean isShow) {
        if (hasHead) {
            ivOperator.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    protected void setOperatorImageOnClickListener(View.OnClickListener listener) {
        if (hasHead) {
            ivOperator.setOnClickListener(listener);
        }
    }

    protected void setHeadBackgroudColor(int color) {
        if (hasHead) {
            lyHeader.setBackgroundColor(color);
        }
    }

    /**
     * Empty hook for the View.OnClickListener interface; subclasses may override it to handle
     * their own views.
     */
    @Override
    public void onClick(View view) {

    }

    @Override
    public void showMsgDialog(String title, String content) {
        // Dialogs are drawn by the host activity; every overload here forwards its arguments
        // unchanged and silently drops the call when no activity is attached.
        if (activity != null) {
            activity.showMsgDialog(title, content);
        }
    }

    @Override
    public void showMsgDialog(String title, String content, String positiveStr, DialogInterface.OnClickListener sureEvent) {
        if (activity != null) {
            activity.showMsgDialog(title, content, positiveStr, sureEvent);
        }
    }

    @Override
    public void showMsgDialog(String title, String content, String positiveStr, String negativeStr, DialogInterface.OnClickListener sureEvent, DialogInterface.OnClickListener cancelEvent) {
        if (activity != null) {
            activity.showMsgDialog(title, content, positiveStr, negativeStr, sureEvent, cancelEvent);
        }
    }


    @Override
    public void showMsgDialog(String title, String content, String positiveStr, String negativeStr, DialogInterface.OnClickListener sureEvent, DialogInterface.OnClickListener cancelEvent, DialogInterface.OnDismissListener onDismissListener) {
        if (activity != null) {
            activity.showMsgDialog(title, content, positiveStr, negativeStr, sureEvent, cancelEvent, onDismissListener);
        }
    }

    @Override
    public void showLoading(String tip) {
        if (activity != null) {
            activity.showLoading(tip);
        }
    }

    @Override
    public void showLoading(String tip, boolean cancel, boolean cancelOutside) {
        if (activity != null) {
            activity.showLoading(tip, cancel, cancelOutside);
        }
    }

    @Override
    public void hideLoading() {
        if (activity != null) {
            activity.hideLoading();
        }
    }

    @Override
    public void showToast(String message) {
        if (activity != null) {
            activity.showToast(message);
        }
    }

    @Override
    public void showToast(String message, int duration) {
        if (activity != null) {
            activity.showToast(message, duration);
        }
    }

    @Override
    public void showToast(int msgResId) {
        if (activity != null) {
            activity.showToast(msgResId);
        }
    }

    /**
     * No-op: snackbars requested through the base view show nothing unless a subclass overrides
     * this.
     */
    @Override
    public void showSnackbar(View baseView, String tip) {

    }

    @Override
    public void showToast(int msgResId, int duration) {
        if (activity != null) {
            activity.showToast(msgResId, duration);
        }
    }

    @Override
    public void networkChanged(int networkType) {
        if (activity != null) {
            activity.networkChanged(networkType);
        }
    }

    /**
     * Resetting this to false lets a lazy-loaded fragment fetch again on its next visible
     * prepareFetchData call.
     */
    public void setIsDataInitiated(boolean isDataInitiated) {
        this.isDataInitiated = isDataInitiated;
    }

    public void notify(Intent intent) {

    }

    @Override
    public void onNoNetwork(final String errorMessage) {

        // Without an activity there is no UI thread to post to, so the error is dropped.
        if (activity == null) return;

        // Posting to the UI thread lets presenters report errors from background threads;
        // finishing is checked inside the runnable because the activity may start finishing before
        // it runs.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                if (singleToast != null && activity != null && !activity.isFinishing()) {
                    singleToast.setText(errorMessage);
                    singleToast.show();
                }
            }
        });
    }

    @Override
    public void onNetworkTimeout(final String errorMessage) {

        // Same handling as onNoNetwork: hide loading and show the message on the single reused
        // toast.
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                if (singleToast != null && activity != null && !activity.isFinishing()) {
                    singleToast.setText(errorMessage);
                    singleToast.show();
                }
            }
        });
    }
}
