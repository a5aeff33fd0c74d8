/* Stand-in for the cloud SDK's service (outside code, not available): the free cloud trial is billing, which
 * is not served, so the trial is never available (state 1; 0 would mean available). */
package com.velravik.sdk.cloud.v5;

import java.util.concurrent.Callable;

import rx.Observable;
import stub.platform.PlatformSupport;

public class CloudService {

    private static final int FREE_SERVICE_UNAVAILABLE = 1;

    private static final CloudService INSTANCE = new CloudService();

    public static CloudService getInstance() {
        return INSTANCE;
    }

    public Observable<GetFreeServiceStateResult> getFreeServiceState(int requestId) {
        return PlatformSupport.call(new Callable<GetFreeServiceStateResult>() {
            @Override
            public GetFreeServiceStateResult call() {
                PlatformSupport.me();
                return new GetFreeServiceStateResult(FREE_SERVICE_UNAVAILABLE);
            }
        });
    }
}
