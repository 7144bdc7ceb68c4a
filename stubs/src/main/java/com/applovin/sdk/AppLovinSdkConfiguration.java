package com.applovin.sdk;

import java.util.Locale;

/** Stand-in for AppLovin's AppLovinSdkConfiguration (not the real SDK): the user's country, from the device locale. */
public class AppLovinSdkConfiguration {
    public String getCountryCode() {
        return Locale.getDefault().getCountry();
    }
}
