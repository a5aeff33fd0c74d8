/*
 * Base activity that is in ActivityStack from onCreate until onDestroy. It tracks paused and
 * destroyed flags and keeps the latest intent. The paused flag gates showing the shared loading
 * dialog, and onPause dismisses it, so the dialog is dropped whenever the activity leaves the
 * foreground.
 */
package com.velravik.video.base.context;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.velravik.video.tip.LoadingDialog;
import com.velravik.video.util.ActivityStack;

public abstract class BaseActivity extends FragmentActivity {
  private volatile boolean isActivityPaused;
  private volatile boolean isActivityDestroyed;
  /**
   * Updated in onNewIntent, because getIntent keeps returning the first intent unless setIntent is
   * called.
   */
  private Intent currentIntent;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    isActivityDestroyed = false;
    currentIntent = getIntent();
    ActivityStack.add(this);
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(newBase);
  }

  @Override
  protected void onResume() {
    super.onResume();
    isActivityPaused = false;
  }

  @Override
  protected void onPause() {
    super.onPause();
    isActivityPaused = true;
    cancelLoading();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    currentIntent = intent;
  }

  public Intent getCurrentIntent() {
    return currentIntent;
  }

  protected void loading() {
    // No dialog is shown while the activity is paused.
    if (isActivityPaused == false) {
      LoadingDialog.createDefault(this).show();
    }
  }

  @Override protected void onDestroy() {
    // Set before super.onDestroy, so code running during teardown already sees the activity as
    // destroyed.
    isActivityDestroyed = true;
    super.onDestroy();
    ActivityStack.remove(this);
  }

  public boolean isActivityDestroyed() {
    return isActivityDestroyed;
  }

  protected void cancelLoading() {
    LoadingDialog dialog = LoadingDialog.getDialog();
    if (null != dialog) {
      dialog.dismiss();
    }
  }
}
