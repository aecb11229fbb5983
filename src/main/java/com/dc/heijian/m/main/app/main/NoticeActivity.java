/*
 * Shows the notices held by NoticeKit one at a time and records in private preferences the day
 * they were shown. onCreate reads the list and wires two taps. A picture tap opens the current
 * notice's link and closes. The close button moves index forward and closes after the last notice.
 * close clears NoticeKit's list before finishing. isTodayNotShown compares the recorded day with
 * today's date string.
 */
package com.dc.heijian.m.main.app.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.app.main.api.response.NoticeResponse;
import com.dc.heijian.m.main.app.main.utils.NoticeKit;
import com.dc.heijian.util.TimaUriKit;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Shows the fetched notices one after another: picture and title. Tapping the picture opens its
 * link; closing goes to the next one. Notices show once a day: after this screen, none is fetched
 * again until tomorrow.
 */
public class NoticeActivity extends Activity {
    /**
     * The preferences file and key hold the last shown day as the eight-digit yyyyMMdd string from
     * today().
     */
    private static final String SP = "notice_pref";
    private static final String KEY_NOT_SHOWN_DAY = "not_shown_day";

    private List<NoticeResponse.NoticeDto> notices;
    private int index;
    private ImageView picture;
    private TextView title;

    /**
     * True when the notices were already shown today.
     */
    public static boolean isTodayNotShown(Context context) {
        // A missing key gives null, which never equals today's string, so before any notice was
        // ever shown this returns false.
        return today().equals(context.getSharedPreferences(SP, Context.MODE_PRIVATE)
                .getString(KEY_NOT_SHOWN_DAY, null));
    }

    private static String today() {
        // Locale.US keeps the digits ASCII whatever the device language, so the stored and the
        // compared strings match; the day follows the device's default time zone.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        picture = findViewById(R.id.notice_picture);
        title = findViewById(R.id.notice_title);
        notices = NoticeKit.get();
        picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // index is the notice on screen; only the close button advances it, and that
                // button closes before index can pass the last item.
                NoticeResponse.NoticeDto dto = notices.get(index);
                TimaUriKit.openLink(NoticeActivity.this, dto.linkType, dto.jumpUrl);
                close();
            }
        });
        findViewById(R.id.notice_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index++;
                if (index < notices.size()) {
                    show();
                } else {
                    close();
                }
            }
        });
        // An empty list finishes at once without recording the day, so nothing counts as shown
        // today.
        if (notices.isEmpty()) {
            finish();
            return;
        }
        // The day is recorded before the first notice renders, so leaving with the back key still
        // counts as shown, though close() is then not run and NoticeKit keeps its list.
        getSharedPreferences(SP, Context.MODE_PRIVATE).edit().putString(KEY_NOT_SHOWN_DAY, today()).apply();
        show();
    }

    private void show() {
        NoticeResponse.NoticeDto dto = notices.get(index);
        title.setText(dto.title);
        // picCache is a local file path; without one the image is cleared, so the previous
        // notice's picture does not linger.
        if (dto.picCache != null) {
            picture.setImageBitmap(BitmapFactory.decodeFile(dto.picCache));
        } else {
            picture.setImageDrawable(null);
        }
    }

    private void close() {
        NoticeKit.set(null);
        finish();
    }
}
