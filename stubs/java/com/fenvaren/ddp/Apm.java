/* Stand-in for the native audio processing module (echo cancelling, noise suppression, gain control,
 * voice detection; a native library, not available): no native module is loaded, so apmEnabled() answers
 * false, the settings are ignored and processing passes the audio through unchanged. */
package com.fenvaren.ddp;

import android.content.Context;

public class Apm {

    public enum AECM_RoutingMode { QuietEarpieceOrHeadset, Earpiece, LoudEarpiece, Speakerphone, LoudSpeakerphone }

    public enum NS_Level { Low, Moderate, High, VeryHigh }

    public enum AGC_Mode { AdaptiveAnalog, AdaptiveDigital, FixedDigital }

    public enum VAD_Likelihood { VeryLowLikelihood, LowLikelihood, ModerateLikelihood, HighLikelihood }

    private boolean closed;

    public Apm(Context context, boolean aecExtendedFilter, boolean speechIntelligibilityEnhance, boolean delayAgnostic,
               boolean beamforming, boolean nextGenerationAec, boolean experimentalNs, boolean experimentalAgc) {
    }

    /** Whether the native module is loaded and processes audio; it is not. */
    public boolean apmEnabled() {
        return false;
    }

    public void HighPassFilter(boolean enable) {
    }

    public void AECMSetSuppressionLevel(AECM_RoutingMode mode) {
    }

    public void AECM(boolean enable) {
    }

    public void NSSetLevel(NS_Level level) {
    }

    public void NS(boolean enable) {
    }

    public void AGCSetAnalogLevelLimits(int minimum, int maximum) {
    }

    public void AGCSetMode(AGC_Mode mode) {
    }

    public void AGCSetTargetLevelDbfs(int level) {
    }

    public void AGCSetcompressionGainDb(int gain) {
    }

    public void AGCEnableLimiter(boolean enable) {
    }

    public void AGC(boolean enable) {
    }

    public void VADSetLikeHood(VAD_Likelihood likelihood) {
    }

    public void VAD(boolean enable) {
    }

    /** Far-end audio (what the speaker plays), a 10 ms frame from offset; left as it is. Returns 0. */
    public int ProcessRenderStream(short[] farEnd, int offset) {
        return closed ? -1 : 0;
    }

    /** Near-end audio (what the microphone heard), a 10 ms frame from offset; left as it is. Returns 0. */
    public int ProcessCaptureStream(short[] nearEnd, int offset) {
        return closed ? -1 : 0;
    }

    public void close() {
        closed = true;
    }
}
