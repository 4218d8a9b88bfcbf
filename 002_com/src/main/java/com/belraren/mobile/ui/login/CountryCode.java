/*
 * Describes a supported phone region by its two-letter code, its dialing prefix and a minimum
 * number length, and offers a fixed set of shared instances. findByCountryCode picks one of them
 * from a region code. Each instance can check a typed number and drop a leading zero for some
 * regions.
 */
package com.belraren.mobile.ui.login;

import app.util.CommonUtils;

public class CountryCode {
    public static final CountryCode TAIWAN = new CountryCode("TW", 886, 9);
    public static final CountryCode CHINA = new CountryCode("CN", 86, 11);
    public static final CountryCode HONG_KONG = new CountryCode("HK", 852, 8);
    public static final CountryCode MACAU = new CountryCode("MO", 853, 8);
    public static final CountryCode SINGAPORE = new CountryCode("SG", 65, 8);
    public static final CountryCode MALAYSIA = new CountryCode("MY", 60, 9);
    public static final CountryCode THAILAND = new CountryCode("TH", 66, 9);
    public static final CountryCode[] ALL_COUNTRIES = new CountryCode[]{TAIWAN, CHINA, HONG_KONG, MACAU, SINGAPORE, MALAYSIA, THAILAND};

    private int phoneLength;
    private int dialCode;
    private String countryCode;

    /**
     * Matches ignoring case, so "tw" and "TW" both give TAIWAN; a null or unknown code also falls
     * back to TAIWAN.
     */
    public static CountryCode findByCountryCode(String simCc) {
        if (simCc != null) {
            for (CountryCode countryCode : ALL_COUNTRIES) {
                if (countryCode.getCountryCode().toLowerCase().equals(simCc.toLowerCase())) {
                    return countryCode;
                }
            }
        }

        return TAIWAN;
    }

    public CountryCode() {
    }

    public int getPhoneLength() {
        return phoneLength;
    }

    public int getDialCode() {
        return dialCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public CountryCode(String countryCode, int dialCode, int phoneLength) {
        this.countryCode = countryCode;
        this.dialCode = dialCode;
        this.phoneLength = phoneLength;
    }

    public void setPhoneLength(int phoneLength) {
        this.phoneLength = phoneLength;
    }

    public void setDialCode(int dialCode) {
        this.dialCode = dialCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * The length is a lower bound, not an exact match: for TAIWAN, with 9, both a 9-digit and a
     * 10-digit number pass it. number must not be null.
     */
    public boolean isValidPhone(String number) {
        return number.length() >= getPhoneLength()
                && CommonUtils.containsDigit(number);
    }

    /**
     * equals is not overridden, so only the shared TAIWAN and THAILAND instances qualify, not a
     * new object with the same values. For example, "0912345678" on TAIWAN becomes "912345678";
     * only one zero is removed.
     */
    public String stripLeadingZero(String number) {
        if (TAIWAN.equals(this) || THAILAND.equals(this)) {
            if (number.startsWith("0")) {
                return number.substring(1);
            }
        }

        return number;
    }
}
