/* Stand-in for the native audio processing module (echo cancelling, noise suppression, gain control,
 * voice detection; a native library, not available): no native module is loaded, so apmEnabled() answers
 * false and processing passes the audio through unchanged. The settings are kept. */
package com.fenvaren.ddp;

import android.content.Context;

public class Apm {

    public enum AECM_RoutingMode { QuietEarpieceOrHeadset, Earpiece, LoudEarpiece, Speakerphone, LoudSpeakerphone }

    public enum NS_Level { Low, Moderate, High, VeryHigh }

    public enum AGC_Mode { AdaptiveAnalog, AdaptiveDigital, FixedDigital }

    public enum VAD_Likelihood { VeryLowLikelihood, LowLikelihood, ModerateLikelihood, HighLikelihood }

    private final boolean[] options;
    private boolean highPassFilter;
    private AECM_RoutingMode aecmMode;
    private boolean aecm;
    private NS_Level nsLevel;
    private boolean ns;
    private int agcMinLevel;
    private int agcMaxLevel;
    private AGC_Mode agcMode;
    private int agcTargetLevelDbfs;
    private int agcCompressionGainDb;
    private boolean agcLimiter;
    private boolean agc;
    private VAD_Likelihood vadLikelihood;
    private boolean vad;
    private boolean closed;

    public Apm(Context context, boolean aecExtendedFilter, boolean speechIntelligibilityEnhance, boolean delayAgnostic,
               boolean beamforming, boolean nextGenerationAec, boolean experimentalNs, boolean experimentalAgc) {
        options = new boolean[]{aecExtendedFilter, speechIntelligibilityEnhance, delayAgnostic, beamforming,
                nextGenerationAec, experimentalNs, experimentalAgc};
    }

    /** Whether the native module is loaded and processes audio; it is not. */
    public boolean apmEnabled() {
        return false;
    }

    public void HighPassFilter(boolean enable) {
        highPassFilter = enable;
    }

    public void AECMSetSuppressionLevel(AECM_RoutingMode mode) {
        aecmMode = mode;
    }

    public void AECM(boolean enable) {
        aecm = enable;
    }

    public void NSSetLevel(NS_Level level) {
        nsLevel = level;
    }

    public void NS(boolean enable) {
        ns = enable;
    }

    public void AGCSetAnalogLevelLimits(int minimum, int maximum) {
        agcMinLevel = minimum;
        agcMaxLevel = maximum;
    }

    public void AGCSetMode(AGC_Mode mode) {
        agcMode = mode;
    }

    public void AGCSetTargetLevelDbfs(int level) {
        agcTargetLevelDbfs = level;
    }

    public void AGCSetcompressionGainDb(int gain) {
        agcCompressionGainDb = gain;
    }

    public void AGCEnableLimiter(boolean enable) {
        agcLimiter = enable;
    }

    public void AGC(boolean enable) {
        agc = enable;
    }

    public void VADSetLikeHood(VAD_Likelihood likelihood) {
        vadLikelihood = likelihood;
    }

    public void VAD(boolean enable) {
        vad = enable;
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
