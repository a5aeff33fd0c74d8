/*
 * Loads a device's alarm messages one page at a time and deletes single alarm messages, reporting
 * each outcome to an attached IAlarmMsgView. Each public method builds a background step that
 * calls AlarmMsgService and a UI step that calls the view. It queues both in that order on a new
 * TaskManager and starts it. The list load also tells the view whether the request worked, through
 * the requestSuccess field that the background step writes and the UI step reads.
 */
package com.veldavio.microshare.module.device.presenter;

import com.veldavio.common.exception.NoNetworkException;
import com.veldavio.microshare.base.entity.CommonResult;
import com.veldavio.microshare.base.http.TaskManager;
import com.veldavio.microshare.base.presenter.BasePresenter;
import com.veldavio.microshare.module.device.model.AlarmMsgService;
import com.veldavio.microshare.module.device.model.entity.AlarmMsg;
import com.veldavio.microshare.module.device.view.inter.IAlarmMsgView;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public class AlarmMsgPresenter extends BasePresenter<IAlarmMsgView> {
    private AlarmMsgService service;
    /**
     * Shared by both steps of a load. It becomes false after a parse or network failure, and is
     * set back to true before each request and after the view is told, so one failed load does not
     * mark the next as failed.
     */
    private boolean requestSuccess = true;

    public AlarmMsgPresenter(IAlarmMsgView view) {
        attach(view);
        service = new AlarmMsgService();
    }

    /**
     * 获取报警消息列表
     */
    public void loadAlarmMsgList(final String deviceId, final int pageNo, final String accessToken) {
        TaskManager.Task loadEquList = new TaskManager.BackgroundTask() {
            @Override
            public Object doWork(Object data) throws IOException, NoNetworkException {
                List<AlarmMsg> alarmMsgList = null;
                requestSuccess = true;
                try {
                    alarmMsgList = service.loadAlarmMsgList(deviceId, pageNo, accessToken);
                } catch (JSONException e) {
                    requestSuccess = false;
                } catch (IOException | NoNetworkException e) {
                    requestSuccess = false;
                    throw e;
                }
                return alarmMsgList;
            }
        };
        TaskManager.UITask<List<AlarmMsg>> updateUi = new TaskManager.UITask<List<AlarmMsg>>() {
            @Override
            public Object doWork(List<AlarmMsg> result) {
                if (view != null) {
                    view.loadAlarmMsgList(result, requestSuccess);
                    requestSuccess = true;
                }
                return null;
            }
        };
        // The background step returns a List<AlarmMsg> or null, which is the type updateUi takes
        // as its result.
        new TaskManager().next(loadEquList).next(updateUi).start();
    }

    /**
     * 删除报警消息
     */
    public void postDeleteAlarmMsg(final String alarmId, final String accessToken) {
        TaskManager.Task task = new TaskManager.BackgroundTask() {
            @Override
            public Object doWork(Object data) throws IOException, NoNetworkException {
                CommonResult result = null;
                try {
                    result = service.postAlarmMsg(alarmId, accessToken);
                } catch (JSONException e) {
                    // Wrapping the parse error in IOException keeps doWork within its declared
                    // exceptions, so a bad delete response is thrown just as a network error is.
                    throw new IOException(e);
                } catch (IOException | NoNetworkException e) {
                    throw e;
                }
                return result;
            }
        };
        TaskManager.UITask<CommonResult> updateUi = new TaskManager.UITask<CommonResult>() {
            @Override
            public Object doWork(CommonResult result) {
                if (view != null) {
                    view.afterDeleteAlarmMsg(result.isSuccess(), result.getErrorCode());
                }
                return null;
            }
        };
        new TaskManager().next(task).next(updateUi).start();
    }
}
