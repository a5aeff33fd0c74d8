/*
 * Plays 8 kHz mono 16-bit PCM chunks on a background thread through a streaming AudioTrack.
 * Callers queue AudioBuffer chunks with addData, and play() starts a worker that opens the device
 * and drains the queue oldest first. stop() clears isPlaying and then joins the worker. The queue
 * and the flag are shared with the worker under the instance lock.
 */
package com.veldavio.microshare.util.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.veldavio.microshare.util.DBLog;

import java.util.LinkedList;
import java.util.List;

// 音频播放类
public class AudioPlayerBak {
	private boolean isPlaying = false;
	private Thread audioThread = null;
	private AudioTrack m_AudioTrack = null;
	
	//数据缓存
	private List<AudioBuffer> dataBuffer = new LinkedList<AudioBuffer>();
	
	
	// 初始化声卡
	public boolean initAudioDev() {
		boolean bInited = false;
		// The track buffer is twice the reported minimum, so a minimum of 640 bytes gives 1280.
		int mMinBufSize = AudioTrack.getMinBufferSize(8000,
				AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT);

		if (mMinBufSize != AudioTrack.ERROR_BAD_VALUE
				&& mMinBufSize != AudioTrack.ERROR) {

			try {
				m_AudioTrack = null;
				m_AudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
						AudioFormat.CHANNEL_CONFIGURATION_MONO,
						AudioFormat.ENCODING_PCM_16BIT, mMinBufSize * 2,
						AudioTrack.MODE_STREAM);

				m_AudioTrack.play();
				bInited = true;
			}
			catch (IllegalArgumentException iae) {
				iae.printStackTrace();
				DBLog.sysout("e exception msg == " + iae.getMessage());
				bInited = false;
			}
		}

		return bInited;
	}

    
	// 播放
    public boolean play()
    {
    	synchronized(this) {
			// A second call while already playing starts no new worker.
			if(!isPlaying) {
				isPlaying = true;
				audioThread = new Thread(new AudioPlayThread());
				audioThread.start();
			}
    	}
		
		return true;
	}
	
	// 停止
    public void stop()
    {
    	Thread thread = null;
    	synchronized(this) {
			if(isPlaying && audioThread != null) {
				
				isPlaying = false;
				thread = audioThread;
				audioThread = null;
			}
    	}
		// The join happens outside the lock because the worker calls removeData, which needs the
		// same lock; joining inside it would deadlock.
		if(thread != null) {
			try {
				thread.join();
			} catch (Exception e) {}
		}
	}
    
    // 添加音频数据
    public boolean addData(AudioBuffer data){
    	synchronized(this) {
	    	dataBuffer.add(data);
	    	return true;
    	}
    }
    
	// 提取音频数据
    public AudioBuffer removeData(){
    	synchronized(this) {
    		AudioBuffer buffer = null;
    		
			if(dataBuffer.isEmpty()) {
				
			}
			else {
				// Chunks come out oldest first, and null is returned when the queue is empty so
				// the worker sleeps instead of writing.
				buffer = dataBuffer.remove(0);
			}
			
	    	return buffer;
    	} 
    }
    
    // 重置
    public void reset() {
    	synchronized(this) {
    		dataBuffer.clear();
    	} 
	}
    
    // 返回是否正在播放的状态
    public boolean isPlaying() {
    	return isPlaying;
    }
    
    
    
    // 播放任务
    class AudioPlayThread implements Runnable
    {
		@Override
		public void run() {
			
			if(initAudioDev()) {
			
				while(isPlaying) {
					
					AudioBuffer data = removeData();
					
					if(data == null) {
						
						// 暂无数据，先休眠
						try {
							// The worker polls every 10 ms rather than blocking, so a cleared
							// isPlaying is noticed within about that time.
							Thread.sleep(10);
						} catch (Exception e) {
							m_AudioTrack.stop();
							return;
						}
					}
					else {
						
						// 开始播放
						m_AudioTrack.write(data.getData(), 0, data.getSize());
					}
				}
				
				// The track is released after the loop so that a later play() builds a fresh one
				// in initAudioDev.
				m_AudioTrack.stop();
				m_AudioTrack.release();
				m_AudioTrack = null;
			}
		}
    	
    }
}
