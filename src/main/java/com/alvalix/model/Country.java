package com.alvalix.model;

/**
 * One row of res/raw/country_codes: the name, the ISO code (e.g. "US") and the dial code (e.g. "1").
 */
public class Country {

    private String countryName;
    private String countryCode;
    private String prifix;

    public Country(String countryName, String countryCode, String prifix) {
        this.countryName = countryName;
        this.countryCode = countryCode;
        this.prifix = prifix;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getPrifix() {
        return prifix;
    }
}
