/*
 * Turns each MeService request into a two-step TaskManager chain. The background task calls the
 * blocking service method. Its return value becomes the argument of the UI task, which forwards it
 * to the attached IMeView callback when a view is set. Three methods wrap JSONException in
 * IOException so that parse errors leave through the same path as network errors. postCheckVersion
 * swallows that exception instead, so its view callback then gets null.
 */
package com.veldavio.microshare.module.me.presenter;

import com.veldavio.common.entity.AppVersionInfo;
import com.veldavio.common.exception.NoNetworkException;
import com.veldavio.microshare.base.entity.CommonResult;
import com.veldavio.microshare.base.http.TaskManager;
import com.veldavio.microshare.base.presenter.BasePresenter;
import com.veldavio.microshare.module.index.model.entity.UserProfile;
import com.veldavio.microshare.module.me.model.MeService;
import com.veldavio.microshare.module.me.view.inter.IMeView;

import java.io.IOException;

import org.json.JSONException;

/**
 * 功能：我的Presenter <br>
 */
public class MePresenter extends BasePresenter<IMeView> {

    /**
     * Created once in the constructor and reused by every request. MeService holds no state, so
     * overlapping requests do not interfere.
     */
    private MeService service;

    public MePresenter(IMeView view) {
        super();
        // attach must run before any request, since every UI task reads the view it sets.
        this.attach(view);
        service = new MeService();
    }

    /**
     * 获取最新app版本信息
     *
     * @param accessToken
     */
    public void postCheckVersion(final String packageName, final String versionCode, final String osType, final String accessToken) {
        // doWork's input is unused; the request arguments come from the captured final parameters.
        TaskManager.Task task1 = new TaskManager.BackgroundTask() {
            @Override
            public Object doWork(Object data) throws IOException, NoNetworkException {
                AppVersionInfo appVersionInfo = null;
                try {
                    // A JSONException from parsing is caught with no action, so appVersionInfo
                    // stays null and afterCheckVersion receives null.
                    appVersionInfo = service.postCheckVersion(packageName, versionCode, osType, accessToken);
                } catch (JSONException e) {
                } catch (IOException | NoNetworkException e) {
                    // Network failures are rethrown unchanged so TaskManager sees the original
                    // IOException or NoNetworkException.
                    throw e;
                }
                return appVersionInfo;
            }
        };

        // The type argument matches what the background task returns, so the AppVersionInfo
        // produced there arrives here as the parameter.
        TaskManager.UITask<AppVersionInfo> next = new TaskManager.UITask<AppVersionInfo>() {
            @Override
            public Object doWork(AppVersionInfo appVersionInfo) {
                // The view may be null when the result arrives, so the callback is skipped in that
                // case.
                if (view != null) {
                    view.afterCheckVersion(appVersionInfo);
                }
                return null;
            }
        };
        // Tasks run in the order they are chained, and nothing runs until start is called.
        new TaskManager().next(task1).next(next).start();
    }

    public void postSetPushStatus(final int pushStatus, final String accessToken) {
        TaskManager.Task task1 = new TaskManager.BackgroundTask() {
            @Override
            public Object doWork(Object data) throws IOException, NoNetworkException {
                CommonResult commonResult = null;
                try {
                    commonResult = service.postSetPushStatus(pushStatus, accessToken);
                } catch (JSONException e) {
                    // Wrapping keeps doWork within its declared throws clause while keeping the
                    // parse error as the cause.
                    throw new IOException(e);
                } catch (IOException | NoNetworkException e) {
                    throw e;
                }
                return commonResult;
            }
        };

        TaskManager.UITask<CommonResult> next = new TaskManager.UITask<CommonResult>() {
            @Override
            public Object doWork(CommonResult commonResult) {
                if (view != null) {
                    // The error code is the default unless the server reported failure, in which
                    // case it holds the server's "errorCode" string.
                    view.afterSetPushStatus(commonResult.isSuccess(), commonResult.getErrorCode());
                }
                return null;
            }
        };
        new TaskManager().next(task1).next(next).start();
    }

    /**
     * 查询用户信息
     */
    public void queryUserProfile(final String accessToken) {
        TaskManager.Task task1 = new TaskManager.BackgroundTask() {
            @Override
            public Object doWork(Object data) throws IOException, NoNetworkException {
                UserProfile userProfile = null;
                try {
                    userProfile = service.queryUserProfile(accessToken);
                } catch (JSONException e) {
                    // Unlike the version check, a bad profile reply is turned into an IOException
                    // rather than a null result.
                    throw new IOException(e);
                } catch (IOException | NoNetworkException e) {
                    throw e;
                }
                return userProfile;
            }
        };

        TaskManager.UITask<UserProfile> next = new TaskManager.UITask<UserProfile>() {
            @Override
            public Object doWork(UserProfile userProfile) {
                if (view != null) {
                    // Receives the UserProfile deserialized from "resultData" in the background
                    // step.
                    view.afterQueryUserProfile(userProfile);
                }
                return null;
            }
        };
        new TaskManager().next(task1).next(next).start();
    }

    /**
     * 退出登录
     */
    public void postLogout(final String accessToken) {
        TaskManager.Task task1 = new TaskManager.BackgroundTask() {
            @Override
            public Object doWork(Object data) throws IOException, NoNetworkException {
                CommonResult commonResult = null;
                try {
                    // Logout uses the same token that the other requests send; this call itself
                    // does not clear any stored token.
                    commonResult = service.postLogout(accessToken);
                } catch (JSONException e) {
                    throw new IOException(e);
                } catch (IOException | NoNetworkException e) {
                    throw e;
                }
                return commonResult;
            }
        };

        TaskManager.UITask<CommonResult> next = new TaskManager.UITask<CommonResult>() {
            @Override
            public Object doWork(CommonResult commonResult) {
                if (view != null) {
                    // Reports the logout outcome as a success flag plus the server error code,
                    // which is read only on failure.
                    view.afterLogout(commonResult.isSuccess(), commonResult.getErrorCode());
                }
                return null;
            }
        };
        new TaskManager().next(task1).next(next).start();
    }
}
