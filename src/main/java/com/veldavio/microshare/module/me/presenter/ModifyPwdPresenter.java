/*
 * Runs a password change off the calling thread. A TaskManager background task calls
 * ModifyPwdService, wraps any JSONException in IOException and passes the CommonResult to a UI
 * task. The UI task calls afterModifyPwd on the attached view when one is set.
 */
package com.veldavio.microshare.module.me.presenter;

import com.veldavio.common.exception.NoNetworkException;
import com.veldavio.microshare.base.entity.CommonResult;
import com.veldavio.microshare.base.http.TaskManager;
import com.veldavio.microshare.base.presenter.BasePresenter;
import com.veldavio.microshare.module.me.model.ModifyPwdService;
import com.veldavio.microshare.module.me.view.inter.IModifyPwdView;

import java.io.IOException;

import org.json.JSONException;

/**
 * 功能：修改密码Presenter <br>
 */
public class ModifyPwdPresenter extends BasePresenter<IModifyPwdView> {

    /**
     * A single stateless service instance is shared by every postModifyPwd call made on this
     * presenter.
     */
    private ModifyPwdService service;

    public ModifyPwdPresenter(IModifyPwdView view) {
        super();
        // The view must be attached before postModifyPwd is used, because the UI task reads it
        // when reporting.
        this.attach(view);
        service = new ModifyPwdService();
    }

    public void postModifyPwd(final String oldPwd, final String newPwd, final String accessToken) {
        TaskManager.Task task1 = new TaskManager.BackgroundTask() {
            @Override
            public Object doWork(Object data) throws IOException, NoNetworkException {
                CommonResult commonResult = null;
                try {
                    // Plain-text passwords are handed over here; the service hashes them before
                    // sending.
                    commonResult = service.postModifyPwd(oldPwd, newPwd,accessToken);
                } catch (JSONException e) {
                    // Parse failures become IOException so they take the same path as network
                    // errors.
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
                    // On success the error code is left at its default; on failure it carries the
                    // server's "errorCode".
                    view.afterModifyPwd(commonResult.isSuccess(), commonResult.getErrorCode());
                }
                return null;
            }
        };
        // The service call is chained ahead of the view update, so the view runs only after it,
        // and nothing happens until start.
        new TaskManager().next(task1).next(next).start();
    }
}
