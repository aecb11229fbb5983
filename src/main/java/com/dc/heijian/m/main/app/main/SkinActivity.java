/*
 * Lets the user pick one of six skins. onCreate fills two parallel lists, six indicator views and
 * six skin names, then marks the indicator for the persisted skin. clickSkin maps the tapped view
 * to a name by position and moves the indicator. It then restores the default theme for an empty
 * or null name, or loads the named skin and toasts the outcome. The lists are paired by index with
 * the skin_N ids, so reordering one means reordering the others.
 */
package com.dc.heijian.m.main.app.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import com.dc.app.main.sns.utils.ToastUtil;
import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.lib.common.base.BaseActivity;

import java.util.ArrayList;

import skin.support.SkinCompatManager;
import skin.support.utils.SkinPreference;

public class SkinActivity extends BaseActivity {

    private ArrayList<View> indicators = new ArrayList<>();
    public ArrayList<String> skinNames = new ArrayList<>();

    /**
     * Only the matching slot becomes VISIBLE; INVISIBLE keeps the others' layout space.
     */
    private void updateIndicators(String skinName) {
        int index = indexOfSkin(skinName);
        for (int i = 0; i < indicators.size(); i++) {
            indicators.get(i).setVisibility(i == index ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Unknown names fall back to index 1, the slot holding the empty default name; a persisted
     * "red" would mark the second indicator.
     */
    private int indexOfSkin(String skinName) {
        if (skinNames.contains(skinName)) {
            return skinNames.indexOf(skinName);
        } else {
            return 1;
        }
    }



    /**
     * Public with a single View parameter, the signature that layout onClick attributes need.
     */
    public void clickBack(View u) {
        onBackPressed();
    }

    public void clickSkin(View view) {
        // For an id not listed, this stays null: updateIndicators then marks index 1, and
        // TextUtils.isEmpty(null) is true, so the default theme is restored.
        String skinName = null;
        switch (view.getId()) {
            case R.id.skin_1:
                skinName = skinNames.get(0);
                break;
            case R.id.skin_2:
                skinName = skinNames.get(1);
                break;
            case R.id.skin_3:
                skinName = skinNames.get(2);
                break;
            case R.id.skin_4:
                skinName = skinNames.get(3);
                break;
            case R.id.skin_5:
                skinName = skinNames.get(4);
                break;
            case R.id.skin_6:
                skinName = skinNames.get(5);
                break;
        }

        updateIndicators(skinName);

        // Tapping skin_2 yields "" and also takes this branch.
        if (TextUtils.isEmpty(skinName)) {
            SkinCompatManager.getInstance().restoreDefaultTheme();
        } else {
            // The trailing int is the loading strategy passed to SkinCompatManager.
            SkinCompatManager.getInstance().loadSkin(skinName, new SkinCompatManager.SkinLoaderListener() {
                @Override
                public void onSuccess() {
                    ToastUtil.showToast(mContext, "主题设置成功");
                }

                @Override
                public void onFailed(String errMsg) {
                    ToastUtil.showToast(mContext, "主题设置失败");
                }

                @Override
                public void onStart() {
                    Log.e("sdf", "sdfdsf 0");
                }
            }, 2);
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_skin);
        indicators.add(findViewById(R.id.current_1));
        indicators.add(findViewById(R.id.current_2));
        indicators.add(findViewById(R.id.current_3));
        indicators.add(findViewById(R.id.current_4));
        indicators.add(findViewById(R.id.current_5));
        indicators.add(findViewById(R.id.current_6));

        // Positions must match skin_1..skin_6 and current_1..current_6.
        skinNames.add("blue");
        skinNames.add("");
        skinNames.add("green");
        skinNames.add("pink");
        skinNames.add("gray");
        skinNames.add("purple");

        // Read only after skinNames is filled, since indexOfSkin searches it.
        String skinName = SkinPreference.getInstance().getSkinName();
        updateIndicators(skinName);


    }
}
