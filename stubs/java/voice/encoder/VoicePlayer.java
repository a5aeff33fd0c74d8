/* Stand-in for the sound-pairing player library (outside native code, not available): "plays" the encoded
 * Wi-Fi settings, which every simulated camera waiting in pairing mode hears (stub.camera). */
package voice.encoder;

import stub.camera.SimCameras;

public class VoicePlayer {
    private int[] freqs;
    private volatile Thread playing;

    public void setFreqs(int[] freqs) {
        this.freqs = freqs.clone();
    }

    /** Plays the payload playCount times with interval ms of silence after each, without blocking. */
    public void play(final byte[] data, final int playCount, final int interval) {
        if (freqs == null || freqs.length == 0) {
            return;
        }
        stop();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < playCount && playing == Thread.currentThread(); i++) {
                    SimCameras.broadcastSound(data);
                    try {
                        Thread.sleep(interval);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "voice-player");
        t.setDaemon(true);
        playing = t;
        t.start();
    }

    public void stop() {
        Thread t = playing;
        playing = null;
        if (t != null) {
            t.interrupt();
        }
    }
}
