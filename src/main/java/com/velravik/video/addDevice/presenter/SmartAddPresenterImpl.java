package com.velravik.video.addDevice.presenter;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.velravik.video.addDevice.entity.WifiInfoEntity;
import com.velravik.video.jni.DanaSmartLink;
import com.veldavio.microshare.MicroShareApplication;

import java.util.Random;

/**
 * Smart add: sends the Wi-Fi name and password, with a fresh check code, to devices waiting for
 * configuration. Devices that join the network report the check code to the platform, so the
 * search presenter is told the code and asks the platform which devices came with it.
 */
public class SmartAddPresenterImpl {

    public void startSmartAdd(WifiInfoEntity wifiInfo) {
        final String checkCode = String.valueOf(100000 + new Random().nextInt(900000));
        DanaSmartLink.getInstance().startSmartLink(wifiInfo.getSsid(), wifiInfo.getPassword(), checkCode);
        // Posted, so a search presenter started right after this call has registered its
        // receiver when the code is announced.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SearchDevPresenterImpl.CheckCodeQueryBroadcastReceiver.ACTION_OBTAIN_CHECKCODE);
                intent.putExtra(SearchDevPresenterImpl.CheckCodeQueryBroadcastReceiver.EXTRA_CHECK_CODE, checkCode);
                LocalBroadcastManager.getInstance(MicroShareApplication.get()).sendBroadcast(intent);
            }
        });
    }

    public void stopSmartAdd() {
        DanaSmartLink.getInstance().stopSmartLink();
        // Sent at once, while the search presenter's receiver is still registered.
        Intent intent = new Intent(SearchDevPresenterImpl.CheckCodeQueryBroadcastReceiver.ACTION_STOP_QUERY_DEV_IN_WIFI);
        LocalBroadcastManager.getInstance(MicroShareApplication.get()).sendBroadcastSync(intent);
    }
}
