/*
 * Screen for diagnosing failed connections. onCreate shows the stored connect and result logs,
 * using fallback text when either is empty, plus a fixed troubleshooting list. It also sets a
 * switch to the current forced Wi-Fi binding mode. The View-taking click handlers copy the
 * combined log, flip the binding mode, open the customer center route or close the screen.
 */
package com.dc.app.common.dr.connect;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.dc.app.common.dr.R;
import com.dc.heijian.m.main.fake.Small;
import com.dc.heijian.m.main.kit.Toast;
import com.dc.heijian.m.main.lib.common.base.BaseActivity;
import com.dc.heijian.util.WiFiUtils;
import com.dc.lib.dr.res.utils.DrHelper;

public class ConnectionLogActivity extends BaseActivity {

    /**
     * Both displayed log strings joined in onCreate, placeholders included; clickCopy copies this,
     * and it is null until onCreate has run.
     */
    private String logText;

    private SwitchCompat bindWifiSwitch;


    private void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            // The text serves as both the clip label and its content.
            ClipData clip = ClipData.newPlainText(text, text);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(this, "已复制", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "复制失败", Toast.LENGTH_SHORT).show();
        }
    }

    public void clickBack(View view) {
        finish();
    }

    public void clickBindWiFi(View v) {
        // Flips the persisted mode and then sets the switch from the new value, so the UI mirrors
        // WiFiUtils rather than the switch's own toggle.
        boolean forceBindWiFiMode = !WiFiUtils.isForceBindWiFiMode();
        WiFiUtils.setForceBindWiFiMode(forceBindWiFiMode);
        bindWifiSwitch.setChecked(forceBindWiFiMode);
    }

    public void clickChat(View view) {
        Small.openUri("main/customer_center", this);
    }

    public void clickCopy(View view) {
        copyToClipboard(logText);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection_log);

        TextView tvConnectMsg = findViewById(R.id.tv_connect_msg);
        TextView tvResultMsg = findViewById(R.id.tv_result_msg);
        TextView tvCommonMsg = findViewById(R.id.tv_common_msg);
        bindWifiSwitch = findViewById(R.id.btn_toggle_bind_wifi);

        bindWifiSwitch.setChecked(WiFiUtils.isForceBindWiFiMode());


        String l1 = DrHelper.getConnectLog();
        String l2 = DrHelper.getResultLog();
        // A null or empty log is replaced by placeholder text, and that placeholder also ends up
        // in logText.
        if (TextUtils.isEmpty(l1)) {
            l1 = "无连接日志";
        }
        if (TextUtils.isEmpty(l2)) {
            l2 = "请参考 常见连接问题处理方法";
        }
        tvConnectMsg.setText(l1);
        tvResultMsg.setText(l2);
        logText = l1 + l2;
        tvCommonMsg.setText("1.当前连接的WiFi可能不是记录仪WiFi热点，请检查手机WiFi连接\n"
                + "2.记录仪返回错误数据，请尝试重启记录仪\n"
                + "3.连接记录仪时，尝试暂时关闭移动网络（关闭4G/5G网络）或尝试开启“WiFi连接兼容模式”\n"
                + "4.记录仪存储卡损坏，请更换存储卡\n"
                + "5.错误的记录仪插件编码（插件IP与记录仪IP不匹配），请查看说明书或联系经销商获取正确的插件\n"
                + "6.找不到记录仪WiFi，请查看说明书如何开启或联系经销商检查\n"
                + "7.其它连接问题，请复制连接日志，发送给客服\n"
        );
    }


}
