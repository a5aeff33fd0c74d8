/*
 * Sends the phone's details to the server and checks for a newer app version, reporting each
 * outcome to an attached ICommonView. Each method pairs a background step that calls CommonService
 * with a UI step that calls the view, queued in that order on a new TaskManager and started at
 * once. IOException and NoNetworkException are rethrown from the background step, while a JSON
 * parse failure is dropped and leaves the result null.
 */
package com.veldavio.microshare.module.device.presenter;

import com.veldavio.common.entity.AppVersionInfo;
import com.veldavio.common.exception.NoNetworkException;
import com.veldavio.microshare.base.entity.CommonResult;
import com.veldavio.microshare.base.http.TaskManager;
import com.veldavio.microshare.base.presenter.BasePresenter;
import com.veldavio.microshare.module.device.model.CommonService;
import com.veldavio.microshare.module.device.view.inter.ICommonView;

import java.io.IOException;

import org.json.JSONException;

public class CommonPresenter extends BasePresenter<ICommonView> {
    private CommonService service;

    public CommonPresenter(ICommonView view) {
        attach(view);
        service = new CommonService();
    }

    /**
     * 上传手机信息
     */
    public void uploadPhoneInfo(final String phoneType, final String imei, final String pushToken,
                                final String osVersion, final String lanuage, final String clientType,
                                final String accessToken) {
        TaskManager.Task task = new TaskManager.BackgroundTask() {
            @Override
            public Object doWork(Object data) throws IOException, NoNetworkException {
                // Starts as null, so a dropped JSONException leaves null to return.
                CommonResult result = null;
                try {
                    result = service.uploadPhoneInfo(phoneType, imei, pushToken, osVersion, lanuage, clientType, accessToken);
                } catch (JSONException e) {
                } catch (IOException | NoNetworkException e) {
                    throw e;
                }
                return result;
            }
        };
        TaskManager.UITask<CommonResult> updateUi = new TaskManager.UITask<CommonResult>() {
            @Override
            public Object doWork(CommonResult result) {
                // Because of the result != null test, an upload whose response could not be parsed
                // is never reported to the view, not even as a failure.
                if (view != null && result != null) {
                    view.afterUploadPhoneInfo(result.isSuccess(), result.getErrorCode());
                }
                return null;
            }
        };
        new TaskManager().next(task).next(updateUi).start();
    }

    /**
     * 检查app版本
     */
    public void checkAppVersion(final String packageName, final String versionCode, final String osType,
                                final String accessToken) {
        TaskManager.Task task = new TaskManager.BackgroundTask() {
            @Override
            public Object doWork(Object data) throws IOException, NoNetworkException {
                // Stays null when the response cannot be parsed, and that null is passed on to the
                // UI step.
                AppVersionInfo result = null;
                try {
                    result = service.checkAppVersion(packageName, versionCode, osType, accessToken);
                } catch (JSONException e) {
                } catch (IOException | NoNetworkException e) {
                    throw e;
                }
                return result;
            }
        };
        TaskManager.UITask<AppVersionInfo> updateUi = new TaskManager.UITask<AppVersionInfo>() {
            @Override
            public Object doWork(AppVersionInfo result) {
                // Unlike the upload, there is no null test on result here: afterCheckAppVersion is
                // called with null when the version response could not be parsed, so the view must
                // accept null.
                if (view != null) {
                    view.afterCheckAppVersion(result);
                }
                return null;
            }
        };
        new TaskManager().next(task).next(updateUi).start();
    }
}
