package com.velravik.video.message.model;

/**
 * A message in a list: its id and the time it was made (ms, UTC). Messages sort newest first,
 * so the last of a page is the oldest, where the next page starts.
 */
public abstract class AbstractMessage implements Comparable<AbstractMessage> {

    private String id;
    private long utcTime;

    public AbstractMessage() {
    }

    public AbstractMessage(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getUtcTime() {
        return utcTime;
    }

    public void setUtcTime(long utcTime) {
        this.utcTime = utcTime;
    }

    @Override
    public int compareTo(AbstractMessage other) {
        return Long.compare(other.utcTime, utcTime);
    }
}
