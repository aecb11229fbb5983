/*
 * Lists the settings entries and opens the activity at the same position in SCREENS. The purchase
 * list, invoice list and profile need a signed-in user; without one, the login route opens
 * instead. The push-permission help gets a type extra from pushHelpType, which maps Build.BRAND to
 * one of ActivityPushPermHelp's types.
 */
package com.dc.heijian.m.main.app.main.function.mine;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.dc.app.main.login.UserProfileActivity;
import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.app.main.SkinActivity;
import com.dc.heijian.m.main.app.main.TraceActivity;
import com.dc.heijian.m.main.app.main.invoice.InvoiceHistoryActivity;
import com.dc.heijian.m.main.app.main.invoice.PurchaseHistoryActivity;
import com.dc.heijian.m.main.fake.Small;
import com.dc.heijian.m.main.pushset.ActivityPushPermHelp;
import com.dc.heijian.user.UserManage;

/**
 * App settings: a list of entries, each opening its screen. The order lists and the profile need a
 * signed-in user (else the login opens); the push-permission help shows this phone brand's page.
 */
public class SettingActivity extends AppCompatActivity {

    static final String[] LABELS = {"足迹记录", "皮肤", "购买记录", "开票记录", "推送权限设置", "个人资料"};
    /**
     * Parallel to LABELS: the row position indexes both, so they must stay the same length and
     * order.
     */
    static final Class<?>[] SCREENS = {TraceActivity.class, SkinActivity.class, PurchaseHistoryActivity.class,
            InvoiceHistoryActivity.class, ActivityPushPermHelp.class, UserProfileActivity.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("应用设置");
        setContentView(R.layout.activity_setting);
        ListView list = findViewById(R.id.setting_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, LABELS));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Class<?> screen = SCREENS[position];
                // For these three screens a missing login opens the login route in their place,
                // and nothing else starts.
                if ((screen == PurchaseHistoryActivity.class || screen == InvoiceHistoryActivity.class
                        || screen == UserProfileActivity.class) && !UserManage.getInstance().isLogin()) {
                    Small.openUri("login/main", SettingActivity.this);
                    return;
                }
                Intent intent = new Intent(SettingActivity.this, screen);
                if (screen == ActivityPushPermHelp.class) {
                    intent.putExtra(ActivityPushPermHelp.KEY_TYPE, pushHelpType());
                }
                startActivity(intent);
            }
        });
    }

    /**
     * The help page for this phone's brand; 0 (none) for other brands.
     */
    static int pushHelpType() {
        // The brand is lowercased so case variants match; a null brand becomes empty and falls to
        // the default.
        String brand = Build.BRAND == null ? "" : Build.BRAND.toLowerCase();
        switch (brand) {
            case "vivo":
                return ActivityPushPermHelp.TYPE_VIVO_AUTO;
            case "oppo":
                return ActivityPushPermHelp.TYPE_OPPO_NOTI;
            case "samsung":
                return ActivityPushPermHelp.TYPE_SAMSUNG_AUTO;
            case "huawei":
            // Both of these brand strings map to the same help type.
            case "honor":
                return ActivityPushPermHelp.TYPE_HUAWEI_MOBILE_SERVICE;
            default:
                return 0;
        }
    }
}
