/* Stand-in for the platform SDK's result class (outside code, not available): the regions an account can belong to. */
package com.velravik.sdk.platform.result.countrycode;

import com.velravik.sdk.platform.entity.countrycode.CountryCode;
import java.util.List;

public class CountryCodeResult {

    private final List<CountryCode> list;

    public CountryCodeResult(List<CountryCode> list) {
        this.list = list;
    }

    public List<CountryCode> getCountryCodes() {
        return list;
    }
}
