/*
 * Shows one help image chosen by an integer extra in the starting intent, and closes when the
 * button is tapped.
 */
package com.dc.heijian.m.main.pushset;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.dc.lib.main.common.R;

public class ActivityPushPermHelp extends Activity {

    private ImageView helpImage;

    /**
     * Intent extra read in onCreate; its value should be one of the four TYPE constants below.
     */
    public static final String KEY_TYPE  = "key_type";

    public static final int TYPE_VIVO_AUTO = 1;
    public static final int TYPE_OPPO_NOTI = 2;
    public static final int TYPE_SAMSUNG_AUTO = 3;
    public static final int TYPE_HUAWEI_MOBILE_SERVICE = 4;


    private int helpType;

    /**
     * Must run after helpImage is bound. Any other type, including the default 0, hides the image
     * and closes the screen at once.
     */
    private void showHelpForType(){
        if(TYPE_VIVO_AUTO == helpType){
            helpImage.setBackgroundResource(R.drawable.perm_vivo_auto);
        }else if(TYPE_OPPO_NOTI == helpType){
            helpImage.setBackgroundResource(R.drawable.perm_oppo_noti);
        }else if(TYPE_SAMSUNG_AUTO == helpType){
            helpImage.setBackgroundResource(R.drawable.perm_samsung_auto);
        }else if(TYPE_HUAWEI_MOBILE_SERVICE == helpType){
            helpImage.setBackgroundResource(R.drawable.perm_huawei_mobile_service);
        }else{
            helpImage.setVisibility(View.GONE);
            finish();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_perm_help);

        // A missing extra gives 0, which matches no type.
        helpType = getIntent().getIntExtra(KEY_TYPE, 0);
        helpImage = findViewById(R.id.ivHelpStep);
        // The button only dismisses the screen; it records nothing.
        findViewById(R.id.btKnown).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        showHelpForType();

    }
}
