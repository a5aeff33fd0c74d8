/*
 * Runs forgot-password requests away from the caller and reports each outcome to the attached
 * IForgetPwdView. Each public method builds two steps and chains them on a new TaskManager. The
 * background step calls ForgetPwdService and returns its CommonResult. The UI step passes the
 * success flag and error code to the view. The only shared state is the service made in the
 * constructor and the view attached through BasePresenter.
 */
package com.veldavio.microshare.module.index.presenter;

import com.veldavio.common.exception.NoNetworkException;
import com.veldavio.microshare.base.entity.CommonResult;
import com.veldavio.microshare.base.http.TaskManager;
import com.veldavio.microshare.base.presenter.BasePresenter;
import com.veldavio.microshare.module.index.model.ForgetPwdService;
import com.veldavio.microshare.module.index.view.inter.IForgetPwdView;

import java.io.IOException;

import org.json.JSONException;

public class ForgetPwdPresenter extends BasePresenter<IForgetPwdView> {

    private ForgetPwdService service;

    /**
     * Attaches the view before any request can start, so every UI step below has a view to report
     * to.
     */
    public ForgetPwdPresenter(IForgetPwdView view) {
        attach(view);
        service = new ForgetPwdService();
    }

    public void postResetPwdParams(final String account, final String password, final String validateCode) {

        TaskManager.BackgroundTask task = new TaskManager.BackgroundTask() {
            @Override
            public Object doWork(Object o) throws IOException, NoNetworkException {
                CommonResult result = null;

                try {
                    result = service.postResetPwdParams(account, password, validateCode);
                } catch (JSONException e) {
                    // doWork declares only IOException and NoNetworkException, so a JSON parse
                    // failure from the service is wrapped as an IOException to leave the method.
                    throw new IOException(e);
                } catch (IOException | NoNetworkException e) {
                    throw e;
                }

                return result;
            }
        };

        TaskManager.UITask updateUi = new TaskManager.UITask<CommonResult>() {
            @Override
            public Object doWork(CommonResult result) {

                // The view is null when none is attached; the result is then dropped.
                if (view != null) {
                    view.afterResetPwd(result.isSuccess(), result.getErrorCode());
                }
                return null;
            }
        };

        // The request step is chained before the view update, so the update gets the request's
        // result.
        new TaskManager().next(task).next(updateUi).start();
    }

    public void postGetValidateCode(final String account, final boolean isPhone, final String type) {

        TaskManager.BackgroundTask task = new TaskManager.BackgroundTask() {
            @Override
            public Object doWork(Object o) throws IOException, NoNetworkException {
                CommonResult result = null;

                try {
                    result = service.getValidateCode(account, isPhone, type);
                } catch (JSONException e) {
                    throw new IOException(e);
                } catch (IOException | NoNetworkException e) {
                    throw e;
                }

                return result;
            }
        };

        TaskManager.UITask updateUi = new TaskManager.UITask<CommonResult>() {
            @Override
            public Object doWork(CommonResult result) {

                if (view != null) {
                    // Reports through afterGetValidateCode rather than afterResetPwd, with the
                    // same success flag and error code pair.
                    view.afterGetValidateCode(result.isSuccess(), result.getErrorCode());
                }
                return null;
            }
        };

        new TaskManager().next(task).next(updateUi).start();
    }
}
