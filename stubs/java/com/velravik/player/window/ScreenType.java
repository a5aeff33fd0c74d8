/* Stand-in for the video player SDK's window layout (outside code, not available): one window or a grid of four. */
package com.velravik.player.window;

public enum ScreenType {
    One, Four
}
