/*
 * Wraps the Ingenic AudioPlayer singleton to play incoming audio and to capture talk-back audio.
 * Callers push AudioBuffer chunks into a FIFO list with addData, and a thread started by play
 * takes them in order and passes each to putPlayData. startTalk starts a second thread that polls
 * getFilterData every 20 ms and hands each non-null block to the SpeakListener. The flags
 * isPlaying and isSpeaking end those loops. destory clears both flags and releases the player.
 */
package com.veldavio.microshare.util.media;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.ingenic.api.Frequency;
import com.ingenic.api.InitLibrary;
import com.ingenic.api.RecodeAudioDataListener;
import com.elneren.tools.CommonUtil;
import com.veldavio.microshare.util.DBLog;

import java.util.LinkedList;
import java.util.List;

public class IngenicAudioPlayer {
	private static final String TAG = "IngenicAudioPlayer";

	private com.ingenic.api.AudioPlayer audioPlayer;
	private volatile boolean isPlaying = false;
	private Thread audioThread = null;
	private AudioTrack m_AudioTrack = null;
	private List<AudioBuffer> dataBuffer = new LinkedList<AudioBuffer>();
	private SpeakListener speakListener;
	private volatile boolean isSpeaking = false;
	private Thread speakThread = null;


	/**
	 * The library loader must be registered before init, which is why it comes first. quality 0
	 * selects 16 kHz and any other value selects 8 kHz. Both record callbacks return 0 and do
	 * nothing, and recording and sound are switched on and the player started at once.
	 */
	public IngenicAudioPlayer(Context context, SpeakListener speakListener, int quality){
		this.speakListener = speakListener;
        com.ingenic.api.AudioPlayer.getInstance().setLoadLibrary(new InitLibrary() {
            @Override
            public void loadLibrary() {
                System.loadLibrary("webrtc_android");
                System.loadLibrary("webrtc_jni");
            }
        });
		if (quality == 0){ // high quality
			audioPlayer = com.ingenic.api.AudioPlayer.getInstance().disableSystemAEC().init(context, new RecodeAudioDataListener() {
				@Override
				public int onRecodeAudioData(byte[] audioSrcData, int audioSrcDataSize, byte[] audioResultData) {
					return 0;
				}
			}, Frequency.PCM_16K, 640);
		} else {
			audioPlayer = com.ingenic.api.AudioPlayer.getInstance().disableSystemAEC().init(context, new RecodeAudioDataListener() {
				@Override
				public int onRecodeAudioData(byte[] audioSrcData, int audioSrcDataSize, byte[] audioResultData) {
					return 0;
				}
			}, Frequency.PCM_8K, 640);
		}

		audioPlayer.soundOn();
		audioPlayer.resumeAudioRecord();

	    audioPlayer.start(audioPlayer.isSoundOn(), audioPlayer.isAudioRecord());
	}

	public interface SpeakListener{
		public void onReceiveSoundData(byte[] data);
	}

	/**
	 * Builds an 8000 Hz mono 16-bit streaming AudioTrack with twice the minimum buffer and starts
	 * it. It returns false on a size error code or an IllegalArgumentException. The playback loop
	 * feeds audioPlayer, not this track.
	 */
	public boolean initAudioDev() {

		int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
		int mMinBufSize = AudioTrack.getMinBufferSize(8000,channelConfig, audioFormat);

		if (mMinBufSize == AudioTrack.ERROR_BAD_VALUE || mMinBufSize == AudioTrack.ERROR) {
			return false;
		}

		try {
			m_AudioTrack = null;
			m_AudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, channelConfig, audioFormat, mMinBufSize * 2, AudioTrack.MODE_STREAM);
			m_AudioTrack.play();
			return true;
		} catch (IllegalArgumentException iae) {
			iae.printStackTrace();
			DBLog.sysout("e exception msg == " + iae.getMessage());
		}

		return false;
	}
    /**
     * Starts a new playback thread only when none is running; it always returns true.
     */
    public boolean play(){
		synchronized(this){
			if(!isPlaying){
				audioPlayer.start(audioPlayer.isSoundOn(), audioPlayer.isAudioRecord());
			    isPlaying = true;
				audioPlayer.soundOn();
				audioThread = new Thread(new AudioPlayThread());
				audioThread.start();

			}
			return true;
		}
	}

	/**
	 * Clears isPlaying first so the playback loop exits, then switches sound off and stops the
	 * player. Any exception along the way is ignored.
	 */
	public void stop(){
		synchronized(this){
			if(isPlaying && (audioThread != null)){
				isPlaying = false;
				try {
					CommonUtil.Log(1, "SHIXEXIT3  1");
					audioThread.join();
					CommonUtil.Log(1, "SHIXEXIT3  2");
					audioPlayer.soundOff();
					CommonUtil.Log(1, "SHIXEXIT3  3");
					audioPlayer.stop();
					CommonUtil.Log(1, "SHIXEXIT3  4");
				} catch(Exception e) {}
				audioThread = null;
			}
		}
	}

	/**
	 * Appends to an unbounded FIFO; removeData takes from the head and returns null when the list
	 * is empty.
	 */
	public boolean addData(AudioBuffer data){
		synchronized(dataBuffer){
			dataBuffer.add(data);
			return true;
		}
	}

	public AudioBuffer removeData(){
		synchronized (dataBuffer){
			return dataBuffer.isEmpty()?null:dataBuffer.remove(0);
		}
	}

	public void reset(){
		synchronized(dataBuffer){
			dataBuffer.clear();
		}
	}

	public boolean isPlaying(){
		return isPlaying;
	}


	class AudioPlayThread implements Runnable{
		@Override
		public void run() {
			// Polls the queue every 10 ms when it is empty. If interrupted, it stops the
			// AudioTrack from initAudioDev and exits.
			while(isPlaying){
				AudioBuffer data = removeData();
				if(data != null){
					Log.e(TAG, "put play data, data len:" + data.getSize());
					audioPlayer.putPlayData( data.getData(), data.getSize());
				}else{
					try {
						Thread.sleep(10);
					} catch (Exception e) {
						m_AudioTrack.stop();
						break;
					}
				}
			}
		}
	}

	/**
	 * The isSpeaking guard keeps a repeat call from starting a second capture thread.
	 */
	public void startTalk(){
		Log.e(TAG, "[TEST] startTalk");
		if (isSpeaking){
			Log.e(TAG, "[TEST] isSpeaking return");
			return;
		}

		isSpeaking = true;
		audioPlayer.resumeAudioRecord();
		speakThread = new Thread(new SpeakerThread());
		speakThread.start();
	}

	public void stopTalk(){
		// The capture loop sees the cleared flag on its next 20 ms check and ends.
		isSpeaking = false;
		if(audioPlayer != null){
			audioPlayer.pauseAudioRecord();
		}
	}

	/**
	 * Clears both flags so both loops end, waits for them, then releases the player. The capture loop checks for
	 * the nulled player and breaks.
	 */
	public void destory(){
		Log.e(TAG, "IngenicAudioPlayer onDestory()");

		isPlaying = false;
		isSpeaking = false;
		try {
			if (audioThread != null) audioThread.join();
			if (speakThread != null) speakThread.join();
		} catch (InterruptedException e) {}
		audioPlayer.stop();
		audioPlayer.release();
		audioPlayer = null;
	}



	class SpeakerThread implements Runnable{
		@Override
		public void run() {
			while (isSpeaking){
				try{
					Thread.sleep(20);
				}catch (InterruptedException e){
					e.printStackTrace();
				}

				if (audioPlayer == null){
					break;
				}

				byte [] data = audioPlayer.getFilterData();
				if (data == null){
					Log.e(TAG, "getFilterData, data is null.");
				}else{
					Log.e(TAG, "getFilterData, data size:" + data.length);
				}
				if (data != null && speakListener != null){
					speakListener.onReceiveSoundData(data);
				}
			}
		}
	}
}
