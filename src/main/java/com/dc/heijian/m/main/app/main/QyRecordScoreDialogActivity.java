/*
 * Shows a dialog-styled screen that reports a score taken from the launching intent and offers two
 * exits: the close icon only finishes, while the submit button opens the intent's url through
 * Small.openUri as an h5 route and then finishes. Back presses are swallowed, so these buttons are
 * the only way out. Callers supply the score and url as string extras under KEY_SCORE and KEY_URL
 * before starting it.
 */
package com.dc.heijian.m.main.app.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.fake.Small;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 *
 * 弹框的方式展示，兜底分数的弹框
 */
public class QyRecordScoreDialogActivity extends Activity {

    /**
     * Returns the context field, which is assigned only in onCreate, so it is null if called
     * before that.
     */
    public static Context getActivityContext(QyRecordScoreDialogActivity activity){
        return activity.context;
    }

    private Context context;

    public static String KEY_SCORE = "key_score";
    public static String KEY_URL = "key_url";

    @Override
    public void onBackPressed() {
        //屏蔽返回按钮
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qy_record_score_dialog);

        TextView mTvMessage = findViewById(R.id.dialog_message);
        ImageView mCancelBtn = findViewById(R.id.dialog_title_close);
        Button mSubmitBtn = findViewById(R.id.dialog_button1);

        context = this;

        final Intent data = getIntent();
        String scoreText = data.getStringExtra(KEY_SCORE);
        final String url = data.getStringExtra(KEY_URL);


        mTvMessage.setText(String.format(getString(R.string.record_success_to_score), scoreText));

        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QyRecordScoreDialogActivity.this.finish();
            }
        });

        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The url is UTF-8 encoded so that its own ? and & characters stay inside the
                    // single url query parameter of the route.
                    Small.openUri("h5/main?url="+ URLEncoder.encode(url, "utf-8"), QyRecordScoreDialogActivity.getActivityContext(QyRecordScoreDialogActivity.this));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // This runs even when encoding throws, so a tap on submit always closes the
                // dialog.
                QyRecordScoreDialogActivity.this.finish();
            }
        });
    }

}
