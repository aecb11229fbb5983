/*
 * Shows one sub-tab's media as a list or a three-column grid, with the rows grouped under day
 * headers, loaded from the phone or the recorder into loadedItems. Each load reply goes through
 * ListListener, which merges and sorts the items and calls showItems; showItems applies the time
 * filter and hands the result to MediaAdapter, which rebuilds its rows. Local broadcasts drive
 * selection mode: entering, leaving and select-all set the checking flag and the action bar, and
 * each toggle broadcasts the count back. A local video first gathers track candidates on a
 * PoiLoadThread and reaches the player through showPois and TraceChoice. Other items open
 * directly, and their REQUEST_PLAY result can trigger a reload.
 */
package com.dc.app.common.dr.medialist.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dc.app.common.dr.R;
import com.dc.app.common.dr.medialist.MediaListActivity;
import com.dc.app.common.dr.medialist.PlayVideoActivity;
import com.dc.app.common.dr.medialist.TimeFilterActivity;
import com.dc.heijian.m.main.fake.Small;
import com.dc.heijian.m.main.kit.Toast;
import com.dc.heijian.m.main.lib.common.dialog.TimaMsgDialog;
import com.dc.heijian.util.VideoUtil;
import com.dc.lib.dr.res.devices.hisilicon.device.DeviceApi;
import com.dc.lib.dr.res.medialist.beans.MediaItem;
import com.dc.lib.dr.res.medialist.config.HotStatus;
import com.dc.lib.dr.res.medialist.config.MediaConfig;
import com.dc.lib.dr.res.medialist.config.MediaTab;
import com.dc.lib.dr.res.medialist.config.SubMediaTab;
import com.dc.lib.dr.res.medialist.dao.Cancelable;
import com.dc.lib.dr.res.medialist.dao.MediaDataAccess;
import com.dc.lib.dr.res.medialist.map.Poi;
import com.dc.lib.dr.res.medialist.util.LoadFilesActionListener;
import com.dc.lib.dr.res.medialist.util.MediaUtils;
import com.dc.lib.dr.res.utils.DrHelper;
import com.dc.trace.core.TraceDBKit;
import com.dc.trace.core.TraceLoc;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The list of one sub-tab of the album: local files or the recorder's files (paged when the
 * variant gives a page size), thumbnails, a selection mode with the tab's actions (download,
 * delete, lock, unlock), the time filter, and opening a photo, a video or a video with its track.
 */
public class MediaListFragment extends Fragment {

    /**
     * Argument keys that onCreate reads back; newInstance sets all three.
     */
    private static final String ARG_GROUP = "ARG_GROUP";
    private static final String ARG_SUB = "ARG_SUB";
    private static final String ARG_FLAT_LOCAL = "ARG_FLAT_LOCAL";
    /**
     * Request codes that onActivityResult tells apart. A REQUEST_PLAY result may ask for a reload,
     * and a REQUEST_FILTER result carries the chosen range.
     */
    private static final int REQUEST_PLAY = 1;
    private static final int REQUEST_FILTER = 2;
    /** A filter end is a whole minute (TimeFilterActivity drops seconds); the minute counts whole. */
    static final long FILTER_END_SPAN = 60 * 1000L;
    /**
     * View type of a day header row; every other row is type 0 and is bound by an ItemHolder.
     */
    private static final int ROW_HEADER = 1;

    /**
     * Set in onAttach, where the host is cast to Activity, so a host that is not an Activity
     * throws there.
     */
    public Activity mContext;
    public SubMediaTab subTab;
    private MediaTab tab;
    /**
     * Key of this list's group in the group-visibility map read by isVisiable.
     */
    private int groupIndex;
    /**
     * Chooses which visibility map isVisiable reads.
     */
    private boolean flatLocal;
    /**
     * Handler on the main looper, passed to the load and action listeners and to the thumbnail
     * loads.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaAdapter adapter;
    /**
     * Every item fetched so far, across all pages and before the time filter; adapter.items holds
     * only the filtered subset.
     */
    private final List<MediaItem> loadedItems = new ArrayList<>();
    private RecyclerView listView;
    private TextView emptyView;
    private TextView filterView;
    private View actionBar;
    private BroadcastReceiver receiver;
    /**
     * True between the enter- and exit-checking broadcasts. It decides whether a tap toggles the
     * selection or opens the item, and whether the check marks are drawn.
     */
    private boolean checking;
    /**
     * Set to true just before onDestroyView cancels the running operation, and reset to false
     * before each download or delete starts.
     */
    private boolean cancelling;
    private Cancelable currentCancelable;
    private PoiLoadThread poiLoader;
    private FileSizeLoader sizeLoader;
    /**
     * Filter bounds in the same unit as MediaItem.time; -1 means no filter. Only filterStart is
     * tested, so both bounds must be set or cleared together.
     */
    private long filterStart = -1;
    private long filterEnd = -1;
    /**
     * Offset of the next page to request. It is advanced by one page size when the request is
     * sent, not when the reply arrives.
     */
    private int nextOffset;
    /**
     * Together with loading, this gates the scroll listener: no page request goes out while
     * another is running or after a short page.
     */
    private boolean hasMorePages;
    private boolean loading;
    /**
     * Visible range written by the scroll listener. It stays -1 until the first scroll callback,
     * which itemShowing treats as every row showing.
     */
    private volatile int firstShown = -1;
    private volatile int lastShown = -1;

    /**
     * Puts group, sub and flatLocal in the arguments, which the framework keeps when it recreates
     * the fragment.
     */
    public static Fragment newInstance(int group, int sub, boolean flatLocal) {
        MediaListFragment fragment = new MediaListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_GROUP, group);
        args.putInt(ARG_SUB, sub);
        args.putBoolean(ARG_FLAT_LOCAL, flatLocal);
        fragment.setArguments(args);
        return fragment;
    }

    public static MediaAdapter getAdapter(MediaListFragment f) {
        return f.adapter;
    }

    public static boolean isCancelling(MediaListFragment f) {
        return f.cancelling;
    }

    public static void setCancelling(MediaListFragment f, boolean cancelling) {
        f.cancelling = cancelling;
    }

    public static void setCurrentCancelable(MediaListFragment f, Cancelable cancelable) {
        f.currentCancelable = cancelable;
    }

    /**
     * Texts for the empty view; showItems picks one by whether the sub-tab is local.
     */
    public static String getEmptyLocal() {
        return "暂无已下载的文件";
    }

    public static String getEmptyRemote() {
        return "记录仪中暂无文件";
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on newInstance having set the arguments; without them getArguments is null and
        // this throws.
        Bundle args = getArguments();
        groupIndex = args.getInt(ARG_GROUP);
        flatLocal = args.getBoolean(ARG_FLAT_LOCAL);
        MediaConfig config = MediaConfig.getInstance();
        tab = config.getMediaTabs().getTab(groupIndex);
        subTab = tab.getSub(args.getInt(ARG_SUB));
        // Created before the view, because ItemHolder.bind queues size requests on it.
        sizeLoader = new FileSizeLoader(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_media_list, container, false);
        listView = root.findViewById(R.id.media_list);
        emptyView = root.findViewById(R.id.media_empty);
        filterView = root.findViewById(R.id.media_time_filter);
        actionBar = root.findViewById(R.id.media_action_bar);
        // The adapter must exist before applyLayout, because the grid's span lookup reads the
        // adapter's view types.
        adapter = new MediaAdapter();
        listView.setAdapter(adapter);
        applyLayout();
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // The cast holds for both layouts, since GridLayoutManager extends
                // LinearLayoutManager.
                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                firstShown = lm.findFirstVisibleItemPosition();
                lastShown = lm.findLastVisibleItemPosition();
                // The item count includes header rows, so this fires when the true last row comes
                // into view and no load is running. Example: with 25 rows, reaching position 24
                // asks for the next page.
                if (hasMorePages && !loading && lastShown >= adapter.getItemCount() - 1) {
                    loadRemotePage();
                }
            }
        });
        filterView.setOnClickListener(v -> openTimeFilter());
        // Each action button is shown only if the sub-tab's action set includes it, and every
        // action works on the checked items of this list.
        bindAction(root, R.id.media_action_download, subTab.action.hasDownload(), v -> download());
        bindAction(root, R.id.media_action_delete, subTab.action.hasDelete(), v -> confirmDelete());
        bindAction(root, R.id.media_action_lock, subTab.action.hasLock(),
                v -> MediaDataAccess.getInstance().lockFiles(checkedItems(), new LockActionListener(this, handler)));
        bindAction(root, R.id.media_action_unlock, subTab.action.hasUnlock(),
                v -> MediaDataAccess.getInstance().unlockFiles(tab.type, checkedItems(), new UnlockActionListener(this, handler)));
        // The receiver is registered before the first load and removed in onDestroyView, so it
        // hears broadcasts only while the view exists.
        registerReceiver();
        load();
        return root;
    }

    private void bindAction(View root, int id, boolean shown, View.OnClickListener l) {
        View v = root.findViewById(id);
        v.setVisibility(shown ? View.VISIBLE : View.GONE);
        v.setOnClickListener(l);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the receiver from onCreateView and cancels any download or delete still running.
        // cancelling is set before cancel is called, so it already reads true while the cancel
        // runs.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
        if (currentCancelable != null) {
            cancelling = true;
            currentCancelable.cancel();
        }
    }

    private void applyLayout() {
        // The layout is read again from shared preferences (grid by default) each time, so a
        // switch broadcast picks up the saved choice.
        boolean grid = mContext.getSharedPreferences("layout", Context.MODE_PRIVATE).getBoolean("grid", true);
        GridLayoutManager gridManager = new GridLayoutManager(mContext, 3);
        // A day header takes the whole width of the grid.
        gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Headers span all three columns and items take one, so each day starts on a fresh
                // row; a day with 4 items fills one full row and one row with a single item.
                return adapter.getItemViewType(position) == ROW_HEADER ? 3 : 1;
            }
        });
        listView.setLayoutManager(grid ? gridManager : new LinearLayoutManager(mContext));
    }

    private void registerReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // getAction is not null-checked; only the five actions added to the filter below
                // reach here.
                switch (intent.getAction()) {
                    case MediaUtils.ACTION_ENTER_CHECKING:
                        checking = true;
                        actionBar.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                        break;
                    case MediaUtils.ACTION_EXIT_CHECKING:
                        checking = false;
                        actionBar.setVisibility(View.GONE);
                        // Leaving selection unchecks every shown item, so nothing stays checked
                        // for the next time selection is entered.
                        for (MediaItem item : adapter.items) {
                            item.checked = false;
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    case MediaUtils.ACTION_CHECKING_ALL:
                        // Every list hears the same select-all broadcast, so only the list whose
                        // group is shown acts on it.
                        if (isVisiable()) {
                            checkAll();
                        }
                        break;
                    case MediaUtils.GROUP_CHANGED_ACTION:
                        // thumbnails are loaded for the shown group only
                        if (isVisiable()) {
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case MediaListActivity.ACTION_SWITCH_LAYOUT:
                        applyLayout();
                        break;
                }
            }
        };
        IntentFilter filter = new IntentFilter(MediaUtils.ACTION_ENTER_CHECKING);
        filter.addAction(MediaUtils.ACTION_EXIT_CHECKING);
        filter.addAction(MediaUtils.ACTION_CHECKING_ALL);
        filter.addAction(MediaUtils.GROUP_CHANGED_ACTION);
        filter.addAction(MediaListActivity.ACTION_SWITCH_LAYOUT);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, filter);
    }

    // ---- loading ----

    private void load() {
        // Starts over: previous items and paging state are cleared. Local lists and unpaged
        // recorder lists arrive whole; when the page size is above 0, the recorder list arrives
        // page by page.
        loadedItems.clear();
        nextOffset = 0;
        hasMorePages = false;
        MediaDataAccess dao = MediaDataAccess.getInstance();
        if (subTab.local) {
            dao.loadLocalFiles(subTab.video, new ListListener());
        } else if (DrHelper.get().mediaPageSize() > 0) {
            loadRemotePage();
        } else {
            dao.loadRemoteFiles(tab.type, new ListListener());
        }
    }

    /**
     * One page from the front camera and one from the rear, from the same offset.
     */
    private void loadRemotePage() {
        // Both offsets move together. With a page size of 20, requests go out at offset 0, then
        // 20, then 40, and so on.
        int size = DrHelper.get().mediaPageSize();
        MediaDataAccess.getInstance().loadRemoteFiles(tab.type, nextOffset, nextOffset, size, new ListListener());
        nextOffset += size;
    }

    private class ListListener extends LoadFilesActionListener {
        ListListener() {
            // loading turns true when a listener is created, which is when a request starts, and
            // turns false in onActionDone.
            super(handler);
            loading = true;
        }

        @Override
        public void onActionSucceed(List<MediaItem> items) {
            int pageSize = DrHelper.get().mediaPageSize();
            // A full page means more may follow. With a page size of 20, a reply of 20 items keeps
            // paging and a reply of 19 stops it; local and unpaged lists never page.
            hasMorePages = !subTab.local && pageSize > 0 && items.size() >= pageSize;
            loadedItems.addAll(items);
            // The whole merged list is sorted again, so a later page's items fall into place among
            // the earlier ones before the day headers are rebuilt.
            MediaUtils.sort(loadedItems);
            showItems();
        }

        @Override
        public void onActionFailed(String msg) {
            hasMorePages = false;
            // A failed first load is always reported. A failed later page is reported unless the
            // variant ignores page errors. Items already loaded stay shown either way.
            if (loadedItems.isEmpty() || !DrHelper.get().ignorePageLoadError()) {
                toast("加载失败：" + msg);
            }
            showItems();
        }

        @Override
        public void onActionDone() {
            loading = false;
        }
    }

    /**
     * Shows the loaded items that fall in the time filter (from its start to the end of its end
     * minute), under one header row a day.
     */
    private void showItems() {
        // A reply can arrive after the fragment is detached, when there is no view left to update.
        if (!isAdded()) {
            return;
        }
        List<MediaItem> shown = new ArrayList<>();
        for (MediaItem item : loadedItems) {
            // Example: with filterStart at 10:00 and filterEnd at 10:30, items from 10:00:00
            // through 10:30:59.999 pass, because FILTER_END_SPAN extends the end by one minute.
            if (filterStart < 0 || (item.time >= filterStart && item.time < filterEnd + FILTER_END_SPAN)) {
                shown.add(item);
            }
        }
        adapter.setItems(shown);
        if (shown.isEmpty()) {
            showEmptyView(subTab.local ? getEmptyLocal() : getEmptyRemote());
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    public void showEmptyView(String text) {
        emptyView.setText(text);
        emptyView.setVisibility(View.VISIBLE);
    }

    public void toast(String text) {
        if (mContext != null && text != null) {
            Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The group of this list is the one shown (thumbnails are fetched only then).
     */
    public boolean isVisiable() {
        // The map may have no entry for this group, hence the null check; a missing group counts
        // as hidden.
        Boolean shown = (flatLocal ? MediaUtils.GROUP_VISIBLE_MAP_LOCAL : MediaUtils.GROUP_VISIBLE_MAP).get(groupIndex);
        return shown != null && shown;
    }

    /**
     * The row is on screen, or the list has not been scrolled or laid out yet.
     */
    public boolean itemShowing(int pos) {
        // Example: before the first scroll firstShown is -1, so every position counts as showing.
        // With rows 3 to 10 on screen, position 11 does not.
        return firstShown < 0 || (pos >= firstShown && pos <= lastShown);
    }

    // ---- selection and actions ----

    private List<MediaItem> checkedItems() {
        // Only shown, filtered items are scanned, so a checked item hidden by the filter is not
        // returned.
        List<MediaItem> list = new ArrayList<>();
        for (MediaItem item : adapter.items) {
            if (item.checked) {
                list.add(item);
            }
        }
        return list;
    }

    private void onItemChecked(MediaItem item) {
        // In a recorder list without multi-select, checking an item first unchecks all the others,
        // so at most one stays checked. Unchecking skips this reset.
        if (!item.checked && !DrHelper.get().enableMultiSelect() && !subTab.local) {
            for (MediaItem other : adapter.items) {
                other.checked = false;
            }
        }
        item.checked = !item.checked;
        adapter.notifyDataSetChanged();
        int count = checkedItems().size();
        Intent intent = new Intent(MediaUtils.ACTION_ON_CHECKING_ITEM);
        intent.putExtra("msg", "已选择" + count + "项");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        // Compares the checked count with the shown item count (header rows excluded) to report
        // whether everything is selected.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(count == adapter.getCount()
                ? MediaUtils.ACTION_CHECKING_ALL_DONE : MediaUtils.ACTION_CHECKING_ALL_CANCEL));
    }

    /**
     * Selects every shown item, or clears the selection when all are selected already.
     */
    private void checkAll() {
        // If every shown item is checked, all are unchecked; otherwise all are checked. An empty
        // list counts as all checked (0 == 0), so it reports 0 and sends the cancel broadcast.
        boolean all = checkedItems().size() == adapter.getCount();
        for (MediaItem item : adapter.items) {
            item.checked = !all;
        }
        adapter.notifyDataSetChanged();
        Intent intent = new Intent(MediaUtils.ACTION_ON_CHECKING_ITEM);
        intent.putExtra("msg", "已选择" + (all ? 0 : adapter.getCount()) + "项");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(all
                ? MediaUtils.ACTION_CHECKING_ALL_CANCEL : MediaUtils.ACTION_CHECKING_ALL_DONE));
    }

    private void download() {
        List<MediaItem> items = checkedItems();
        if (items.isEmpty()) {
            toast("请选择文件");
            return;
        }
        // Reset before each operation, so it reads false until onDestroyView cancels this one.
        cancelling = false;
        MediaDataAccess.getInstance().downloadFiles(items, subTab.video, new DownloadActionListener(this, handler));
    }

    private void confirmDelete() {
        // The checked list is captured when the dialog opens, so check changes made while it is up
        // do not change what gets deleted.
        final List<MediaItem> items = checkedItems();
        if (items.isEmpty()) {
            toast("请选择文件");
            return;
        }
        new TimaMsgDialog.Builder(mContext)
                .setMsg(subTab.local ? "从手机删除" + items.size() + "个文件？" : "从记录仪删除" + items.size() + "个文件？")
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        cancelling = false;
                        MediaDataAccess.getInstance().deleteFiles(tab.type, subTab.local, items,
                                new DeleteActionListener(MediaListFragment.this, handler));
                    }
                }).create().show();
    }

    // ---- time filter ----

    private void openTimeFilter() {
        // All loaded times are passed, not only the shown ones, so the filter screen offers the
        // full range even while a filter is on.
        ArrayList<String> times = new ArrayList<>();
        for (MediaItem item : loadedItems) {
            times.add(String.valueOf(item.time));
        }
        Intent intent = new Intent(mContext, TimeFilterActivity.class);
        intent.putStringArrayListExtra("times", times);
        // The current range is passed only while a filter is on, so the screen can start from it.
        if (filterStart >= 0) {
            intent.putExtra("start", filterStart).putExtra("end", filterEnd);
        }
        startActivityForResult(intent, REQUEST_FILTER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FILTER) {
            // Leaving the filter screen without a range shows every item again.
            boolean ok = resultCode == Activity.RESULT_OK && data != null;
            // If the result lacks a bound, that bound becomes -1, and a missing start turns the
            // filter off in showItems.
            filterStart = ok ? data.getLongExtra("start", -1) : -1;
            filterEnd = ok ? data.getLongExtra("end", -1) : -1;
            filterView.setText(ok ? MediaUtils.parseLongTime(filterStart) + " ~ " + MediaUtils.parseLongTime(filterEnd)
                    : "按时间筛选");
            showItems();
        } else if (requestCode == REQUEST_PLAY && data != null && data.getBooleanExtra("NEED_REFRESH", false)) {
            load();
        }
    }

    // ---- opening items ----

    private void onItemClick(MediaItem item) {
        // The next screen gets its list and position through HotStatus, because the intent carries
        // no extras. The list is copied, so later adapter changes do not reach it.
        HotStatus.setDelete(subTab.action.hasDelete());
        HotStatus.setVideo2Gif(false);
        if (!subTab.video) {
            HotStatus.setSwapData(new ArrayList<>(adapter.items), adapter.items.indexOf(item), subTab.local);
            startActivityForResult(Small.getIntentOfUri("plugin.common.dr/photo", mContext), REQUEST_PLAY);
        } else if (subTab.local) {
            // The track is read from the file and from the phone's trace, then the user picks one.
            PoiLoadThread loader = new PoiLoadThread(this, item);
            // The loader is stored on the fragment before it starts.
            setPoiLoader(this, loader);
            loader.start();
        } else {
            playVideo(item);
        }
    }

    private void playVideo(MediaItem item) {
        HotStatus.setDelete(subTab.action.hasDelete());
        HotStatus.setSwapData(new ArrayList<>(adapter.items), adapter.items.indexOf(item), subTab.local);
        startActivityForResult(new Intent(mContext, PlayVideoActivity.class), REQUEST_PLAY);
    }

    /**
     * start and stop are the two phone-trace lists; the device track passes itself as start and
     * null as stop. fromTrace tells the map screen which source it received.
     */
    private void playWithTrack(MediaItem item, List<Poi> start, List<Poi> stop, boolean fromTrace) {
        HotStatus.setSwapItem(item);
        HotStatus.setPois(start, stop);
        HotStatus.setDelete(subTab.action.hasDelete());
        Intent intent = Small.getIntentOfUri("plugin.common.dr/video_map", mContext);
        intent.putExtra("fromTrace", fromTrace);
        startActivityForResult(intent, REQUEST_PLAY);
    }

    public static void setPoiLoader(MediaListFragment f, PoiLoadThread loader) {
        f.poiLoader = loader;
    }

    public static void clearPois(MediaListFragment f) {
        HotStatus.setPois(null, null);
    }

    /**
     * The clip's own GPS track, read from the file; null for a file on the recorder.
     */
    public static List<Poi> loadPois(MediaListFragment f, String url) {
        // Paths that start with http are on the recorder and have no local file to parse. An empty
        // parse result also becomes null, so callers only test for null.
        if (url == null || url.startsWith("http")) {
            return null;
        }
        List<Poi> pois = DrHelper.get().parseVideoFile(url);
        return pois == null || pois.isEmpty() ? null : pois;
    }

    /**
     * The phone's trace over the clip: from the clip's time on (forwards), or up to it (the clip
     * time taken as its end); null when there is none.
     */
    public static List<Poi> loadTracePois(MediaListFragment f, MediaItem item, boolean forwards) {
        long duration = VideoUtil.getVideoDurationSync(item.url);
        // A clip whose duration cannot be read (0 or less) gets no trace.
        if (duration <= 0) {
            return null;
        }
        // Example: with time T and duration D, forwards asks for T to T+D and backwards for T−D to
        // T. D must be in the same unit as item.time.
        long start = forwards ? item.time : item.time - duration;
        List<Poi> list = new ArrayList<>();
        for (TraceLoc loc : TraceDBKit.listLoc(start, start + duration, 1000)) {
            Poi poi = new Poi();
            poi.latitude = (float) loc.lat;
            poi.longitude = (float) loc.lng;
            poi.angle = loc.angle;
            poi.speed = loc.speed * 3.6f;
            poi.active = true;
            list.add(poi);
        }
        return list.isEmpty() ? null : list;
    }

    /**
     * Offers the tracks found; with none the video plays at once.
     */
    public static void showPois(final MediaListFragment f, final MediaItem item, final List<Poi> pois,
                                final List<Poi> start, final List<Poi> stop) {
        if (!f.isAdded()) {
            return;
        }
        // mobile is true when at least one phone-trace list was found. With neither a device track
        // nor a trace, the video plays directly.
        boolean mobile = start != null || stop != null;
        if (pois == null && !mobile) {
            f.playVideo(item);
            return;
        }
        final TraceChoice choice = new TraceChoice(f, item, pois, start, stop);
        // The choice dialog comes from the host activity if it is a MediaListActivity, otherwise
        // from the nearest MediaListLocalFragment up the parent chain. With neither, the video
        // plays without a track.
        if (f.mContext instanceof MediaListActivity) {
            ((MediaListActivity) f.mContext).showVideoTraceDialog(choice::onClick, pois != null, mobile);
        } else {
            for (Fragment p = f.getParentFragment(); p != null; p = p.getParentFragment()) {
                if (p instanceof MediaListLocalFragment) {
                    ((MediaListLocalFragment) p).showVideoTraceDialog(choice::onClick, pois != null, mobile);
                    return;
                }
            }
            f.playVideo(item);
        }
    }

    private static class TraceChoice {
        final MediaListFragment f;
        final MediaItem item;
        final List<Poi> pois, start, stop;

        TraceChoice(MediaListFragment f, MediaItem item, List<Poi> pois, List<Poi> start, List<Poi> stop) {
            this.f = f;
            this.item = item;
            this.pois = pois;
            this.start = start;
            this.stop = stop;
        }

        /**
         * Maps the chosen view id to a way of playing; any other id does nothing.
         */
        void onClick(int id) {
            if (id == R.id.video_trace_device) {
                f.playWithTrack(item, pois, null, false);
            } else if (id == R.id.video_trace_mobile) {
                f.playWithTrack(item, start, stop, true);
            } else if (id == R.id.video_trace_none) {
                f.playVideo(item);
            }
        }
    }

    // ---- list ----

    /**
     * Rows are the items under a header row for each day; items holds the media only, for the
     * selection and the actions.
     */
    public class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * setItems replaces this list rather than copying it, and removeItems edits it in place.
         */
        List<MediaItem> items = new ArrayList<>();
        private final List<MediaItem> rows = new ArrayList<>();

        public int getCount() {
            return items.size();
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        @Override
        public int getItemViewType(int position) {
            // A header row is a MediaItem whose header flag is set; content rows are the items
            // themselves.
            return rows.get(position).header ? ROW_HEADER : 0;
        }

        /**
         * The items are sorted newest first, so each day's items follow its header.
         */
        void setItems(List<MediaItem> list) {
            items = list;
            rows.clear();
            // Day keys follow the device's default time zone. Example: items from two days give
            // the rows header(day1), day1 items, header(day2), day2 items; section is the row
            // index of a day's header, stored on each of its rows.
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            String last = null;
            int section = -1;
            for (MediaItem item : items) {
                String time = day.format(new Date(item.time));
                if (!time.equals(last)) {
                    section = rows.size();
                    rows.add(new MediaItem().asHeaderItem(time, section));
                    last = time;
                }
                rows.add(item.asContentItem(time, section));
            }
            notifyDataSetChanged();
        }

        /**
         * Removed items leave both the shown list and loadedItems, so a later filter change cannot
         * bring them back; the rows are then rebuilt.
         */
        public void removeItems(List<MediaItem> removed) {
            items.removeAll(removed);
            loadedItems.removeAll(removed);
            setItems(items);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == ROW_HEADER) {
                // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header_layout, parent, false)) {
                };
            }
            return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.media_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            MediaItem row = rows.get(position);
            if (row.header) {
                ((TextView) holder.itemView.findViewById(R.id.header_name)).setText(row.showTime);
            } else {
                ((ItemHolder) holder).bind(row, position);
            }
        }
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView thumb, check;
        final TextView name, info, size, flag;

        ItemHolder(View v) {
            super(v);
            thumb = v.findViewById(R.id.media_item_thumb);
            check = v.findViewById(R.id.media_item_check);
            name = v.findViewById(R.id.media_item_name);
            info = v.findViewById(R.id.media_item_info);
            size = v.findViewById(R.id.media_item_size);
            flag = v.findViewById(R.id.media_item_flag);
        }

        void bind(final MediaItem item, final int pos) {
            // Both fields get the adapter position with header rows counted, the same scale
            // itemShowing compares against.
            item.pos = pos;
            item.posForThumbLoading = pos;
            name.setText(item.name);
            info.setText(item.time > 0 ? MediaUtils.parseLongTime(item.time) : "");
            // Recycled views are bound to new items, so the tag always names the path of the file
            // this size view now shows.
            size.setTag(item.remotePath);
            size.setText(item.sizeStr == null ? "" : item.sizeStr);
            // Sizes are fetched only for recorder items that have none, and only when the variant
            // enables it.
            if (item.sizeStr == null && !subTab.local && DrHelper.get().enableHisiliconFileSize()) {
                FileSizeLoader.request(sizeLoader, item, size);
            }
            String base = subTab.video ? MediaConfig.getInstance().getVideoPath() : MediaConfig.getInstance().getPhotoPath();
            // Event files show the event label first. A recorder file already present in the local
            // folder for its kind shows the downloaded label.
            flag.setText(item.isEvent ? "紧急" : (!subTab.local && MediaUtils.isDownloaded(item, base) ? "已下载" : ""));
            check.setVisibility(checking ? View.VISIBLE : View.GONE);
            check.setImageResource(item.checked ? R.drawable.check_selected : R.drawable.check_unselected);
            // Local videos take a frame from the file itself. Other items use their thumbnail
            // address, and an item with none, or one marked THUMBNAIL_IGNORED, shows the default
            // picture.
            if (subTab.local && subTab.video) {
                GlideHelper.addFlide(MediaListFragment.this, thumb, item.url, handler);
            } else if (item.thumbnail != null && !MediaItem.THUMBNAIL_IGNORED.equals(item.thumbnail)) {
                GlideHelper.addGlide(MediaListFragment.this, thumb, item.thumbnail, item, handler);
            } else {
                thumb.setImageResource(R.mipmap.default_pic);
            }
            itemView.setOnClickListener(v -> {
                if (checking) {
                    onItemChecked(item);
                } else {
                    onItemClick(item);
                }
            });
            // A long press outside selection mode enters it and checks this item. Returning true
            // consumes the press, so no click follows.
            itemView.setOnLongClickListener(v -> {
                if (!checking) {
                    MediaUtils.doEnterChecking(mContext);
                    onItemChecked(item);
                }
                return true;
            });
        }
    }

    /**
     * Fetches the sizes the recorder's list leaves out, one file at a time (hisilicon).
     */
    public static class FileSizeLoader {
        final MediaListFragment fragment;
        /**
         * Allows at most one request at a time: loadNextSize returns while this is true, so the
         * queue moves only after it is cleared again.
         */
        boolean loading;
        /**
         * Every path that has been requested; nothing in this class removes one, so each file is
         * asked for at most once.
         */
        private final Set<String> loadingSet = new HashSet<>();
        /**
         * Insertion-ordered, so requests go out in arrival order. A second request for the same
         * item before it starts replaces its view.
         */
        private final Map<MediaItem, TextView> queue = new LinkedHashMap<>();
        private TextView sizeView;

        FileSizeLoader(MediaListFragment fragment) {
            this.fragment = fragment;
        }

        static void request(FileSizeLoader l, MediaItem item, TextView view) {
            if (!l.loadingSet.contains(item.remotePath)) {
                l.queue.put(item, view);
                loadNextSize(l);
            }
        }

        public static Set<String> getLoadingSet(FileSizeLoader l) {
            return l.loadingSet;
        }

        public static TextView getSizeView(FileSizeLoader l) {
            return l.sizeView;
        }

        public static void loadNextSize(FileSizeLoader l) {
            // Nothing starts while a request is running, the queue is empty or the fragment is
            // detached; queued entries wait for the next call.
            if (l.loading || l.queue.isEmpty() || !l.fragment.isAdded()) {
                return;
            }
            // Takes the oldest queued item; its view becomes sizeView, the view the reply is meant
            // for.
            MediaItem item = l.queue.keySet().iterator().next();
            l.sizeView = l.queue.remove(item);
            l.loading = true;
            l.loadingSet.add(item.remotePath);
            DeviceApi.getFileInfo(item.remotePath, new FileInfoCallback(l, item));
        }
    }
}
