package com.dc.heijian.m.main.app.main.function.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.app.main.SkinActivity;
import com.dc.heijian.m.main.app.main.TraceActivity;

/**
 * App settings: a list of entries, each opening its screen.
 */
public class SettingActivity extends AppCompatActivity {

    static final String[] LABELS = {"足迹记录", "皮肤"};
    static final Class<?>[] SCREENS = {TraceActivity.class, SkinActivity.class};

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
                startActivity(new Intent(SettingActivity.this, SCREENS[position]));
            }
        });
    }
}
