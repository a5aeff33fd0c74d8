/*
 * On receipt, reloads the most recently logged-in user from UserCache and, if that user is still
 * logged in, re-saves the account through AccountService.saveAccount. It passes the token twice,
 * with the name, password, true and the profile flag.
 */
package com.velravik.video.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velravik.sdk.platform.cache.User;
import com.velravik.sdk.platform.cache.UserCache;
import com.velravik.sdk.platform.service.v5.AccountService;
import com.velravik.sdk.utils.LogUtil;
import com.elneren.tools.CommonUtil;

public class BootBroadcastReceiver extends BroadcastReceiver {

  @Override public void onReceive(Context context, Intent intent) {
    LogUtil.d("dog" , "received starting push service ...");
    User lastest = UserCache.getCache().getLastestLoginUser();
    // Nothing happens when no user is cached or the last user is logged out.
    if (null != lastest && lastest.isLogin()) {
      //开机重启服务
      CommonUtil.Log(1, "打开大拿推送BootBroadcastReceiver");
      AccountService.saveAccount(lastest.getToken(),
          lastest.getAccountName(), lastest.getPassword(),lastest.getToken(),true,lastest.getIs_perfect());
    }
  }


}
