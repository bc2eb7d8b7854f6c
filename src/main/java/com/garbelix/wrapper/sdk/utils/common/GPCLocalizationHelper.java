/*
 * Reports true only when the JVM default locale's language code is "ar".
 */
package com.garbelix.wrapper.sdk.utils.common;

import java.util.Locale;

public class GPCLocalizationHelper {

    public static boolean isArabic() {
        return "ar".equals(Locale.getDefault().getLanguage());
    }
}
