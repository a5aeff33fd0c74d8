/* Stand-in for the video player SDK's connection listener (outside code, not available): a window's
 * connection timed out, or the user asked a failed window to try again; index is the source's index. */
package com.velravik.player.listener;

public interface OnConnectListener {

    void onTimeout(int index);

    void onRetry(int index);
}
