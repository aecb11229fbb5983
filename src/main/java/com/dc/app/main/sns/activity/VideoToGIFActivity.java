/*
 * Turns a video URL from the launching intent into a two-column grid of still frames, one per
 * second of video, lets the user tick up to 20 of them, and then hands the ticked frames to
 * CreateGIFActivity or copies them into the photo directory. The flow runs onCreate, then
 * loadVideoDuration, then buildFrameList, then FrameAdapter.addItems. Each FrameViewHolder loads
 * its thumbnail through Flide and records the decoded file on FrameItem.cachedFile. Selection
 * lives only in FrameItem.checked and is read back through getSelectedItems. A frame cannot be
 * ticked, saved or sent until its cachedFile has been set by that load.
 */
package com.dc.app.main.sns.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.fake.Small;
import com.dc.heijian.m.main.kit.Toast;
import com.dc.heijian.m.main.lib.common.base.BaseActivity;
import com.dc.heijian.m.main.lib.common.dialog.TimaLoadingDialog;
import com.dc.heijian.util.Md5Util;
import com.dc.heijian.util.VideoUtil;
import com.dc.lib.dr.res.medialist.beans.MediaItem;
import com.dc.lib.dr.res.medialist.config.HotStatus;
import com.dc.lib.dr.res.medialist.config.MediaConfig;
import com.dc.lib.dr.res.medialist.util.MediaUtils;
import com.dc.lib.dr.res.utils.TimaUtil;
import com.dc.app.main.sns.view.aspectration.AspectRatioImageView;
import com.dc.lib.ffmpeg.Flide;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class VideoToGIFActivity extends BaseActivity {
    private static final String TAG = "VideoToGifActivity";

    /**
     * Intent key the caller must fill with the video address; without it the activity closes at
     * once in onCreate.
     */
    private static final String EXTRA_VIDEO_URL ="VIDEO_URL";

    private static final int MAX_SELECT_COUNT = 20; //最大选择图片帧数
    private static final int FRAME_INTERVAL_MS = 1000; //截取帧间隔
    private String videoUrl; //视频地址
    private String cachePath;
    /**
     * Set by buildFrameList to whole seconds of video, at least 1.
     */
    private int frameCount; //截取的帧数

    private TimaLoadingDialog loadingDialog;
    private Handler handler;
    private TextView titleView;
    private FrameAdapter adapter;
    private RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_to_gif);

        Intent intent = getIntent();
        videoUrl = intent.getStringExtra(EXTRA_VIDEO_URL);

        // A null or empty URL is rejected before any view or adapter is built, so nothing later
        // has to handle a missing URL.
        if (TextUtils.isEmpty(videoUrl)) {
            toast("无效的视频文件");
            finish();
            return;
        }

        cachePath = MediaConfig.getInstance().getCachePath() + Md5Util.MD5Encode(videoUrl);

        //标题
        titleView = findViewById(R.id.base_title);
        handler = new Handler();
        recyclerView = findViewById(R.id.grid_recycler_view);
        // The click callbacks below act on the FrameItem the adapter resolved from the clicked
        // view, then call notifyItemChanged so only that cell rebinds its checkbox, and then
        // refresh the title count.
        adapter = new FrameAdapter(this, recyclerView, new OnFrameItemClickListener() {
            @Override
            public void onItemClick(FrameItem item, int pos) {
                Log.d(TAG, "click item:"+item);

                // cachedFile is empty until Flide reports a decoded frame, so a frame still
                // loading cannot be selected; this keeps selected items always pointing at a real
                // image file.
                if (TextUtils.isEmpty(item.cachedFile)) {
                    showToast(VideoToGIFActivity.this, "加载中，请稍等...");
                    return;
                }

                // The limit is checked only when ticking an unticked item. With 20 already ticked,
                // a 21st tick is refused, but unticking still works.
                if (!item.checked && adapter.getSelectedItems().size() >= MAX_SELECT_COUNT) {
                    showToast(VideoToGIFActivity.this, "最多只能选择20帧");
                    return;
                }

                item.checked = !item.checked;
                adapter.notifyItemChanged(pos);
                refreshTitle(VideoToGIFActivity.this);
            }

            @Override
            public void onItemLongClick(FrameItem item, int pos) {

                Log.d(TAG, "LongClick item:"+item);

                if (TextUtils.isEmpty(item.cachedFile)) {
                    showToast(VideoToGIFActivity.this, "加载中，请稍等...");
                    return;
                }

                // Toggles the same flag as a plain click, but this path checks no selection limit.
                item.checked = !item.checked;
                adapter.notifyItemChanged(pos);
                refreshTitle(VideoToGIFActivity.this);
            }

            @Override
            public void onFullScreenCLick(FrameItem item, int pos) {
                openPreview(VideoToGIFActivity.this, pos);
            }
        });

        // Two columns in vertical staggered order. Footer items span both columns, which is set
        // per bind in onBindViewHolder.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        loadVideoDuration();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clears the flag that openPhotoPreview sets before it opens the photo viewer, so it is
        // reset whenever this screen comes back to the front.
        HotStatus.setVideo2Gif(false);

    }


    /**
     * With 3 frames ticked the title reads "3/20"; with none it returns to the default title.
     */
    private void updateTitle() {
        int count = adapter.getSelectedItems().size();
        if (count > 0) {
            titleView.setText(count + "/" + MAX_SELECT_COUNT);
        } else {
            titleView.setText("视频转GIF");
        }
    }

    public void clickBack(View v){
        onBackPressed();
    }


    public void clickGIF(View v) {
        List<FrameItem> items = adapter.getSelectedItems();
        // Sorting by timeMs makes the file list follow video time, not the order in which frames
        // were ticked.
        Collections.sort(items);

        ArrayList<String> list = new ArrayList<>();

        // Only cached file paths are passed on; the video URL travels alongside under "video".
        if (items.size() > 0) {

        for (FrameItem f : items) {
            list.add(f.cachedFile);
        }

            Intent it = new Intent(this, CreateGIFActivity.class);
            it.putExtra("video", videoUrl);
            it.putStringArrayListExtra("files", list);
            startActivity(it);
        }else {
            toast("请先选择图片");
        }
    }

    /**
     * Copies one decoded frame into the photo directory and registers it with the media store.
     * Returns false on any copy or scan exception, so the caller can stop at the first failure.
     */
    private boolean saveFrame(FrameItem f) {
        String timeTitle ;
        try{
            // A null title throws here and falls back to the current time in milliseconds; colons
            // are replaced, so a title like 00:02 becomes 00.02 in the file name.
            timeTitle = f.title.replace(":", ".");
        }catch (Exception e){
            timeTitle = String.valueOf(System.currentTimeMillis());
        }
        String fileName;
        try {
            fileName = Uri.parse(f.uri).getLastPathSegment() + "_" + timeTitle + ".jpg";
        } catch (Exception e) {
            fileName = FilenameUtils.getBaseName(f.uri)+"_"+timeTitle+".jpg";
        }

        String copyPath = MediaConfig.getInstance().getPhotoPath() + fileName;

        // Saving the same frame twice produces the same name, so the earlier copy is overwritten.
        try {
            //copy to
            FileUtils.copyFile(new File(f.cachedFile), new File(copyPath));
            //notify
            MediaUtils.updateMediaStorage(VideoToGIFActivity.this, new File(copyPath));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void hideLoadingOnUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
            }
        });
    }

    /**
     * Runs the copies on a plain background thread so file I/O stays off the UI thread. The dialog
     * is shown first and is hidden on every exit path of the loop.
     */
    private void saveAllFrames(final List<FrameItem> items) {
        showLoading();
        new Thread() {
            @Override
            public void run() {
                boolean result = true;
                // Stops at the first frame that fails; frames copied before it stay in the photo
                // directory.
                for (FrameItem f: items) {
                    result = saveFrame(f);
                    if (!result) {

                        // Dialog changes must happen on the UI thread, hence the posted hide.
                        // showToast is safe here because toast itself posts to the UI thread.
                        hideLoadingOnUi();

                        showToast(VideoToGIFActivity.this, "保存失败："+f.title);
                        return;
                    }
                }

                hideLoadingOnUi();
                showToast(VideoToGIFActivity.this, "保存成功");
            }
        }.start();
    }



    public void clickSaveFrames(View v) {
        List<FrameItem> items = adapter.getSelectedItems();
        if (items.size() > 0) {
            saveAllFrames(items);
        } else {
            toast("请先选择图片");
        }
    }

    /**
     * Skipped while finishing, since a dialog cannot be shown on a window being torn down. The
     * dialog is created lazily on first use and then reused.
     */
    private void showLoading() {
        if (this.isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new TimaLoadingDialog(this, null);
        }
        loadingDialog.show();
    }

    private Toast currentToast;

    /**
     * Posts to the UI thread so worker threads and callbacks can call it directly. Cancelling the
     * previous toast makes a new message replace the old one instead of queueing behind it.
     */
    private void toast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (currentToast != null) {
                    currentToast.cancel();
                    currentToast = null;
                }
                currentToast = Toast.makeText(VideoToGIFActivity.this, message, Toast.LENGTH_SHORT);
                currentToast.show();
            }
        });
    }


    /**
     * Same finishing guard as showLoading; the isShowing check makes repeated calls harmless.
     */
    private void hideLoading() {
        if (this.isFinishing()) {
            return;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Owns the frame list and turns raw view clicks into listener calls with the item and its
     * adapter position. The activity changes items only through addItems and the checked flag.
     */
    public class FrameAdapter extends RecyclerView.Adapter<FrameViewHolder> implements View.OnClickListener, View.OnLongClickListener {
        private ArrayList<FrameItem> items;
        private LayoutInflater inflater;
        private RecyclerView recyclerView;
        private OnFrameItemClickListener listener;

        public FrameAdapter(Context context, RecyclerView recyclerView
                , OnFrameItemClickListener listener) {
            this.inflater = LayoutInflater.from(context);
            this.recyclerView = recyclerView;
            this.listener = listener;
            items = new ArrayList<>();
        }

        public void addItems(List<FrameItem> data) {
            items.addAll(data);
            notifyDataSetChanged();
        }

        /**
         * Builds a new list on each call in adapter order, which is time order, so callers can
         * sort or iterate it without touching the adapter's own list.
         */
        public List<FrameItem> getSelectedItems() {
            List<FrameItem> selectedList = new ArrayList<>();
            for (FrameItem item : items) {
                if (item.checked) {
                    selectedList.add(item);
                }
            }
            return selectedList;
        }

        public void clear() {
            this.items.clear();
            notifyDataSetChanged();
        }

        public FrameItem getItem(int i) {
            return items.get(i);
        }

        public List<FrameItem> getItems() {
            return items;
        }

        public int size2() {
            return items.size();
        }

        public boolean hasSelection() {
            Iterator<FrameItem> iterator = items.iterator();
            while (iterator.hasNext()) {
                FrameItem message = iterator.next();
                if (message.checked) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = null;
            // View type 0 inflates a frame cell wired to this adapter's click and long-click
            // handlers. Type 1 inflates a footer whose click handler does nothing.
            switch (viewType) {
                case 0:
                    itemView = inflater.inflate(R.layout.frame_item_content, parent, false);
                    itemView.setOnClickListener(this);
                    itemView.setLongClickable(true);
                    itemView.setOnLongClickListener(this);
                    break;
                case 1:
                    itemView = inflater.inflate(R.layout.frame_item_footer, parent, false);
                    //需要设置一个点击事件来拦截点击
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
                    break;
            }
            FrameViewHolder viewHolder = new FrameViewHolder(itemView);
            return viewHolder;
        }

        public boolean isEmpty() {
            return items.size() == 0;
        }

        @Override
        public void onBindViewHolder(FrameViewHolder holder, final int position) {
            final FrameItem item = items.get(position);
            //设置可能会改变的属性
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            int type = getItemViewType(position);

            switch (type) {
                case 0:
                    lp.setFullSpan(false);
                    break;
                case 1:
                    lp.setFullSpan(true);
                    break;
            }

            holder.itemView.setLayoutParams(lp);
            holder.bind(item, position,listener);
        }

        @Override
        public int getItemViewType(int position) {
            // 1: footer, 0: frame content
            if (position != -1 && items.get(position).footer) {
                return 1;
            } else {
                return 0;
            }
        }

        public void clearItems(List<FrameItem> list) {
            this.items.clear();
            notifyDataSetChanged();
        }

        public void deselectAll() {
            Iterator<FrameItem> iterator = items.iterator();
            while (iterator.hasNext()) {
                FrameItem message = iterator.next();
                message.checked = false;
            }
            notifyDataSetChanged();
        }

        @Override
        public void onClick(View view) {
            // The position is read from the RecyclerView at click time rather than captured at
            // bind time, so it stays correct after inserts. NO_POSITION, returned for a view no
            // longer bound, is ignored.
            int position = recyclerView.getChildAdapterPosition(view);
            if (position != RecyclerView.NO_POSITION) {
                FrameItem item = items.get(position);
                listener.onItemClick(item, position);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            int position = recyclerView.getChildAdapterPosition(view);
            if (position != RecyclerView.NO_POSITION) {
                FrameItem item = items.get(position);
                listener.onItemLongClick(item, position);
            }
            // Returning true consumes the long press, so a plain click does not also fire and undo
            // the toggle.
            return true;
        }
    }

    public interface OnFrameItemClickListener {
        void onItemClick(FrameItem item, int pos);

        void onItemLongClick(FrameItem item, int pos);

        void onFullScreenCLick(FrameItem item, int pos);
    }

    /**
     * Holds one frame's state: its request URI, its time offset, its display title, whether it is
     * ticked, and the local file produced once its thumbnail has loaded.
     */
    public class FrameItem implements Comparable<FrameItem> {
        public String uri;
        public String title;
        public boolean footer;
        public long timeMs;
        public boolean checked;
        public String cachedFile;

        @Override
        public int compareTo(@NonNull FrameItem o) {
            // Orders frames by ascending timeMs, which is what clickGIF relies on when sorting.
            return (int) (timeMs - o.timeMs);
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("FrameItem{");
            sb.append(", uri='").append(uri).append('\'');
            sb.append(", footer=").append(footer);
            sb.append(", title='").append(title).append('\'');
            sb.append(", time=").append(timeMs);
            sb.append(", checked=").append(checked);
            sb.append(", cache='").append(cachedFile).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }


    public class FrameViewHolder extends RecyclerView.ViewHolder {

        private static final int BUFFER_BYTES = 512 * 1024; //512K
        private AspectRatioImageView previewView;
        private TextView timeView;
        private ImageButton fullScreenButton;
        private CheckBox checkBox;

        public FrameViewHolder(View itemView) {
            super(itemView);
            timeView = itemView.findViewById(im.ene.toro.R.id.time);
            previewView = itemView.findViewById(R.id.preview);
            fullScreenButton = itemView.findViewById(R.id.full_screen);
            checkBox = itemView.findViewById(im.ene.toro.R.id.checkbox);

            previewView.setWidthHeightRatio(1.7777778f);
        }

        /**
         * Loads the frame image for item.uri into the preview and stores the decoded file path on
         * the item. That path is what later enables selecting, saving and GIF creation.
         */
        private void loadPreview(final FrameItem item, final int pos) {

            if (previewView == null) {
                return;
            }

            Context ctx = previewView.getContext();
            // Clears any Glide request still attached to this recycled view before Flide takes
            // over the same ImageView.
            Glide.with(ctx).clear(previewView);

            Flide.with(VideoToGIFActivity.this)
                    .load(item.uri)
                    .placeHolder(R.mipmap.default_pic)
                    .error(R.mipmap.default_pic_failed)
                    .listener(new Flide.Listener() {
                        @Override
                        public void onSuccess(String file, boolean fromCache) {
                            // The item is updated even if the holder has since been recycled,
                            // because the listener holds the item itself.
                            item.cachedFile = file;
                            // A rebind is requested only when the frame was newly produced. A
                            // cache hit, such as the one during that rebind, does not notify
                            // again.
                            if (!fromCache) {
                                adapter.notifyItemChanged(pos);
                            }
                        }
                    })
                    .into(previewView);
        }

        public void bind(final FrameItem item, final int position, final OnFrameItemClickListener listener) {
            // Footer items only show their title. Content items also load the preview, mirror
            // checked into the checkbox and rebind the full-screen handler, because item and
            // position are captured fresh on each bind.
            if (item.footer) {
                timeView.setText(item.title);
            } else {
                if (timeView != null) {
                    timeView.setText(item.title);
                }

                loadPreview(item, position);

                checkBox.setChecked(item.checked);

                fullScreenButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onFullScreenCLick(item, position);
                    }
                });
            }
        }

    }


    /**
     * Shows the loading dialog until VideoUtil reports the duration. On failure the user is told
     * and the activity closes, so no grid is ever shown without frames.
     */
    private void loadVideoDuration() {
        //视频长度
        showLoading();
        VideoUtil.getVideoDuration(videoUrl, new VideoUtil.DurationListener() {
            @Override
            public void onFailed() {
                // Both results are moved onto the UI thread before touching the dialog, the toast
                // or the adapter.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    hideLoading();
                    showToast(VideoToGIFActivity.this, "无法获取视频长度信息");
                    finish();
                    }
                });
            }

            @Override
            public void onSucceed(final long durationMs) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    hideLoading();
                    Log.d(TAG, "loadDuration succeed:"+durationMs);
                    buildFrameList(durationMs);
                    }
                });
            }
        });
    }

    private void buildFrameList(final long durationMs) {
        // Integer division drops the last partial second. 4500 ms gives 4 frames at 0, 1000, 2000
        // and 3000 ms; 800 ms gives 0, which is raised to 1 so a short clip still yields the frame
        // at 0 ms.
        frameCount = (int)(durationMs / FRAME_INTERVAL_MS);
        if (frameCount == 0) {
            frameCount = 1;
        }

        ArrayList<FrameItem> items = new ArrayList<FrameItem>();
        for (int i = 0; i < frameCount; i++) {
            FrameItem item = new FrameItem();
            item.timeMs = i * FRAME_INTERVAL_MS;
            // The frame is requested by appending size and time parameters to the video URL, e.g.
            // time=2000 for the third frame; Flide loads this string in loadPreview.
            item.uri = videoUrl + "?w=1920&h=1080&time="+item.timeMs;
            item.title = TimaUtil.longToVideoTime(item.timeMs);

            items.add(item);
        }

        adapter.addItems(items);
    }

    /**
     * Builds a MediaItem for every frame, not just the ticked ones, so pos indexes the same list
     * the grid shows. url is the cached file and may still be null for frames that have not
     * loaded. Names follow the same scheme as saveFrame.
     */
    private void openPhotoPreview(int pos) {
        List<MediaItem> mTempMedias = new ArrayList<>();

        for (FrameItem f : adapter.getItems() ) {
            MediaItem file = new MediaItem();
            file.remotePath = f.uri;
            file.url = f.cachedFile;
            String timeTitle;
            try{
                timeTitle = f.title.replace(":", ".");
            }catch (Exception e){
                timeTitle = String.valueOf(System.currentTimeMillis());
            }

            try {
                file.name = Uri.parse(f.uri).getLastPathSegment() + "_" + timeTitle + ".jpg";
            } catch (Exception e) {
                file.name = FilenameUtils.getBaseName(f.uri)+"_"+timeTitle+".jpg";
            }
            mTempMedias.add(file);
        }

        // Sets the flag that onResume clears, then passes the list, the start position and
        // deletion turned off through HotStatus before opening the photo plugin by URI.
        HotStatus.setVideo2Gif(true);

        HotStatus.setSwapData(mTempMedias, pos, false);
        HotStatus.setDelete(false);

        Small.openUri("plugin.common.dr/photo", this);
    }

    /**
     * Static routes used by the anonymous listener in onCreate to reach the activity's private
     * instance methods.
     */
    private static void showToast(VideoToGIFActivity context, String msg) {
        context.toast(msg);
    }

    static void refreshTitle(VideoToGIFActivity context) {
        context.updateTitle();
    }

    static void openPreview(VideoToGIFActivity context, int pos) {
        context.openPhotoPreview(pos);
    }

    private final int initialZero = 0;
    private final int initialOne = 1;

}
