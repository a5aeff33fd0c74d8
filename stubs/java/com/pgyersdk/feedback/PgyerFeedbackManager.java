/* Stand-in for the Pgyer feedback SDK (outside code, not available): the feedback is logged. */
package com.pgyersdk.feedback;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class PgyerFeedbackManager {
    public enum TYPE { DIALOG_TYPE, ACTIVITY_TYPE }

    private final Map<String, String> params;

    private PgyerFeedbackManager(Map<String, String> params) {
        this.params = params;
    }

    public void invoke() {
        Log.i("PgyerFeedback", "feedback " + params);
    }

    public static class PgyerFeedbackBuilder {
        private final Map<String, String> params = new LinkedHashMap<>();

        /**
         * Ignored in this stub: the Pgyer SDK uses shake, title colour and display type for its
         * feedback screen.
         */
        public PgyerFeedbackBuilder setShakeInvoke(boolean shake) {
            return this;
        }

        public PgyerFeedbackBuilder setColorTitleBg(String color) {
            return this;
        }

        public PgyerFeedbackBuilder setDisplayType(TYPE type) {
            return this;
        }

        public PgyerFeedbackBuilder setMoreParam(String key, String value) {
            params.put(key, value);
            return this;
        }

        public PgyerFeedbackManager builder() {
            return new PgyerFeedbackManager(params);
        }
    }
}
