/*
 * Runs once and shows no screen. On create it passes a code read from the launching intent to
 * DRApplication, then runs the subclass's init. If the intent asks for init only, it reports
 * RESULT_OK. It then finishes right away. Back presses are ignored.
 */
package com.dc.app.common.dr;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.dc.heijian.m.main.fake.Small;
import com.dc.heijian.m.main.kit.ContextForever;
import com.dc.lib.dr.res.DRApplication;

public abstract class DrBaseActivity extends Activity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DRApplication.code(Small.getCode(getIntent()), ContextForever.get());
        init();
        if (Small.getOnlyInit(getIntent())){
            setResult(Activity.RESULT_OK);
        }
        finish();

    }

    public abstract void init();


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored; the activity finishes itself after init.
    }
}
