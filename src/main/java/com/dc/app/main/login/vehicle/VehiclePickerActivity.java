/*
 * Lets the user pick a brand and then a series, and returns both to the caller. onCreate sets up a
 * sticky-header list with a fast scroller, then loads the brands, sorts them and groups them under
 * one header per first pinyin letter. Tapping a brand records its id and name and loads that
 * brand's series into BrandKit. It then opens VehicleSeriesActivity for a result. When that screen
 * returns OK, the stored brand fields and the returned series fields go back together as this
 * activity's result.
 */
package com.dc.app.main.login.vehicle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dc.app.main.login.net.ApiCallback;
import com.dc.app.main.login.net.ApiManager;
import com.dc.app.main.login.net.entity.Brand;
import com.dc.app.main.login.net.response.ResVehicleBrand;
import com.dc.app.main.login.net.response.ResVehicleSeries;
import com.dc.app.main.login.net.response.Response;
import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.kit.TimaConfig;
import com.dc.heijian.m.main.lib.common.base.BaseActivity;
import com.dc.heijian.m.main.lib.common.dialog.TimaLoadingDialog;
import com.dc.heijian.util.ToastUtils;

import eu.davidea.fastscroller.FastScroller;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class VehiclePickerActivity extends BaseActivity implements FlexibleAdapter.OnItemClickListener {

    private static final String TAG = "VehiclePickerActivity";

    private static final int REQUEST_SERIES_PICKER = 102;

    public class BrandAdapter extends FlexibleAdapter<AbstractFlexibleItem> {

        public BrandAdapter(@Nullable Object listeners) {
            super(null, listeners, true);
            setDisplayHeadersAtStartUp(true);
        }

        @Override
        public String onCreateBubbleText(int position) {
            // Positions among the scrollable headers show "<" and those among the footers show
            // ">". Every other row shows the first pinyin character of its brand or the name of
            // its section header, with "?" when neither applies.
            if (position < getScrollableHeaders().size()) {
                return "<";
            } else if (position >= getItemCount() - getScrollableFooters().size()) {
                return ">";
            } else {
                IFlexible brandItem = getItem(position);
                String text = "?";
                if (brandItem instanceof BrandItem) {
                    String pinyin = ((BrandItem) brandItem).brand.pinyin;
                    if (pinyin != null && pinyin.length() > 0) {
                        text = pinyin.substring(0, 1);
                    }
                } else if (brandItem instanceof HeaderItem){
                    text = ((HeaderItem) brandItem).name;
                }
                return text;
            }
        }
    }

    private RecyclerView recyclerView;
    private BrandAdapter brandAdapter;
    private LinearLayoutManager listLayoutManager;

    private TimaLoadingDialog loadingDialog;

    /**
     * Does nothing once the activity is finishing; the dialog is built on first use and reused
     * after that.
     */
    private void showLoading() {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new TimaLoadingDialog(this, null);
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void loadBrand() {
        String url = TimaConfig.hosts().HOST_DOMAIN_MG2 + "/carNet/sc/mg/user/vehicle/brand";
        ApiManager.getInstance().listBrand(url, new ApiCallback<ResVehicleBrand>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onStop() {
                hideLoading();
            }

            @Override
            public void onSuccess(ResVehicleBrand obj, boolean fromCache) {
                List<Brand> brandList = obj.list;
                // Brands must be sorted first, because the loop below only starts a new section
                // when the letter changes from the previous brand.
                BrandKit.sort(brandList);

                HeaderItem defaultHeaderItem = new HeaderItem("#");
                HeaderItem headerItem = null;
                String lastHeader = null;
                List<AbstractFlexibleItem> list = new ArrayList<>();
                // Consecutive brands that share a first pinyin letter, compared without case,
                // share one HeaderItem. For example, "aodi", "Audi" and "baoma" give sections "a"
                // and "b". Because lastHeader starts as null, the first brand always creates a
                // header, so no item is given a null header.
                for (Brand brand : brandList) {
                    try {
                        String c = brand.pinyin;
                        if (c.length() > 1) {
                            c = c.substring(0, 1);
                        }
                        if (!c.equalsIgnoreCase(lastHeader)) {
                            headerItem = new HeaderItem(c);
                            lastHeader = c;
                        }
                        list.add(new BrandItem(brand, headerItem));
                    } catch (Exception e) {
                        e.printStackTrace();
                        list.add(new BrandItem(brand, defaultHeaderItem));
                    }
                }
                // Replaces the whole list in one step, after every item and its header have been
                // built.
                brandAdapter.updateDataSet(list, false);
            }

            @Override
            public void onFailed(Response response) {
                Log.e(TAG, "loadBrand failed:" + response);
                ToastUtils.showShortSafe("暂时无法获取品牌信息，稍后再试！");
            }
        });
    }

    private long brandId;
    private String brandText;

    private void loadSeries(long brandId) {
        String url = TimaConfig.hosts().HOST_DOMAIN_MG2 + "/carNet/sc/mg/user/vehicle/series?vehicleBrandId=" + brandId;
        ApiManager.getInstance().listSeries(url, new ApiCallback<ResVehicleSeries>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onStop() {
                hideLoading();
            }

            @Override
            public void onSuccess(ResVehicleSeries obj, boolean fromCache) {
                // The series list must be in BrandKit before the next screen starts, because
                // VehicleSeriesActivity reads it in onCreate and closes if it is null.
                BrandKit.setSeriesList(obj.list);
                Intent intent = new Intent(VehiclePickerActivity.this, VehicleSeriesActivity.class);
                startActivityForResult(intent, REQUEST_SERIES_PICKER);
            }

            @Override
            public void onFailed(Response response) {
                Log.e(TAG, "loadSeries failed:" + response);
                ToastUtils.showShortSafe("暂时无法获取车型信息，稍后再试！");
            }
        });
    }

    private long seriesId;
    private String seriesText;

    public void clickBack(View view) {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        clickBack(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the series screen completes the pick. A cancel leaves this list
        // open so another brand can be tried.
        if (requestCode == REQUEST_SERIES_PICKER) {
            if (resultCode == Activity.RESULT_OK) {
               seriesId = data.getLongExtra("series_id", 0);
               seriesText = data.getStringExtra("series_text");
               onActionDone();
            }
        }
    }

    /**
     * brandId and brandText were set in onClickItem before the series load, so the result carries
     * the brand that was tapped.
     */
    private void onActionDone() {
        Intent intent = new Intent();
        intent
            .putExtra("brand_id", brandId)
            .putExtra("brand_text", brandText)
            .putExtra("series_id", seriesId)
            .putExtra("series_text", seriesText);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * The brand fields are stored before the request, because the series screen returns only the
     * series fields.
     */
    private void onClickItem(BrandItem item) {
        Brand brand = item.brand;
        brandId = brand.id;
        brandText = brand.name;
        loadSeries(brandId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_picker);
        recyclerView = findViewById(R.id.recycler_view);
        // Passing this activity as listener routes row taps to onItemClick.
        brandAdapter = new BrandAdapter(this);
        brandAdapter.setUnlinkAllItemsOnRemoveHeaders(true);
        listLayoutManager = new SmoothScrollLinearLayoutManager(this);
        recyclerView.setLayoutManager(listLayoutManager);
        recyclerView.setAdapter(brandAdapter);
        brandAdapter.setStickyHeaders(true);
        FastScroller fastScroller = findViewById(R.id.fast_scroller);
        fastScroller.setAutoHideEnabled(false);
        fastScroller.setBubbleAndHandleColor(Color.parseColor("#FF7734"));
        fastScroller.setViewsToUse(com.dc.app.common.dr.R.layout.library_fast_scroller_layout,
                com.dc.app.common.dr.R.id.fast_scroller_bubble,
                com.dc.app.common.dr.R.id.fast_scroller_handle);
        brandAdapter.setFastScroller(fastScroller);
        // Called last, so brandAdapter exists before onSuccess calls updateDataSet on it.
        loadBrand();
    }

    @Override
    public boolean onItemClick(View view, int position) {
        AbstractFlexibleItem item = brandAdapter.getItem(position);
        Log.d(TAG, "onItemClick:" + position + ", item:" + item);
        // Header rows are ignored; only a brand row starts the series load.
        if (item instanceof BrandItem) {
            onClickItem((BrandItem) item);
        }
        return false;
    }
}
