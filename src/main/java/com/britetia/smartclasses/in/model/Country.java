package com.britetia.smartclasses.in.model;

/**
 * One entry of the country list: its name, its dial code (such as "+91") and whether it is the
 * spinner's default choice.
 */
public class Country {
    private String CountryName;
    private String CountryCode;
    private boolean Default;

    public String getCountryName() {
        return CountryName;
    }

    public void setCountryName(String countryName) {
        CountryName = countryName;
    }

    public String getCountryCode() {
        return CountryCode;
    }

    public void setCountryCode(String countryCode) {
        CountryCode = countryCode;
    }

    public boolean isDefault() {
        return Default;
    }

    public void setDefault(boolean isDefault) {
        Default = isDefault;
    }
}
