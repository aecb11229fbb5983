/*
 * Builds an identification string by joining, in fixed order, the prefix "MRL00", the chip value,
 * the supplier code, "00", the module customer and a compacted version name. For example, ("A",
 * "B", "C", "1.0.2") gives "MRL00AB00C102".
 */
package com.dc.heijian.m.main.lib.common.utils;

import android.text.TextUtils;

public class IdentificationCode {

    public static final String SOLUTIONPLATFORM = "00";

    public static final String PRODUCTTYPE_DRPLUGIN = "R";

    public static final String SOFTWARETYPE_PLUGIN = "M";

    /**
     * Removes every dot and then caps the result. "1.2.3" becomes "123", and an empty or null name
     * adds nothing.
     */
    private static String formatVersionName(String versionName) {
        if (TextUtils.isEmpty(versionName)) {
            return "";
        }

        versionName = versionName.replace(".", "");

        // A result of 10 or more characters is cut to its first 9, so a 9-character result stays
        // as it is.
        if (versionName.length() >= 10) {
            versionName = versionName.substring(0, 9);
        }

        return versionName;
    }

    public static String getIdentificationCode(String iC_Chip, String supplierCode, String moduleCustomer,
            String versionName) {
        StringBuffer identificationCode = new StringBuffer();

        identificationCode.append(SOFTWARETYPE_PLUGIN);
        identificationCode.append(PRODUCTTYPE_DRPLUGIN);

        identificationCode.append("L");
        identificationCode.append(SOLUTIONPLATFORM);

        // The three caller parts are appended unchanged. A null argument is appended by
        // StringBuffer as the text "null".
        identificationCode.append(iC_Chip);
        identificationCode.append(supplierCode);
        identificationCode.append("00");
        identificationCode.append(moduleCustomer);

        identificationCode.append(formatVersionName(versionName).toString());

        return identificationCode.toString();
    }

}
