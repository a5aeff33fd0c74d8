/* Stand-in for the platform SDK's location service (outside code, not available): the regions an account can
 * belong to, with their phone codes, named in the asked language; the phone's own region is the default. */
package com.velravik.sdk.platform.service;

import com.velravik.sdk.platform.constant.countrycode.Language;
import com.velravik.sdk.platform.entity.countrycode.CountryCode;
import com.velravik.sdk.platform.result.countrycode.CountryCodeResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import rx.Observable;
import stub.platform.PlatformSupport;

public class LocationService {

    /** ISO region code and international phone code of each region served */
    private static final String[][] REGIONS = {
            {"AU", "61"}, {"BR", "55"}, {"CA", "1"}, {"CN", "86"}, {"DE", "49"}, {"ES", "34"}, {"FR", "33"},
            {"GB", "44"}, {"HK", "852"}, {"IN", "91"}, {"IT", "39"}, {"JP", "81"}, {"KR", "82"}, {"MX", "52"},
            {"MY", "60"}, {"NL", "31"}, {"PL", "48"}, {"RU", "7"}, {"SG", "65"}, {"TH", "66"}, {"TR", "90"},
            {"TW", "886"}, {"US", "1"}, {"VN", "84"}};
    private static final String FALLBACK_REGION = "US";

    private static final LocationService INSTANCE = new LocationService();

    public static LocationService getService() {
        return INSTANCE;
    }

    public Observable<CountryCodeResult> getCountryCodes(int requestId, final Language language) {
        return PlatformSupport.call(new Callable<CountryCodeResult>() {
            @Override
            public CountryCodeResult call() {
                Locale names = language == Language.CHINESE ? Locale.CHINESE : Locale.ENGLISH;
                String own = Locale.getDefault().getCountry();
                boolean served = false;
                for (String[] region : REGIONS) {
                    served |= region[0].equals(own);
                }
                String preferred = served ? own : FALLBACK_REGION;
                List<CountryCode> list = new ArrayList<>();
                for (String[] region : REGIONS) {
                    list.add(new CountryCode(region[0], new Locale("", region[0]).getDisplayCountry(names),
                            region[1], region[0].equals(preferred)));
                }
                return new CountryCodeResult(list);
            }
        });
    }
}
