/*
 * Wraps the message service's push-list request so that the presenter asks for one page of a
 * device's alarm messages with only a start and a limit.
 */
package com.velravik.video.message.model;

import com.velravik.sdk.platform.result.message.v4.GetPushMsgListResult;
import com.velravik.sdk.platform.service.MessageService;

import rx.Observable;

public class WarningMessageManager {

    private WarningMessageManager() {
    }

    /**
     * Returns a new object on every call, so no instance or state is shared between callers.
     */
    public static WarningMessageManager getInstance() {
        return new WarningMessageManager();
    }

    public Observable<GetPushMsgListResult> getMessageListFromApi(int requestId, String deviceId, long start, int limit) {
        // The third and fourth arguments are always 0 and 0L; only requestId, deviceId, start and
        // limit vary per call.
        return MessageService.getService().getPushMsgListV4(requestId, deviceId, 0, 0L, start, limit);
    }

}
