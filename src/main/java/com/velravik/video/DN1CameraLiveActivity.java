/*
 * Live view for one device, taken from SystemValue.mDNDeviceList at SystemValue.shix_position.
 * onCreate copies that device into the base class fields, picks a VideoDataType from its product
 * types and builds a VideoPresenter bound to the SPlayer view. initPlayer then sizes the player
 * and sets the device id. For a device that is not offline, it also prepares the stream and starts
 * the video 200 ms later. onDestroy drops a start that is still pending and releases the
 * presenter.
 */
package com.velravik.video;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;

import com.velravik.player.SPlayer;
import com.velravik.player.entity.CloudRecordDevice;
import com.velravik.player.entity.SdRecordDevice;
import com.velravik.player.window.ScreenType;
import com.velravik.sdk.platform.constant.device.OnlineType;
import com.velravik.sdk.platform.constant.device.ProductType;
import com.velravik.sdk.platform.entity.device.Device;
import com.velravik.video.device.constant.VideoDataType;
import com.velravik.video.device.presenter.impl.VideoPresenter;
import com.velravik.video.device.view.ICloudSdPlayView;
import com.msharepro.camera.R;
import com.elneren.tools.CommonUtil;
import com.elneren.tools.SystemValue;
import com.veldavio.microshare.module.MainActivity;

public class DN1CameraLiveActivity extends BaseVideoActivity implements View.OnClickListener, ICloudSdPlayView {
    SPlayer splayer;
    private Device dnSHIXDevice;
    private Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_live_dn1);
        this.splayer = (SPlayer) findViewById(R.id.splayer);
        // SystemValue.mDNDeviceList must already hold an entry at shix_position; nothing here
        // checks it.
        dnSHIXDevice = SystemValue.mDNDeviceList.get(SystemValue.shix_position).getDnDevice();
        super.device=dnSHIXDevice;
        super.device_id = dnSHIXDevice.getDeviceId();
        // The checks run in order. A device that is both IPC and HUB gets IPC_HUB, even if it is
        // also a doorbell. A garage door comes before a doorbell, and anything else stays
        // ONLINE_IPC.
        VideoDataType videoDataType =VideoDataType.ONLINE_IPC;
        if (dnSHIXDevice.getProductTypes().contains(ProductType.IPC) &&
                dnSHIXDevice.getProductTypes().contains(ProductType.HUB)) {
            videoDataType =VideoDataType.IPC_HUB;

        } else if (dnSHIXDevice.getProductTypes().contains(ProductType.VISUAL_GARAGE_DOOR)) {
            videoDataType =VideoDataType.GARAGE;

        }else if(dnSHIXDevice.getProductTypes().contains(ProductType.DOORBELL)){
            videoDataType =VideoDataType.DOORBELL;
        }
        CommonUtil.Log(1,"onlineIpc:"+videoDataType);
        super.videoPresenter = new VideoPresenter(this, videoDataType, this.splayer);

        initPlayer();
    }

    /**
     * 初始化播放器
     */
    private void initPlayer() {
        DisplayMetrics outMetrics = getDisplayMetrics();
        CommonUtil.Log(1,"device_id:"+super.device_id);
        CommonUtil.Log(1,"displayMetrics.widthPixels:"+outMetrics.widthPixels);
        // Sizes the player to the full screen width at 16:9 before the device id is set and before
        // prepare runs.
        super.videoPresenter.initPlay(outMetrics.widthPixels, (float) (16) / (9), ScreenType.One);
        super.videoPresenter.setData(super.device_id);

        if (dnSHIXDevice.getOnlineType() != OnlineType.OFFLINE) {
            super.videoPresenter.prepare();

            // The Handler belongs to the thread that created the activity, so startVideo runs
            // there 200 ms after prepare.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DN1CameraLiveActivity.super.videoPresenter.startVideo();
                }
            }, 200);
        }
        // Also reached for offline devices, so the player view is integrated even when no video
        // starts.
        this.splayer.integrate();
    }

    @Override
    protected void onDestroy() {
        // A start still waiting for its 200 ms is dropped, and the stream is closed.
        handler.removeCallbacksAndMessages(null);
        super.videoPresenter.release();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvExit:
                // FLAG_ACTIVITY_CLEAR_TOP returns to an existing MainActivity by closing the
                // activities above it, and finish also ends this screen.
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void handleCloudStartVideo(CloudRecordDevice event, int eventTag) {
    }

    @Override
    public void handleSDStartVideo(SdRecordDevice sdRecordDevice) {
    }

}
