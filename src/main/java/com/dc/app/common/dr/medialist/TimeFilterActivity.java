/*
 * Lets the user pick a start and an end day, hour and minute on wheel pickers and returns them as
 * epoch millis. loadTimes reads "times" (millis as strings) into one day entry per distinct label
 * and fills the hour 0–23 and minute 0–59 wheels. It then applies the "start"/"end" extras, or
 * resets to the whole last day when both are absent. Each wheel change rewrites its label, and
 * clickFilter parses those labels back into millis, so the label formats and the returned values
 * stay tied together; results go back under the same "start"/"end" keys.
 */
package com.dc.app.common.dr.medialist;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.aigestudio.wheelpicker.WheelPicker;
import com.dc.app.common.dr.R;
import com.dc.heijian.m.main.lib.common.base.BaseActivity;
import com.dc.heijian.util.ToastUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 按时间范围筛选
 */
public class TimeFilterActivity extends BaseActivity {
    private static final String TAG = "TimeFilterActivity";

    /**
     * A day entry whose equality compares labels only, so two timestamps with the same formatted
     * month, day and weekday are equal whatever their time. This lets indexOf find the day of any
     * timestamp. It uses the outer tempDate and dayFormat, so it can only be built through an
     * activity instance.
     */
    public class TimeItem {
        public long millis;
        public String label;

        public TimeItem(long millis) {
            this.millis = millis;
            tempDate.setTime(millis);
            label = "  " + dayFormat.format(tempDate) + "  ";
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null)
                return false;
            if (obj instanceof TimeItem) {
                return label.equals(((TimeItem) obj).label);
            }
            return false;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * Filled from the "times" extra and sorted in place by loadTimes.
     */
    public List<String> selectedTimes = null;

    private View startPanel, endPanel;
    private TextView startTimeLabel, endTimeLabel;

    private WheelPicker startDayPicker, startHourPicker, startMinutePicker;
    private WheelPicker endDayPicker, endHourPicker, endMinutePicker;

    /**
     * The two label formats carry literal prefix text and are also used to parse in clickFilter,
     * so changing a pattern changes both what is shown and what is returned.
     */
    private SimpleDateFormat dayFormat = new SimpleDateFormat("MM月dd日E");
    private SimpleDateFormat startTimeFormat = new SimpleDateFormat("开始时间  yyyy年MM月dd日E HH:mm");
    private SimpleDateFormat endTimeFormat = new SimpleDateFormat("结束时间  yyyy年MM月dd日E HH:mm");

    /**
     * One scratch Date is reused by every TimeItem constructor.
     */
    private Date tempDate = new Date();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_time_filter);

        startPanel = findViewById(R.id.start_panel);
        endPanel = findViewById(R.id.end_panel);

        startTimeLabel = findViewById(R.id.time_label_start);
        endTimeLabel = (TextView) findViewById(R.id.time_label_end);

        startDayPicker = findViewById(R.id.day_start);
        startHourPicker = (WheelPicker) findViewById(R.id.hour_start);
        startMinutePicker = (WheelPicker) findViewById(R.id.min_start);

        startHourPicker.setCyclic(true);
        startMinutePicker.setCyclic(true);

        endDayPicker = findViewById(R.id.day_end);
        endHourPicker = (WheelPicker) findViewById(R.id.hour_end);
        endMinutePicker = (WheelPicker) findViewById(R.id.min_end);

        endHourPicker.setCyclic(true);
        endMinutePicker.setCyclic(true);

        // Runs before the listeners are attached, so the first labels come from the explicit
        // update calls in resetRange or applyTimeRange.
        loadTimes(getIntent());

        WheelPicker.OnItemSelectedListener updateStartListener = new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                updateStartLabel();
            }
        };
        WheelPicker.OnItemSelectedListener updateEndListener = new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                updateEndLabel();
            }
        };
        startDayPicker.setOnItemSelectedListener(updateStartListener);
        startHourPicker.setOnItemSelectedListener(updateStartListener);
        startMinutePicker.setOnItemSelectedListener(updateStartListener);
        endDayPicker.setOnItemSelectedListener(updateEndListener);
        endHourPicker.setOnItemSelectedListener(updateEndListener);
        endMinutePicker.setOnItemSelectedListener(updateEndListener);
    }

    /**
     * Sets start to 00:00 and end to 23:59 on the last day in the list; the size checks guard the
     * size()-1 index.
     */
    private void resetRange() {
        startHourPicker.setSelectedItemPosition(0, false);
        startMinutePicker.setSelectedItemPosition(0, false);
        endHourPicker.setSelectedItemPosition(23, false);
        endMinutePicker.setSelectedItemPosition(59, false);
        List<TimeItem> dayItems;
        dayItems = startDayPicker.getData();
        if (dayItems.size() > 0)
            startDayPicker.setSelectedItemPosition(dayItems.size() - 1, false);
        dayItems = endDayPicker.getData();
        if (dayItems.size() > 0)
            endDayPicker.setSelectedItemPosition(dayItems.size() - 1, false);
        updateStartLabel();
        updateEndLabel();
    }

    /**
     * A null intent or a missing "times" extra returns before any wheel gets data.
     */
    private void loadTimes(Intent intent) {
        if (intent == null)
            return;
        selectedTimes = intent.getStringArrayListExtra("times");
        if (selectedTimes == null) {
            Log.d(TAG, "times is null");
            return;
        }
        List<TimeItem> items = new ArrayList<>();
        // An empty list falls back to today as the only day.
        if (selectedTimes.size() > 0) {
            Collections.sort(selectedTimes);
            new Date();
            for (String timesStr : selectedTimes) {
                TimeItem day = new TimeItem(Long.parseLong(timesStr));
                // One entry per day: equal labels are the same day.
                if (!items.contains(day)) items.add(day);
            }
        } else {
            items.add(new TimeItem(System.currentTimeMillis()));
        }
        startDayPicker.setData(items);
        endDayPicker.setData(items);
        // The wheel position equals the value, so position 9 is "  09  ", hour 9; the label
        // updates read positions as hours and minutes because of this.
        List<String> hourItems = new ArrayList<>();
        for (int i = 0; i <= 23; i++) {
            hourItems.add(String.format(String.format("  %02d  ", i)));
        }
        List<String> items2 = new ArrayList<>();
        for (int i = 0; i <= 59; i++) {
            items2.add(String.format(String.format("  %02d  ", i)));
        }
        startHourPicker.setData(hourItems);
        endHourPicker.setData(hourItems);
        startMinutePicker.setData(items2);
        endMinutePicker.setData(items2);
        // -1 marks an absent extra; when both are absent, applyTimeRange resets instead.
        long startTime = intent.getLongExtra("start", -1);
        long endTime = intent.getLongExtra("end", -1);
        applyTimeRange(startTime, endTime);
    }

    /**
     * The day position is found by TimeItem equality against the loaded days; hour and minute come
     * from a Calendar in the default time zone.
     */
    private void applyTimeRange(long startTime, long endTime) {
        if (startTime == -1 && endTime == -1) {
            resetRange();
            return;
        }
        Calendar calendar = Calendar.getInstance();
        int startDay, startHour, startMinute;
        int endDay, endHour, endMinute;
        calendar.setTimeInMillis(startTime);
        TimeItem startTimeItem = new TimeItem(startTime);
        startDay = startDayPicker.getData().indexOf(startTimeItem);
        startHour = calendar.get(Calendar.HOUR_OF_DAY);
        startMinute = calendar.get(Calendar.MINUTE);
        startDayPicker.setSelectedItemPosition(startDay, false);
        startHourPicker.setSelectedItemPosition(startHour, false);
        startMinutePicker.setSelectedItemPosition(startMinute, false);
        calendar.setTimeInMillis(endTime);
        TimeItem endTimeItem = new TimeItem(endTime);
        endDay = endDayPicker.getData().indexOf(endTimeItem);
        endHour = calendar.get(Calendar.HOUR_OF_DAY);
        endMinute = calendar.get(Calendar.MINUTE);
        endDayPicker.setSelectedItemPosition(endDay, false);
        endHourPicker.setSelectedItemPosition(endHour, false);
        endMinutePicker.setSelectedItemPosition(endMinute, false);
        updateStartLabel();
        updateEndLabel();
    }

    /**
     * Combines the selected day's millis with the wheel hour and minute. The seconds and
     * milliseconds of the day's timestamp remain, but the label drops them: a day item at 08:15:42
     * with wheels 09 and 30 shows 09:30.
     */
    private void updateStartLabel() {
        TimeItem startDay = (TimeItem) startDayPicker.getData().get(startDayPicker.getCurrentItemPosition());
        int startHour = startHourPicker.getCurrentItemPosition();
        int startMinute = startMinutePicker.getCurrentItemPosition();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startDay.millis);
        calendar.set(Calendar.HOUR_OF_DAY, startHour);
        calendar.set(Calendar.MINUTE, startMinute);
        String startTime = startTimeFormat.format(calendar.getTime());
        startTimeLabel.setText(startTime);
    }

    /**
     * Mirrors updateStartLabel for the end wheels and label.
     */
    private void updateEndLabel() {
        TimeItem startDay = (TimeItem) endDayPicker.getData().get(endDayPicker.getCurrentItemPosition());
        int startHour = endHourPicker.getCurrentItemPosition();
        int startMinute = endMinutePicker.getCurrentItemPosition();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startDay.millis);
        calendar.set(Calendar.HOUR_OF_DAY, startHour);
        calendar.set(Calendar.MINUTE, startMinute);
        String endTime = endTimeFormat.format(calendar.getTime());
        endTimeLabel.setText(endTime);
    }

    /**
     * Returns a cancelled result with no extras.
     */
    public void clickBack(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    public void clickReset(View view) {
        resetRange();
    }

    /**
     * Parsing a label gives a whole minute, such as 09:30:00.000. Equal start and end pass, since
     * only start > end is refused. A ParseException is only printed, and the activity stays open.
     */
    public void clickFilter(View view) {
        try {
            long startTime = startTimeFormat.parse(startTimeLabel.getText().toString()).getTime();
            long endTime = endTimeFormat.parse(endTimeLabel.getText().toString()).getTime();
            if (startTime > endTime) {
                ToastUtils.showShort("开始时间应小于结束时间");
                return;
            }
            Intent result = new Intent();
            result.putExtra("start", startTime)
                    .putExtra("end", endTime);
            setResult(RESULT_OK, result);
            finish();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles the start panel and swaps the label's right-hand icon: down when hidden, up when
     * shown.
     */
    public void clickStart(View view) {
        if (startPanel.getVisibility() == View.VISIBLE) {
            startPanel.setVisibility(View.GONE);
            startTimeLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.time_filter_drop_icon_down, 0);
        } else {
            startPanel.setVisibility(View.VISIBLE);
            startTimeLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.time_filter_drop_icon_up, 0);
        }
    }

    /**
     * Same toggle for the end panel and its label.
     */
    public void clickEnd(View view) {
        if (endPanel.getVisibility() == View.VISIBLE) {
            endPanel.setVisibility(View.GONE);
            endTimeLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.time_filter_drop_icon_down, 0);
        } else {
            endPanel.setVisibility(View.VISIBLE);
            endTimeLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.time_filter_drop_icon_up, 0);
        }
    }
}
