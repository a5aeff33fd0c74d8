package com.elneren.tools;

/**
 * Placeholder type of ApSettingActivity's unused wifiSetting field; nothing reads or sets it.
 */
public class WifiSetting {
}
