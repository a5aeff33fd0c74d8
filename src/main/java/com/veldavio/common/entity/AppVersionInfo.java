package com.veldavio.common.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The server's answer to the version check (resultData of /v1/app/check), read by Jackson.
 * market lists market app package names separated by ";".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppVersionInfo {

    private boolean forceUpdate;
    private String updateLog;
    private String market;

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    public String getMarket() {
        return market;
    }
}
