/* Stand-in for the cloud SDK's result class (outside code, not available): state of the free cloud service; 0 = still available. */
package com.velravik.sdk.cloud.v5;

public class GetFreeServiceStateResult {

    private final int state;

    public GetFreeServiceStateResult(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
