/* Stand-in for the video player SDK's tap listener (outside code, not available). */
package com.velravik.player.listener;

import android.view.View;

public interface OnSingleClickListener {

    void onSingleClick(View v);
}
