/*
 * Builds a map from value to value1, leaving it empty when value is empty or value1 is null.
 */
package com.dc.lib.statistics.kit;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgentKit {

    public static void onEvent(Context context, String key, String value, String value1){
        Map<String, String> map = new HashMap();
        if (!TextUtils.isEmpty(value)&&value1!=null){
            map.put(value, value1);
        }

    }
}
