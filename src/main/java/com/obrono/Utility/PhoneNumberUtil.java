package com.obrono.Utility;

public class PhoneNumberUtil {

    /**
     * Drops spaces, dashes, dots and brackets. Returns the digits (with a leading '+' kept) when
     * only those remain, or "" when the text is not a phone number, e.g. an email address.
     */
    public static String getTrimmedPhone(String sPhone) {
        if (sPhone == null) {
            return "";
        }
        String sTrimmed = sPhone.replaceAll("[\\s\\-.()]", "");
        return sTrimmed.matches("\\+?\\d+") ? sTrimmed : "";
    }
}
