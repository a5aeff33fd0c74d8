/* Stand-in for the video player SDK's source entity (outside code, not available): a video file on the phone. */
package com.velravik.player.entity;

import android.content.Context;

public class LocalRecord {
    private String filePath;
    private String id;

    public void setContext(Context context) {
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
