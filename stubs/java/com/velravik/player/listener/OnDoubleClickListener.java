/* Stand-in for the video player SDK's double-tap listener (outside code, not available). */
package com.velravik.player.listener;

import android.view.View;

public interface OnDoubleClickListener {

    void onDoubleClick(View v);
}
