/*
 * Shows a list of media items as full-screen, zoomable photo pages and acts on the item on screen:
 * download, delete, save to album or share. onCreate reads the item list, start index and mode
 * flags from HotStatus and MediaConfig and hands the list to PhotoPagerAdapter. Page changes
 * update currentItem, and refreshTitle recomputes the downloaded flag that decides which entries
 * buildMenuItems offers. Downloads and deletes go through MediaDataAccess with listener classes
 * that show progress dialogs, share the cancelled flag and set needRefresh on success. Leaving
 * goes through finishWithResult, which returns needRefresh and the last item's name; outside local
 * mode a DrHelper command runs first and the finish waits for its callback.
 */
package com.dc.app.common.dr.medialist;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dc.app.common.dr.R;
import com.dc.app.common.dr.medialist.module.ListPopupAdapter;
import com.dc.app.common.dr.medialist.module.ListPopupItem;
import com.dc.heijian.m.main.kit.Toast;
import com.dc.heijian.m.main.lib.common.base.BaseActivity;
import com.dc.heijian.m.main.lib.common.dialog.TimaMsgDialog;
import com.dc.heijian.m.main.lib.common.dialog.TimaProgressDialog;
import com.dc.heijian.m.main.lib.common.view.HViewPager;
import com.dc.lib.dr.res.medialist.beans.MediaItem;
import com.dc.lib.dr.res.medialist.config.HotStatus;
import com.dc.lib.dr.res.medialist.config.MediaConfig;
import com.dc.lib.dr.res.medialist.dao.Cancelable;
import com.dc.lib.dr.res.medialist.dao.MediaDataAccess;
import com.dc.lib.dr.res.medialist.util.MediaUtils;
import com.dc.lib.dr.res.utils.DrHelper;
import com.dc.lib.dr.res.utils.PausedByHomeKit;
import com.dc.lib.dr.res.utils.TimaUtil;
import com.dc.lib.ffmpeg.Flide;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class PlayPhotoActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	private final static String TAG = "PLayPhotoActivity";

	/**
	 * The popup click handler switches on the row id, not the row position, and buildMenuItems
	 * passes these constants into ListPopupItem. A menu of two or three entries therefore still
	 * maps to these values only if the adapter reports them as ids.
	 */
	private final static int MENU_SHARE_SNS = 0;
	private final static int MENU_SAVE_LOCAL = 1;
	private final static int MENU_DOWNLOAD = 2;
	private final static int MENU_DELETE = 3;
	private final static int MENU_SHARE = 4;

	private List<MediaItem> items;
	private boolean pageIdle = true;
	/**
	 * Index of the selected page, set in onPageSelected and read again from the pager after a
	 * delete.
	 */
	private int currentPos = 0;

	private MediaConfig mediaConfig;
	/**
	 * In local mode each item is a phone file read from item.url. In videoToGif mode pages load
	 * from remotePath and item.url is filled in once loading succeeds.
	 */
	private boolean localMode, videoToGif;
	/**
	 * Directory from MediaConfig that MediaUtils uses to locate an item's downloaded copy.
	 */
	private String photoPath;
	private Handler uiHandler;
	/**
	 * Recomputed by refreshTitle for currentItem and always true in local mode; buildMenuItems
	 * picks the menu set from it.
	 */
	private boolean downloaded;

	private HViewPager viewPager;
	private PhotoPagerAdapter adapter;
	private View topBar;
	private LayoutInflater inflater;
	/**
	 * Set after any successful download or delete and returned to the caller as NEED_REFRESH.
	 */
	private boolean needRefresh;
	public PausedByHomeKit pausedByHome;
	private Activity activity;
	private TextView nameText;
	private MediaItem currentItem;
	/**
	 * Reset before each download or delete and set by the cancel buttons, so onActionFailed can
	 * tell a user cancel from an error when nothing completed.
	 */
	private boolean cancelled = false;

	/**
	 * Builds one PhotoView page per MediaItem. It holds the same list object as the activity's
	 * items field, so removals show through both references.
	 */
	public class PhotoPagerAdapter extends PagerAdapter {

		private List<MediaItem> items;

		public PhotoPagerAdapter(List<MediaItem> items) {
			this.items = items;
		}

		/**
		 * Because getItemPosition returns POSITION_NONE, the notify call makes every remaining
		 * page rebuild against the shortened list.
		 */
		public void removeItems(List<MediaItem> removed) {
			items.removeAll(removed);
			notifyDataSetChanged();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object is the View returned by instantiateItem, so removing it from the
			// container is the whole cleanup.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final MediaItem item = items.get(position);
			Log.d("PlayPhotoActivity.java", "instantiateItem:" + item);
			View view = inflater.inflate(R.layout.photo_view_item, container,
					false);
			PhotoView photoView = view.findViewById(R.id.photo_view);
			final View loadingView = view.findViewById(R.id.loading_view);
			photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
				@Override
				public void onPhotoTap(ImageView view, float x, float y) {
					toggleTopBarVisibility();
				}
			});
			// Three load paths, chosen by mode: the local file through Glide from url; Flide from
			// remotePath; or else the downloaded copy if MediaUtils finds one, otherwise the
			// remote url with the thumbnail shown first.
			if (localMode) {
				Glide.with(activity).load(item.url)
						.placeholder(R.mipmap.default_pic)
						.error(R.mipmap.default_pic_failed).dontAnimate()
						.diskCacheStrategy(DiskCacheStrategy.DATA)
						.into(photoView);
			} else if (videoToGif) {
				Flide.with(activity)
						.load(item.remotePath)
						.placeHolder(R.mipmap.default_pic)
						.error(R.mipmap.default_pic_failed)
						.listener(new Flide.Listener() {
							@Override
							public void onSuccess(String url, boolean fromCache) {
								// clickMore refuses to open the menu while currentItem.url is
								// empty, and the share methods read url in this mode. Setting it
								// here is what enables those actions. refreshTitle touches views,
								// so it is posted to the UI thread.
								item.url = url;
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										refreshTitle();
									}
								});
							}
						}).into(photoView);
			} else {
				// Passed to .thumbnail() below, so the small image shows while the full-size
				// request is still loading.
				RequestBuilder<Drawable> thumbnailReq = Glide.with(activity)
						.load(item.thumbnail)
						.diskCacheStrategy(DiskCacheStrategy.DATA);
				if (MediaUtils.isDownloaded(item, photoPath)) {
					String localPath = MediaUtils.buildLocalPath(photoPath,
							item);
					Glide.with(activity).load(localPath)
							.thumbnail(thumbnailReq).into(photoView);
				} else {
					// the tag lets the listener hide the spinner only for this page's own request
					loadingView.setVisibility(View.VISIBLE);
					loadingView.setTag(item.url);
					Glide.with(activity).load(item.url)
							.diskCacheStrategy(DiskCacheStrategy.DATA)
							.placeholder(R.mipmap.default_pic)
							.thumbnail(thumbnailReq)
							.listener(new RequestListener<Drawable>() {
								@Override
								public boolean onLoadFailed(
										@Nullable @org.jetbrains.annotations.Nullable GlideException e,
										Object model,
										Target<Drawable> target,
										boolean isFirstResource) {
									Log.d("PlayPhotoActivity.java",
											"Load error:" + e
													+ ", isFirstResource:"
													+ isFirstResource);
									// Returning false in both callbacks leaves Glide to update the
									// target as usual. The listener only adds hiding the spinner.
									if (model != null
											&& model.equals(loadingView
													.getTag())) {
										loadingView.setVisibility(View.GONE);
									}
									return false;
								}

								@Override
								public boolean onResourceReady(
										Drawable resource,
										Object model,
										Target<Drawable> target,
										DataSource dataSource,
										boolean isFirstResource) {
									Log.d("PlayPhotoActivity.java",
											"onResourceReady:" + model
													+ ", isFirstResource:"
													+ isFirstResource);
									if (model != null
											&& model.equals(loadingView
													.getTag())) {
										loadingView.setVisibility(View.GONE);
									}
									return false;
								}
							}).into(photoView);
				}
			}
			// PagerAdapter requires instantiateItem to attach the view itself. The returned view
			// is also the key object that isViewFromObject compares against.
			container.addView(view);
			return view;
		}

		// forces all pages to be rebuilt on notifyDataSetChanged
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activity = this;
		this.inflater = LayoutInflater.from(this);
		this.uiHandler = new Handler();
		mediaConfig = MediaConfig.getInstance();
		// Without a MediaConfig there is no photo path, so the screen closes before any layout is
		// inflated.
		if (mediaConfig == null) {
			finish();
			return;
		}
		items = HotStatus.getItems();
		localMode = HotStatus.isLocal();
		videoToGif = HotStatus.isVideo2Gif();
		photoPath = mediaConfig.getPhotoPath();
		// pos must be a valid index into items. It selects both the first currentItem and the
		// pager's start page.
		int pos = HotStatus.getPos();
		if (items == null || items.size() == 0) {
			finish();
			Toast.makeText(this, "照片列表为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// Created only after the early-exit checks, which is why onPause and onResume null-check
		// it.
		pausedByHome = PausedByHomeKit.create(this);
		setContentView(R.layout.activity_media_play_photo, Color.BLACK);
		nameText = ((TextView) findViewById(R.id.tvPhotoName));
		topBar = findViewById(R.id.photo_view_top_bar);
		viewPager = findViewById(R.id.photo_view_pager);
		adapter = new PhotoPagerAdapter(items);
		viewPager.setAdapter(adapter);
		// The title is set by hand here because the page-change listener is added after
		// setCurrentItem, so the initial selection never reaches onPageSelected.
		currentItem = items.get(pos);
		refreshTitle();
		viewPager.setCurrentItem(pos);
		viewPager.addOnPageChangeListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		pageIdle = state == ViewPager.SCROLL_STATE_IDLE;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// refreshTitle also recomputes downloaded, so the next menu matches the newly shown page.
		currentPos = position;
		currentItem = items.get(position);
		refreshTitle();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (pausedByHome != null) {
			pausedByHome.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (pausedByHome != null) {
			// The flag is set true on resume and cleared just before this screen starts a share
			// activity or finishes.
			pausedByHome.setNextHomeEvent(true);
		}
	}

	public void clickBack(View v) {
		onBackPressed();
	}

	public void clickMore(View v) {
		// Every menu action needs currentItem.url. Until it is set, a loading toast is shown
		// instead of the menu.
		if (currentItem == null || TextUtils.isEmpty(currentItem.url)) {
			toast("加载中，请稍等...");
			return;
		}
		try {
			final ListPopupWindow popup = new ListPopupWindow(this);
			popup.setAnchorView(v);
			popup.setDropDownGravity(Gravity.END);
			// dpToPx converts 146 dp; at density 3.0 that gives 438 px.
			popup.setWidth(dpToPx(146));
			popup.setModal(true);
			ListPopupAdapter adapter = new ListPopupAdapter(buildMenuItems());
			popup.setAdapter(adapter);
			popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int i, long l) {
					switch ((int) l) {
					case MENU_DELETE: {
						delete();
						break;
					}
					case MENU_DOWNLOAD: {
						downloadFromMenu();
						break;
					}
					case MENU_SAVE_LOCAL: {
						saveToAlbumFromMenu();
						break;
					}
					case MENU_SHARE_SNS: {
						shareSnsCurrent();
						break;
					}
					case MENU_SHARE: {
						shareLocalFromMenu();
						break;
					}
					}
					popup.dismiss();
				}
			});
			popup.setBackgroundDrawable(ContextCompat.getDrawable(this,
					R.drawable.popup_background));
			popup.show();
			// The list view exists only after show(), so the scrollbar can only be disabled
			// afterwards.
			popup.getListView().setVerticalScrollBarEnabled(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void doShareSNS() {
		String path;
		// In local and videoToGif modes the file is item.url itself; otherwise it is the
		// downloaded copy under photoPath. If the file is missing, the user gets a toast and
		// nothing is shared.
		if (localMode || videoToGif) {
			path = currentItem.url;
		} else {
			path = MediaUtils.buildLocalPath(photoPath, currentItem);
		}
		if (TextUtils.isEmpty(path) || !new File(path).exists()) {
			toast("文件不存在！");
			return;
		}
		if (pausedByHome != null) {
			pausedByHome.setNextHomeEvent(false);
		}
		TimaUtil.shareImage(this, path);
	}

	private void shareLocalFile() {
		String path;
		if (localMode || videoToGif) {
			path = currentItem.url;
		} else {
			path = MediaUtils.buildLocalPath(photoPath, currentItem);
		}
		if (TextUtils.isEmpty(path) || !new File(path).exists()) {
			toast("文件不存在！");
			return;
		}
		if (pausedByHome != null) {
			pausedByHome.setNextHomeEvent(false);
		}
		// The file is exposed as a content URI under this provider authority, and the read-grant
		// flag lets the chosen app open it.
		Uri fileUri = FileProvider.getUriForFile(activity,
				"com.dc.heijian.m.main", new File(path));
		startActivity(ShareCompat.IntentBuilder.from(activity).setType("image/*")
				.setStream(fileUri).createChooserIntent()
				.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
	}

	private void shareLocalFromMenu() {
		shareLocalFile();
	}

	private void delete() {
		confirmDelete();
	}

	private void confirmDelete() {
		if (currentItem == null) {
			return;
		}
		String msg = "从记录仪删除文件？";
		// Only the prompt text depends on the mode; the delete itself receives localMode in
		// deleteCurrent.
		if (localMode) {
			msg = "从手机删除文件？";
		}
		new TimaMsgDialog.Builder(this).setMsg(msg)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface,
							int which) {
						dialogInterface.dismiss();
					}
				}).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface,
							int which) {
						deleteCurrent();
						dialogInterface.dismiss();
					}
				}).create().show();
	}

	private void downloadFromMenu() {
		downloadCurrent();
	}

	private void saveToAlbumFromMenu() {
		saveToAlbum();
	}

	/**
	 * Copies the file at item.url into the photo directory under the item's name. The path is
	 * plain concatenation, so a photo path of "/p/" and a name "a.jpg" gives "/p/a.jpg"; the path
	 * needs a trailing separator.
	 */
	private void saveToAlbum() {
		String from = currentItem.url;
		String to = MediaConfig.getInstance().getPhotoPath() + currentItem.name;
		try {
			FileUtils.copyFile(new File(from), new File(to));
			toast("保存成功");
		} catch (Exception e) {
			e.printStackTrace();
			toast("保存失败：" + e.getMessage());
		}
	}

	private void shareSnsCurrent() {
		doShareSNS();
	}

	/**
	 * onPreAction creates the dialog that the other callbacks use, so it must run before onStep,
	 * onSubStep and onActionDone.
	 */
	public class DownloadActionListener extends MediaDataAccess.FilesActionListener {
		public TimaProgressDialog progressDialog;

		public DownloadActionListener(Handler uiHandler) {
			super(uiHandler);
		}

		@Override
		public void onPreAction(List<MediaItem> items,
				final Cancelable cancelable) {
			progressDialog = new TimaProgressDialog(PlayPhotoActivity.this.activity,
					"正在下载...");
			// Back cannot dismiss the dialog; only the close button cancels, through
			// DownloadCancelListener.
			progressDialog.setCancelable(false);
			progressDialog.setCloseButton(new DownloadCancelListener(
					cancelable));
			progressDialog.setProgress(0);
			progressDialog.show();
		}

		public class DownloadCancelListener implements DialogInterface.OnClickListener {
			private final Cancelable cancelable;

			public DownloadCancelListener(final Cancelable cancelable) {
				this.cancelable = cancelable;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {
				PlayPhotoActivity.this.cancelled = true;
				cancelable.cancel();
				progressDialog.setMsg("正在取消...");
			}
		}

		@Override
		public void onSubStep(long done, long total) {
			// Percent of the current file, e.g. done 512 of total 2048 gives 25.
			progressDialog.setProgress((int) (done * 100.0f / total));
		}

		@Override
		public void onStep(MediaItem item, List<MediaItem> items) {
			// The position in the batch is 1-based, so the second of three items shows "2/3". The
			// bar restarts at zero for each file.
			int step = items.indexOf(item);
			progressDialog.setMsg("正在下载文件：" + (step + 1) + "/" + items.size());
			progressDialog.setProgress(0);
		}

		@Override
		public void onActionFailed(final List<MediaItem> failed,
				final List<MediaItem> done, final String msg) {
			// A partial result counts as success. Only when nothing finished does the user see the
			// cancel message or the error text.
			if (done.size() == 0) {
				if (PlayPhotoActivity.this.cancelled) {
					toast("下载已取消");
				} else {
					toast(msg);
				}
				refreshTitle();
			} else {
				onActionSucceed(done);
			}
		}

		@Override
		public void onActionSucceed(final List<MediaItem> done) {
			needRefresh = true;
			toast("下载成功");
			// Rebuilding the pages makes the downloaded item reload from its local copy.
			// refreshTitle then flips downloaded, so the menu switches to the share and delete
			// set.
			adapter.notifyDataSetChanged();
			refreshTitle();
		}

		@Override
		public void onActionDone() {
			// The dialog is skipped once the activity is finishing.
			if (isFinishing()) {
				return;
			}
			progressDialog.dismiss();
		}
	}

	private void downloadCurrent() {
		// Downloads run one item at a time: only the page on screen is sent.
		List<MediaItem> items = new ArrayList<MediaItem>();
		items.add(currentItem);
		cancelled = false;
		MediaDataAccess.getInstance().downloadFiles(
				items, false, new DownloadActionListener(uiHandler));
	}

	@Override
	public void onBackPressed() {
		// Local mode leaves at once. Otherwise a loading dialog stays up until DrHelper's
		// callback, which then finishes with the result.
		if (localMode) {
			finishWithResult();
			return;
		}
		showLoadingDialog();
		DrHelper.get().notifyDVRAppExitPlaying(
				new DrHelper.CommandCallback(this) {
					@Override
					public void done() {
						Log.d("PLayPhotoActivity",
								"notifyDVRAppExitPlaying done");
						PlayPhotoActivity.this.hideLoadingDialog();
						finishWithResult();
					}
				});
	}

	public class DeleteActionListener extends MediaDataAccess.FilesActionListener {
		public TimaMsgDialog progressDialog;
		public TextView progressText;
		/**
		 * The same single-item list passed to deleteFiles; on success it is removed from the
		 * pager.
		 */
		private final List deleteItems;

		public DeleteActionListener(Handler uiHandler,
				final List deleteItems) {
			super(uiHandler);
			this.deleteItems = deleteItems;
		}

		@Override
		public void onPreAction(List<MediaItem> items, final Cancelable cancelable) {
			// Cancel sits on the positive button. The message view is kept so onStep and the
			// cancel handler can rewrite its text.
			progressDialog = new TimaMsgDialog.Builder(activity)
					.setMsg("正在删除文件...")
					.setPositiveButton("取消", new DeleteCancelListener(cancelable))
					.create();
			progressText = progressDialog.getMsgView();
			progressDialog.show();
		}

		public class DeleteCancelListener implements DialogInterface.OnClickListener {
			private final Cancelable cancelable;

			public DeleteCancelListener(final Cancelable cancelable) {
				this.cancelable = cancelable;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The inner class has no field of its own here, so this writes the activity's
				// cancelled flag that onActionFailed reads.
				cancelled = true;
				cancelable.cancel();
				progressText.setText("正在取消...");
			}
		}

		@Override
		public void onStep(MediaItem item, List<MediaItem> items) {
			progressText.setText("正在删除文件...");
		}

		@Override
		public void onActionFailed(final List<MediaItem> failed, final List<MediaItem> done,
				final String msg) {
			if (done.size() == 0) {
				if (cancelled) {
					toast("删除已取消");
				} else {
					toast("删除失败");
				}
			} else {
				onActionSucceed(done);
			}
			// Runs in both branches, so the title and downloaded flag are refreshed after any
			// outcome.
			refreshTitle();
		}

		@Override
		public void onActionSucceed(final List<MediaItem> done) {
			needRefresh = true;
			toast("删除成功");
			adapter.removeItems(deleteItems);
			items.removeAll(deleteItems);
			if (adapter.getCount() > 0) {
				// After removal the pager keeps its index within the new count, so the item is
				// re-read from the shared list at that index; deleting index 2 of 3 leaves index
				// 1.
				currentPos = viewPager.getCurrentItem();
				currentItem = items.get(currentPos);
				refreshTitle();
			} else {
				// Once the last item is deleted, the screen leaves through the normal back path,
				// including the device notification outside local mode.
				onBackPressed();
			}
		}

		@Override
		public void onActionDone() {
			if (isFinishing()) {
				return;
			}
			progressDialog.dismiss();
		}
	}

	private void deleteCurrent() {
		List<MediaItem> items = new ArrayList<MediaItem>();
		items.add(currentItem);
		cancelled = false;
		MediaDataAccess.getInstance().deleteFiles(3, localMode, items,
				new DeleteActionListener(uiHandler, items));
	}

	private void finishWithResult() {
		Intent intent = new Intent();
		intent.putExtra("NEED_REFRESH", needRefresh);
		// currentItem must be non-null here, since its name is returned as LAST_NAME.
		intent.putExtra("LAST_NAME", currentItem.name);
		setResult(RESULT_OK, intent);
		// Detaching the adapter drops all page views before finish.
		viewPager.setAdapter(null);
		if (pausedByHome != null) {
			pausedByHome.setNextHomeEvent(false);
		}
		finish();
	}

	public void toast(final String text) {
		Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
	}

	private List<ListPopupItem> buildMenuItems() {
		List<ListPopupItem> menuItems = new ArrayList<ListPopupItem>();
		// When downloaded, the menu offers save (videoToGif only), delete (only if HotStatus
		// allows it) and share. Otherwise it offers download and delete.
		if (downloaded) {
			if (videoToGif) {
				menuItems.add(new ListPopupItem(MENU_SAVE_LOCAL, "保存到本地相册"));
			}
			if (HotStatus.hasDelete()) {
				menuItems.add(new ListPopupItem(MENU_DELETE, "删除"));
			}
			menuItems.add(new ListPopupItem(MENU_SHARE, "分享"));
		} else {
			menuItems.add(new ListPopupItem(MENU_DOWNLOAD, "下载"));
			menuItems.add(new ListPopupItem(MENU_DELETE, "删除"));
		}
		return menuItems;
	}

	private int dpToPx(int dp) {
		float scale = getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating.
		return (int) (dp * scale + 0.5f);
	}

	private void refreshTitle() {
		if (currentItem == null) {
			return;
		}
		nameText.setText(currentItem.name);
		if (localMode) {
			downloaded = true;
		} else {
			// Outside local mode, the flag is true only when MediaUtils finds the item's copy
			// under photoPath.
			downloaded = MediaUtils.isDownloaded(currentItem, photoPath);
		}
	}

	private void toggleTopBarVisibility() {
		// Called on every photo tap, so each tap flips the top bar between shown and gone.
		topBar.setVisibility(topBar.getVisibility() == View.VISIBLE ? View.GONE
				: View.VISIBLE);
	}
}
