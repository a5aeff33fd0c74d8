/*
 * Final step of one-key pairing: sends the Wi-Fi name and password to the device two ways at once,
 * as sound through VoicePlayer and as network packets through Neeze, while a 60-step countdown
 * runs on screen. When the countdown ends or the user taps the scan label, it opens
 * SearchLanDeviceActivity with fromWifiPair set and closes. The sound thread, SendTask and the
 * handler loop all poll the shared isExit flag, which the scan tap and onDestroy set to stop them.
 * Music volume is set to half its maximum while this runs and restored in onDestroy.
 */
package com.veldavio.microshare.module.device.view.add;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.broadcom.neeze.Neeze;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.veldavio.microshare.R;
import com.veldavio.microshare.base.presenter.BasePresenter;
import com.veldavio.microshare.base.view.BaseActivity;
import com.veldavio.microshare.util.DataEncoder;

import voice.encoder.VoicePlayer;

/**
 * Function:一键配对 发送声波&&发包wifi对码
 */
public class OneKeyWifiPairActivity extends BaseActivity {
    private static final String TAG = OneKeyWifiPairActivity.class.getSimpleName();
    private ImageView ivGif;
    private TextView tvCountDown, tvScan;
    private ImageView ivCountDown;
    private int localIp;
    private String wifiName;
    private String wifiPwd;
    private int deviceType;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    private SendTask sendTask;
    /**
     * Rounds completed and sends made in the current round, both written by SendTask's background
     * thread. count1 goes back to 0 after each full round of ten.
     */
    private int count0 = 0;
    private int count1 = 0;
    private boolean isExit=false;
    /**
     * Steps left on the countdown shown in tvCountDown; each refreshHandler tick lowers it by one.
     */
    private int times = 60;
    private AudioManager audioManager;
    private int currentVolume;
    private VoicePlayer player;
    static {
        System.loadLibrary("voiceRecog");
    }

    /**
     * Only keeps itself alive. It is first posted 20 s after onCreate, then reposts message 0
     * every 4 s until isExit is set, and does nothing else on a tick.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (isExit){
                    handler.removeMessages(0);
                }else{
                    handler.sendEmptyMessageDelayed(0, 4000);
                }
            }
        }
    };
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // The first tick comes 1000 ms after onCreate and each later one 1100 ms apart.
                // times reaches 0 at 1000 + 59 × 1100 = 65,900 ms, and the next tick, at about 67
                // s, moves on to the LAN search.
                if (times == 0) {
                    stopRotate();
                    Intent intent = new Intent(OneKeyWifiPairActivity.this, SearchLanDeviceActivity.class);
                    intent.putExtra("fromWifiPair", true);
                    startActivity(intent);
                    finish();
                } else {
                    times--;
                    tvCountDown.setText("" + times);
                    refreshHandler.sendEmptyMessageDelayed(1, 1100);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onekey_wifi_pair);
        initAudioAndVoicePlayer();
        // Device types 21 and 22 get the battery-device sound hint on the scan label.
        if (deviceType==22||deviceType==21){
            TextView tvScan = (TextView) findViewById(R.id.tvScan);
            tvScan.setText(getString(R.string.bat_device_send_sound_tips));
        }
        refreshHandler.sendEmptyMessageDelayed(1, 1000);
        handler.sendEmptyMessageDelayed(0, 20000);
        sendTask = new SendTask();
        sendTask.execute();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        wifiName = getIntent().getStringExtra("wifiName");
        wifiPwd = getIntent().getStringExtra("wifiPwd");
        localIp = getIntent().getIntExtra("wifiLocalIP", 0);
        // Defaults to 0 when the extra is absent, as it is when coming from OneKeyStepTwoActivity;
        // 0 then selects the generic search tip in initViews.
        deviceType=getIntent().getIntExtra("deviceType", 0);
    }

    @Override
    protected void initViews() {
        setHeadTitle(getString(R.string.onekey_wifi_setting));
        showBack(true);
        setBackImageResouce(R.drawable.live_back);
        setStatusBarColor(R.color.yellow);
        ivGif = (ImageView) findViewById(R.id.ivGif);
        tvCountDown = (TextView) findViewById(R.id.tvCountDown);
        ivCountDown = (ImageView) findViewById(R.id.ivCountDown);
        tvScan = (TextView) findViewById(R.id.tvScan);
        tvScan.setText(deviceType==21? R.string.batcamera_netconfig_search_tips:R.string.tips_start_to_search);
        Glide.with(this).load(R.drawable.wifi)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(ivGif);
        startRotate();
    }


    public void initAudioAndVoicePlayer() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int ma = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        Log.e(TAG,"current volume:"+currentVolume);
        // Sets music volume to half the maximum, truncated: a maximum of 15 gives (int) 7.5 = 7.
        // The earlier level is kept in currentVolume so onDestroy can restore it.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (ma * 0.5), 0);
        player = new VoicePlayer();
        // 19 tone frequencies from 3000 Hz to 5700 Hz in 150 Hz steps, handed to the player before
        // any play.
        int freqs[]={
                3000,3150,3300,3450,3600,3750,3900,4050,4200,4350,4500,4650,4800,4950,5100,5250,5400,5550,5700
        };
        player.setFreqs(freqs);
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Plays the encoded credentials at most five times, five seconds apart. After the
                // fifth play count is 5, which is above 4, and the thread returns at once, so
                // player.stop() below runs only when isExit ends the loop.
                int count = 0;
                while (!isExit){
                    byte[] data = DataEncoder.encodeSSIDWiFi(wifiName, wifiPwd);
                    player.play(data, 1, 200);
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    count++;
                    if (count>4){
                        return;
                    }
                }
                player.stop();
            }
        }.start();
    }

    @Override
    protected void initEvents() {
        tvScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isExit is set first, so the sound thread, SendTask and the handler loop see the
                // stop before the next screen opens.
                isExit=true;
                stopRotate();
                Intent intent = new Intent(OneKeyWifiPairActivity.this, SearchLanDeviceActivity.class);
                intent.putExtra("fromWifiPair", true);
                startActivity(intent);
                finish();
            }
        });
    }

    private class SendTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... arg0) {
            int interval = 8;//发包间隔时间
            Neeze.SetPacketInterval(interval);
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            if (isExit) {
                return null;
            }
            // Runs up to four rounds. Each round sends the credentials ten times, 200 ms apart,
            // then pauses 6 s, so a full run takes about 2 + 4 × (10 × 0.2 + 6) = 34 s. An
            // interrupt from cancel(true) is caught and counts the round as done; the loop then
            // stops because onDestroy sets isExit before cancelling.
            while (!isExit && count0 != 4) {
                try {
                    out: while (true) {
                        if (isExit) {
                            break out;
                        }
                        if (count1 == 10) {
                            count1 = 0;
                            break out;
                        }
                        Neeze.send(wifiName, wifiPwd, localIp, "hsmartlink20161010");
                        Thread.sleep(200);
                        count1++;
                    }
                    Thread.sleep(6000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                count0++;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    public void startRotate() {
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.anim_count_down);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        if (operatingAnim != null) {
            // Starts the rotation 500 ms later through a new Handler bound to the calling thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ivCountDown.startAnimation(operatingAnim);
                }
            }, 500);
        }
    }

    public void stopRotate() {
        ivCountDown.clearAnimation();
    }

    @Override
    protected void onDestroy() {
        // Restores the volume saved in initAudioAndVoicePlayer. isExit is set before anything is
        // stopped, so every polling loop ends.
        super.onDestroy();
        if (audioManager!=null){
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,currentVolume, 0);
        }
        isExit = true;
        if (player!=null){
            // player.stop() runs on a thread of its own rather than on the thread running
            // onDestroy.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    player.stop();
                }
            }.start();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (refreshHandler != null) {
            refreshHandler.removeCallbacksAndMessages(null);
        }
        stopRotate();
        // cancel(true) interrupts any sleep in SendTask, so it does not wait out the current
        // pause.
        sendTask.cancel(true);
    }
}
