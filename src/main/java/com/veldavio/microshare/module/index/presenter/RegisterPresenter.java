/*
 * Sends registration and verification-code requests through RegisterService in a background step
 * and passes the results to the attached IRegisterView. Here a JSONException is caught and not
 * rethrown, so the background step returns null. The UI step checks for null and then skips the
 * view callback, so that request ends with no call to the view. I/O and no-network errors are
 * rethrown unchanged.
 */
package com.veldavio.microshare.module.index.presenter;

import com.veldavio.common.exception.NoNetworkException;
import com.veldavio.microshare.base.entity.CommonResult;
import com.veldavio.microshare.base.http.TaskManager;
import com.veldavio.microshare.base.presenter.BasePresenter;
import com.veldavio.microshare.module.index.model.RegisterService;
import com.veldavio.microshare.module.index.view.inter.IRegisterView;

import java.io.IOException;

import org.json.JSONException;

public class RegisterPresenter extends BasePresenter<IRegisterView> {

    private RegisterService service;

    /**
     * Attaching the view first lets the UI steps reach it; the service is created once and shared
     * by both requests.
     */
    public RegisterPresenter(IRegisterView view) {
        attach(view);
        service = new RegisterService();
    }

    public void postRegisterParams(final String account, final String password, final String validatecode, final String registerType) {

        TaskManager.BackgroundTask task = new TaskManager.BackgroundTask() {
            @Override
            public Object doWork(Object o) throws IOException, NoNetworkException {
                CommonResult result = null;
                try {
                    // If parsing fails, the JSONException catch below leaves result as null, and
                    // that null is what the method returns.
                    result = service.postRegisterParams(account, password, validatecode, registerType);
                } catch (JSONException e) {
                } catch (IOException | NoNetworkException e) {
                    throw e;
                }

                return result;
            }
        };

        TaskManager.UITask updateUi = new TaskManager.UITask<CommonResult>() {
            @Override
            public Object doWork(CommonResult result) {

                // Both checks are needed: result is null whenever the JSON step failed, and view
                // is null when none is attached.
                if (view != null && result != null) {
                    view.afterRegister(result.isSuccess(), result.getResultData());
                }
                return null;
            }
        };

        new TaskManager().next(task).next(updateUi).start();
    }

    public void postGetValidateCode(final String account, final boolean isPhone) {

        TaskManager.BackgroundTask task = new TaskManager.BackgroundTask() {
            @Override
            public Object doWork(Object o) throws IOException, NoNetworkException {
                CommonResult result = null;

                try {
                    // Takes only the account and whether it is a phone number, with no type
                    // argument.
                    result = service.getValidateCode(account, isPhone);
                } catch (JSONException e) {
                } catch (IOException | NoNetworkException e) {
                    throw e;
                }

                return result;
            }
        };

        TaskManager.UITask updateUi = new TaskManager.UITask<CommonResult>() {
            @Override
            public Object doWork(CommonResult result) {

                // The view gets the success flag and error code either way; a null result means no
                // call at all.
                if (view != null && result != null) {
                    view.afterGetValidateCode(result.isSuccess(), result.getErrorCode());
                }
                return null;
            }
        };

        new TaskManager().next(task).next(updateUi).start();
    }
}
