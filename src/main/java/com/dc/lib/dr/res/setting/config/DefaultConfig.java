/*
 * Builds the default configuration from a JSON asset that holds an array of ItemWrapper objects. A
 * DynamicConfig can then be overlaid on it with mix. The default asset name is "settings_" plus
 * the app id.
 */
package com.dc.lib.dr.res.setting.config;

import android.content.Context;

import com.dc.lib.dr.res.utils.DrHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.List;

public class DefaultConfig extends BaseConfig {

    public static DefaultConfig load(Context context) {
        return load(context, "settings_" + DrHelper.get().appID() + ".json");
    }

    /**
     * Keys present in dc replace the default list for that key wholesale; items are not merged one
     * by one.
     */
    public void mix(DynamicConfig dc) {
        configs.putAll(dc.configs);
        itemWrapperNames.putAll(dc.itemWrapperNames);
    }

    /**
     * Any failure, such as a missing asset or bad JSON, is printed and returns whatever was loaded
     * so far. Only key and item are stored, so getItemWrapperName is null for loaded keys.
     */
    public static DefaultConfig load(Context context, String name) {
        DefaultConfig dc = new DefaultConfig();
        Gson gson = new GsonBuilder().create();
        Type type = new TypeToken<List<ItemWrapper>>(){}.getType();

        try {
            InputStream is = context.getResources().getAssets().open(name);
            List<ItemWrapper> itemWrappers;

            itemWrappers = gson.fromJson(new InputStreamReader(is), type);
            for (ItemWrapper iw : itemWrappers) {
                dc.putItems(iw.key, iw.item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dc;
    }
}
