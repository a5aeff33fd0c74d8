/* Stand-in for the platform SDK's data class (outside code, not available): a region and its phone code. */
package com.velravik.sdk.platform.entity.countrycode;

import java.io.Serializable;

public class CountryCode implements Serializable {

    private String regionCode;
    private String regionName;
    private String phoneCode;
    private boolean isDefault;

    public CountryCode() {
    }

    public CountryCode(String regionCode, String regionName, String phoneCode, boolean isDefault) {
        this.regionCode = regionCode;
        this.regionName = regionName;
        this.phoneCode = phoneCode;
        this.isDefault = isDefault;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public String getRegionName() {
        return regionName;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public boolean isDefault() {
        return isDefault;
    }
}
