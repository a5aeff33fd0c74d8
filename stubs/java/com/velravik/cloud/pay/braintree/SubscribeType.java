/* Stand-in for the cloud purchase SDK's subscription states (outside code, not available), numbered as the
 * platform's cycle state of a cloud service. */
package com.velravik.cloud.pay.braintree;

public enum SubscribeType {
    NO_SUBSCRIBE(0), ACTIVE(1), PENDING(2), PAST_DUE(3), CANCELED(4), EXPIRED(5);

    private final int num;

    SubscribeType(int num) {
        this.num = num;
    }

    /** the state of a cycle-state number; an unknown number is no subscription */
    public static SubscribeType type(int num) {
        for (SubscribeType t : values()) {
            if (t.num == num) {
                return t;
            }
        }
        return NO_SUBSCRIBE;
    }
}
