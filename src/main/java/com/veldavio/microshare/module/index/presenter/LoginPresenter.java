/*
 * Sends account and password logins, and third-party logins, through LoginService in a background
 * step, then reports the outcome to the attached ILoginView. Both methods build the same two-step
 * chain. The background step returns the service's CommonResult. The UI step calls afterLogin with
 * the success flag and the result data, so the view handles both login kinds through one callback.
 * The service is created once in the constructor and reused by every request.
 */
package com.veldavio.microshare.module.index.presenter;

import com.veldavio.common.exception.NoNetworkException;
import com.veldavio.microshare.base.entity.CommonResult;
import com.veldavio.microshare.base.http.TaskManager;
import com.veldavio.microshare.base.presenter.BasePresenter;
import com.veldavio.microshare.module.index.model.LoginService;
import com.veldavio.microshare.module.index.view.inter.ILoginView;

import java.io.IOException;

import org.json.JSONException;

public class LoginPresenter extends BasePresenter<ILoginView> {

    private LoginService service;

    /**
     * The view is attached first so the UI steps can reach it through the inherited view field.
     */
    public LoginPresenter(ILoginView view) {
        attach(view);
        service = new LoginService();
    }

    public void postLoginParams(final String account, final String password) {

        TaskManager.BackgroundTask task = new TaskManager.BackgroundTask() {
            @Override
            public Object doWork(Object o) throws IOException, NoNetworkException {
                CommonResult result = null;
                try {
                    result = service.postLoginParams(account, password);
                } catch (JSONException e) {
                    // JSONException is not among the checked exceptions doWork declares, so it is
                    // rethrown wrapped in an IOException; I/O and no-network errors pass through
                    // as they are.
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

                // Skipped when no view is attached; otherwise the view gets the result data rather
                // than an error code.
                if (view != null) {
                    view.afterLogin(result.isSuccess(), result.getResultData());
                }
                return null;
            }
        };

        new TaskManager().next(task).next(updateUi).start();
    }

    public void postThirtyPartyLoginParams(final String userId, final String nickName, final String avatar, final String type) {

        TaskManager.BackgroundTask task = new TaskManager.BackgroundTask() {
            @Override
            public Object doWork(Object o) throws IOException, NoNetworkException {
                CommonResult result = null;
                try {
                    // The user id, nickname, avatar and type are forwarded unchanged, with no
                    // checks made on them here.
                    result = service.postThirtyPartyLoginParams(userId, nickName, avatar, type);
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
                    // Uses the same afterLogin callback as the password login, so the view handles
                    // both login kinds in one place.
                    view.afterLogin(result.isSuccess(), result.getResultData());
                }
                return null;
            }
        };

        new TaskManager().next(task).next(updateUi).start();
    }
}
