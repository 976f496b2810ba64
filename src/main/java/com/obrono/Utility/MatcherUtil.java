/*
 * Classifies path strings by regex: one digit, then /50 or /90, optionally followed by more
 * segments.
 */
package com.obrono.Utility;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MatcherUtil {

    public static boolean isPhotoPath(String path) {
        // The whole string must match: "3/50" and "3/50/a" pass, while "3/500" and "12/50" fail.
        Pattern p = Pattern.compile("^\\d/50(/{1}.*)*");
        Matcher matcher = p.matcher(path);
        return matcher.matches();
    }

    public static boolean isSmartAppPath(String path) {
        Pattern p = Pattern.compile("^\\d/90(/{1}.*)*");
        Matcher matcher = p.matcher(path);
        return matcher.matches();
    }

    public static boolean isPhotoPathNotRoot(String path) {
        // At least one character must follow "/50/", so "3/50" and "3/50/" fail and "3/50/x"
        // passes.
        Pattern p = Pattern.compile("^\\d/50/.+");
        Matcher matcher = p.matcher(path);
        return matcher.matches();
    }
}
