package com.velravik.video.message;

import android.view.View;

import com.velravik.video.message.model.WarningMessage;

/**
 * Tap on a row of the warning message list.
 */
public interface OnRecyclerViewItemClickListener {

    void onItemClick(View view, WarningMessage message);
}
