/*
 * Shows a list of MediaFile entries, passed in an intent extra, as a swipeable full-screen pager
 * in one of two modes. In view-only mode the counter shows the page position; in editable mode a
 * checkbox marks the current item selected up to maxNum, the counter shows selected/max and an
 * edit button opens the photo editor for the current image. Selection and edits are written
 * straight into the MediaFile objects of mediaList, and the whole list is handed back as the
 * activity result when the screen is closed by back. Each page is built by the inner adapter,
 * which picks a Glide load path from the item's thumbnail and uri.
 */
package com.dc.app.main.sns.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dc.app.main.sns.entity.MediaFile;
import com.dc.app.main.sns.utils.SnsUtils;
import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.kit.Toast;
import com.dc.heijian.m.main.lib.common.base.BaseActivity;
import com.dc.heijian.util.SaveImageUtil;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

public class ShowPhotoActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Intent extra keys shared by the two static launchers, onCreate and the result intent built
     * in finishWithResult.
     */
    public static final String EXT_MEDIAS = "medias";
    public static final String EXT_POS = "pos";
    public static final String EXT_EDITABLE = "editable";
    public static final String EXT_MAX_NUM = "max_num";

    /**
     * Request code for PhotoEditorActivity; onActivityResult ignores results with any other code.
     */
    private static final int REQUEST_CODE_EDIT = 100;

    // view
    private ViewPager viewPager;
    private TextView counterView;
    private View editButton;
    private View topBar;

    private LayoutInflater inflater;
    private MediaPagerAdapter adapter;

    // data
    private int startPosition;
    private ArrayList<MediaFile> mediaList;
    private boolean editable;
    /**
     * The default of 9 is overwritten in onCreate by the EXT_MAX_NUM extra, which itself defaults
     * to 9 when absent.
     */
    private int maxNum = 9;

    private CheckBox selectBox;
    /**
     * Item on the visible page, set by showPage; the checkbox listener, clickEdit and
     * onActivityResult all act on it, and it stays null if the start position lies beyond the
     * list.
     */
    private MediaFile currentMedia;


    private void initView() {
        inflater = LayoutInflater.from(this);
        topBar = findViewById(R.id.photo_view_top_bar);
        viewPager = findViewById(R.id.photo_view_pager);
        counterView = findViewById(R.id.tvPhotoName);
        selectBox = findViewById(R.id.cb_select);
        editButton = findViewById(R.id.btn_edit);
        // The checkbox and edit button appear only in editable mode; in view-only mode
        // syncCheckBox still updates the hidden box.
        selectBox.setVisibility(editable ? View.VISIBLE : View.GONE);
        editButton.setVisibility(editable ? View.VISIBLE : View.GONE);
        selectBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean checked = selectBox.isChecked();
                // While the box is being checked, the current item's model flag is still false, so
                // countSelected counts only the others: with maxNum 9 and 9 already selected, 9 >=
                // 9 rejects the tap and the box is reverted. Unchecking skips the limit.
                if (checked && countSelected() >= maxNum) {
                    Toast.makeText(ShowPhotoActivity.this, "不能选择更多", Toast.LENGTH_SHORT).show();
                    selectBox.setChecked(false);
                    return;
                }
                currentMedia.checked = checked;
                refreshCounterText();
            }
        });

        refreshCounterText();
    }

    /**
     * Linear count over the whole list of items whose checked flag is set; runs on every checkbox
     * tap and counter refresh.
     */
    private int countSelected() {
        int num = 0;
        for (MediaFile file : mediaList) {
            if (file.checked) {
                num++;
            }
        }
        return num;
    }

    /**
     * Both the top-bar back button and the system back key end here, so closing either way returns
     * RESULT_OK with the possibly modified list, even for callers of showPhotos that asked for no
     * result.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra(EXT_MEDIAS, mediaList);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public void clickBack(View view) {
        finishWithResult();
    }

    public void clickEdit(View view) {
        if (currentMedia != null) {
            // Case-sensitive suffix test on the uri string, so only paths ending in lower-case
            // .gif are refused.
            if (currentMedia.uri.endsWith(".gif")) {
                Toast.makeText(this, "暂不支持编辑GIF", Toast.LENGTH_SHORT).show();
                return;
            }
            PhotoEditorActivity.startEditor(this, currentMedia.uri, REQUEST_CODE_EDIT);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_EDIT) {
            if (resultCode == Activity.RESULT_OK) {
                // On RESULT_OK the path under the ext_new_photo extra replaces the current item's
                // uri, so the returned list carries the edited image.
                String updatedLocalPhoto = data.getStringExtra("ext_new_photo");
                if (currentMedia != null) {
                    currentMedia.uri = updatedLocalPhoto;
                }
            }
            // Runs for any result on this request code; because getItemPosition returns
            // POSITION_NONE, every live page is rebuilt and reloads its image from the current
            // uri.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_photo_layout_sns, Integer.valueOf(Color.BLACK));
        Intent intent = getIntent();
        mediaList = intent.getParcelableArrayListExtra(EXT_MEDIAS);
        startPosition = intent.getIntExtra(EXT_POS, 0);
        editable = intent.getBooleanExtra(EXT_EDITABLE, false);
        maxNum = intent.getIntExtra(EXT_MAX_NUM, 9);
        // An absent or empty list finishes before initView, so the views and adapter are never set
        // up in that case.
        if (mediaList == null || mediaList.size() == 0) {
            Toast.makeText(this, "无有效照片", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        initView();
        setupPager();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The page-change listener is added after setCurrentItem, so the first page is not reported
     * through onPageSelected and showPage is called directly instead.
     */
    private void setupPager() {
        adapter = new MediaPagerAdapter(mediaList);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(startPosition);
        viewPager.addOnPageChangeListener(this);
        showPage(startPosition);
    }

    /**
     * Keeps the edit button shown or hidden together with the top bar; in view-only mode the
     * button stays gone.
     */
    private void toggleTopBarVisibility() {
        if (topBar.getVisibility() == View.VISIBLE) {
            topBar.setVisibility(View.GONE);
            if (editable) {
                editButton.setVisibility(View.GONE);
            }
        } else {
            topBar.setVisibility(View.VISIBLE);
            if (editable) {
                editButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reflects the stored flag without running the click listener, since setChecked does not fire
     * an OnClickListener.
     */
    private void syncCheckBox(MediaFile curItem) {
        selectBox.setChecked(curItem.checked);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        showPage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void showPage(int pos) {
        // Positions outside the list are ignored, leaving currentMedia and the counter unchanged.
        if (mediaList != null && mediaList.size() > pos) {
            currentMedia = mediaList.get(pos);
            syncCheckBox(currentMedia);
            if (editable) {
                refreshCounterText();
            } else {
                // pos + 1 is evaluated before the string concatenation, so index 0 of 5 items
                // shows 1/5.
                counterView.setText(pos + 1 + "/" + mediaList.size());
            }
        }
    }

    /**
     * Counter for editable mode: 3 selected with maxNum 9 shows 3/9.
     */
    private void refreshCounterText() {
        int selectedNum = countSelected();
        counterView.setText(selectedNum + "/" + maxNum);
    }


    /**
     * Builds one page per MediaFile; each page is keyed by its inflated layout, which
     * instantiateItem adds and returns and destroyItem removes.
     */
    public class MediaPagerAdapter extends PagerAdapter {
        private List<MediaFile> items;

        public MediaPagerAdapter(List<MediaFile> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged discard and recreate every instantiated
            // page instead of keeping it.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Reads from the activity's mediaList, which setupPager passed in as items, so the
            // count and the content come from the same list.
            final MediaFile media = mediaList.get(position);
            View layout = inflater.inflate(R.layout.photo_view_item, container, false);

            final PhotoView photoView = layout.findViewById(R.id.photo_view);
            final View loadingView = layout.findViewById(com.kwad.sdk.R.id.loading_view);
            photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
                @Override
                public void onPhotoTap(ImageView view, float x, float y) {
                    toggleTopBarVisibility();
                }
            });
            photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The photo view's tag becomes TRUE only after a full image loads in the
                    // thumbnail branch, so long-press saving works only then; returning false
                    // leaves the long press unconsumed.
                    if (photoView.getTag() != null && (Boolean) photoView.getTag()) {
                        SaveImageUtil.savaImageViewToDCIM(mContext, photoView, media.uri);
                    }
                    return false;
                }
            });
            // Without a thumbnail the tag stays FALSE and the source is chosen by uri: empty gives
            // a placeholder icon, an http prefix goes through SnsUtils.buildGlideUrl, and anything
            // else is loaded as a local path or uri string.
            if (TextUtils.isEmpty(media.thumbnail)) {
                photoView.setTag(Boolean.FALSE);
                Log.e("xxx", "position: " + position + " local : " + media.uri);
                if (TextUtils.isEmpty(media.uri)) {
                    Glide.with(ShowPhotoActivity.this)
                            .load(R.drawable.sns_media_empty_icon)
                            .dontAnimate()
                            .into(photoView);
                } else if (media.uri.startsWith("http")) {
                    // DATA keeps the unmodified source data in the disk cache rather than
                    // transformed results.
                    Glide.with(ShowPhotoActivity.this)
                            .load(SnsUtils.buildGlideUrl(media.uri))
                            .diskCacheStrategy(DiskCacheStrategy.DATA)
                            .dontAnimate()
                            .into(photoView);
                } else {
                    Glide.with(ShowPhotoActivity.this)
                            .load(media.uri)
                            .diskCacheStrategy(DiskCacheStrategy.DATA)
                            .dontAnimate()
                            .into(photoView);
                }
            } else {
                // With a thumbnail, it is loaded as a remote URL and shown while the full image
                // loads; this branch calls startsWith on uri, so uri has to be non-null here.
                RequestBuilder<Drawable> thumbnailBuilder =
                        Glide.with(ShowPhotoActivity.this).load(SnsUtils.buildGlideUrl(media.thumbnail));
                loadingView.setVisibility(View.VISIBLE);
                // The model object doubles as the loading view's tag, so the listeners can compare
                // it by identity with the request that created them.
                final Object url = media.uri.startsWith("http") ? SnsUtils.buildGlideUrl(media.uri) : media.uri;
                loadingView.setTag(url);
                Glide.with(ShowPhotoActivity.this)
                        .load(url)
                        .thumbnail(thumbnailBuilder)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable @org.jetbrains.annotations.Nullable GlideException e,
                                                        Object o, Target<Drawable> target, boolean b) {
                                // The loading view is hidden only while its tag is still this
                                // request's model, compared by identity.
                                if (url == loadingView.getTag()) {
                                    loadingView.setVisibility(View.GONE);
                                }
                                // FALSE on failure keeps long-press saving off for this page.
                                photoView.setTag(Boolean.FALSE);
                                // Returning false in both callbacks lets Glide still deliver the
                                // resource or error result to the photo view.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target,
                                                           DataSource dataSource, boolean b) {
                                if (url == loadingView.getTag()) {
                                    loadingView.setVisibility(View.GONE);
                                }
                                photoView.setTag(Boolean.TRUE);
                                return false;
                            }
                        })
                        .into(photoView);
            }

            container.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object obj) {
            // Removes the same layout that instantiateItem added, which is also the page key.
            container.removeView((View) obj);
        }

    }

    /**
     * View-only launch with no result request; no EXT_MAX_NUM is sent, so maxNum falls back to 9,
     * while the counter shows positions.
     */
    public static void showPhotos(Context context, ArrayList<MediaFile> medias, int pos) {
        Intent intent = new Intent(context, ShowPhotoActivity.class);
        intent.putParcelableArrayListExtra(EXT_MEDIAS, medias);
        intent.putExtra(EXT_POS, pos);
        intent.putExtra(EXT_EDITABLE, false);
        context.startActivity(intent);
    }

    /**
     * Editable launch; the caller receives the list under EXT_MEDIAS in onActivityResult with
     * reqCode, carrying checked flags and any edited uris.
     */
    public static void showPhotosForResult(Activity context, ArrayList<MediaFile> medias, int pos, int maxNum, int reqCode) {
        Intent intent = new Intent(context, ShowPhotoActivity.class);
        intent.putParcelableArrayListExtra(EXT_MEDIAS, medias);
        intent.putExtra(EXT_POS, pos);
        intent.putExtra(EXT_EDITABLE, true);
        intent.putExtra(EXT_MAX_NUM, maxNum);
        context.startActivityForResult(intent, reqCode);
    }

}
