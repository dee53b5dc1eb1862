// Stand-in for AndroidUtilCode 1.7 (com.blankj.utilcode.util.RegexUtils): the simple check for a
// mainland mobile number (1 followed by ten digits).
package com.blankj.utilcode.util;

import java.util.regex.Pattern;

public final class RegexUtils {

    private static final String REGEX_MOBILE_SIMPLE = "^[1]\\d{10}$";

    private RegexUtils() {
    }

    public static boolean isMobileSimple(CharSequence input) {
        return input != null && input.length() > 0 && Pattern.matches(REGEX_MOBILE_SIMPLE, input);
    }
}
