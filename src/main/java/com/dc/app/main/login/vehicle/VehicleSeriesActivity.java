/*
 * Shows the series that BrandKit holds, plus a final entry with id 0, and returns the tapped
 * series' id and name as extras of an OK result. If BrandKit holds no list, the screen closes at
 * once without setting a result. Back and clickBack both return a canceled result.
 */
package com.dc.app.main.login.vehicle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dc.app.main.login.net.entity.Series;
import com.dc.heijian.m.main.R;

import java.util.List;

@SuppressWarnings("WeakerAccess")
public class VehicleSeriesActivity extends Activity implements AdapterView.OnItemClickListener {

    private static final String TAG = "VehicleSeriesActivity";

    private ListView listView;
    private ArrayAdapter<Series> adapter;

    public void clickBack(View view) {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        clickBack(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_series);
        List<Series> seriesList = BrandKit.getSeriesList();
        // A null list means no series load succeeded before this screen opened, so there is
        // nothing to show.
        if (seriesList == null) {
            Log.e(TAG, "Series List is null!?");
            finish();
            return;
        }
        listView = findViewById(com.dc.app.common.dr.R.id.list_view);
        listView.setOnItemClickListener(this);
        // Each row uses the name view of the shared row layout, filled with the text of that
        // Series' toString.
        adapter = new ArrayAdapter<>(this, R.layout.item_list_layout, R.id.item_name);
        listView.setAdapter(adapter);

        // A last entry with id 0 lets the user report that the series is not listed. It is added
        // to the adapter alone, so the list BrandKit holds stays as loaded.
        Series seriesNone = new Series();
        seriesNone.id = 0;
        seriesNone.name = "没有我的车系";

        adapter.addAll(seriesList);
        adapter.add(seriesNone);
    }

    private void onActionDone(Series series) {
        Intent intent = new Intent();
        intent
            .putExtra("series_id", series.id)
            .putExtra("series_text", series.name);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position maps straight to the adapter entries, so the last row is the id 0 entry
        // added in onCreate.
        Series series = this.adapter.getItem(position);
        if (series != null) {
            onActionDone(series);
        }
    }
}
