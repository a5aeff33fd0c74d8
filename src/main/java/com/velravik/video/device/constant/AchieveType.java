package com.velravik.video.device.constant;

/**
 * Where CloudHelper takes cloud information from: the cache, the server, or both in a set order.
 */
public enum AchieveType {
    CACHE_ONLY,
    SERVER_ONLY,
    CACHE_FIRST,
    SERVER_FIRST,
    /** Cache first, then server; both are emitted. */
    DEFAULT
}
