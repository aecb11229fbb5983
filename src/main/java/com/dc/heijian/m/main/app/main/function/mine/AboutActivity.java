/*
 * Shows the app name with its version and a fixed list of entries. A row's position indexes LABELS
 * and SCREENS in parallel. A null screen means the row runs checkUpgrade instead of opening an
 * activity. checkUpgrade sets an exit listener on the shared UpgradePresenter, then starts the
 * check against the configured host.
 */
package com.dc.heijian.m.main.app.main.function.mine;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dc.app.main.dc.LicenseActivity;
import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.cricket.ExitAppActivity;
import com.dc.heijian.m.main.kit.TimaConfig;
import com.dc.heijian.m.main.util.TroyActivity;
import com.dc.lib.apkupgrade.UpgradeListener;
import com.dc.lib.apkupgrade.UpgradePresenter;

/**
 * About: the app name and version, and a list of entries, each opening its screen; "检查更新"
 * (no screen) asks the cloud for a newer APK.
 */
public class AboutActivity extends AppCompatActivity {

    static final String[] LABELS = {"用户协议", "检查更新", "开发者面板"};
    /**
     * Must keep the length and order of LABELS; the null entry marks the update row.
     */
    static final Class<?>[] SCREENS = {LicenseActivity.class, null, TroyActivity.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("关于");
        setContentView(R.layout.activity_about);
        // Starts empty, so a missing package info still shows the app name followed by a space.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.app_name) + " " + version);
        ListView list = findViewById(R.id.about_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, LABELS));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (SCREENS[position] == null) {
                    checkUpgrade();
                } else {
                    startActivity(new Intent(AboutActivity.this, SCREENS[position]));
                }
            }
        });
    }

    /**
     * Quitting a forced upgrade ends the app.
     */
    private void checkUpgrade() {
        UpgradePresenter presenter = UpgradePresenter.getInstance();
        // The listener is set on the shared presenter before each check. On exit, ExitAppActivity
        // opens in a new, cleared task, so no earlier screen remains below it.
        presenter.setUpgradeListener(new UpgradeListener() {
            @Override
            public void onAppExit() {
                startActivity(new Intent(AboutActivity.this, ExitAppActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }
        });
        presenter.CheckUpgrade(this, TimaConfig.hosts().HOST_DOMAIN_MG2);
    }
}
