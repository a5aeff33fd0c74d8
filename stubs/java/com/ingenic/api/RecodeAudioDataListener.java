/* Stand-in for the Ingenic audio library (native, not available): hook on recorded audio. */
package com.ingenic.api;

public interface RecodeAudioDataListener {
    int onRecodeAudioData(byte[] audioSrcData, int audioSrcDataSize, byte[] audioResultData);
}
