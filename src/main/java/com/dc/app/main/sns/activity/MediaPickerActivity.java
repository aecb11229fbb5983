/*
 * Lets the user browse image or video files found by recursively scanning four fixed storage
 * folders, shown newest first in a grid. The launch intent picks the mode. Image mode shows a
 * 3-column grid where items can be checked up to a maximum, and the title shows the checked count.
 * Video mode shows a 2-column grid where tapping an item opens the video editor. The adapter's
 * list of MediaFile objects is the shared state: view holders toggle its checked flags, the photo
 * viewer returns a replacement list, and clickNext hands the checked subset back to a caller that
 * launched it for a result.
 */
package com.dc.app.main.sns.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dc.app.main.sns.entity.MediaFile;
import com.dc.app.main.sns.view.aspectration.AspectRatioImageView;
import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.kit.Toast;
import com.dc.heijian.m.main.lib.common.base.BaseActivity;
import com.dc.heijian.m.main.lib.common.config.Config;
import com.dc.lib.ffmpeg.Flide;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class MediaPickerActivity extends BaseActivity {
	public static final String TITLE = "选择照片(%1d/%1d)";

	/**
	 * Holds the MediaFile list behind the grid; every mutating call refreshes the whole grid with
	 * notifyDataSetChanged, and getItems returns the live list itself, so changes made through it
	 * show up in the grid.
	 */
	public class MediaAdapter extends RecyclerView.Adapter<MediaViewHolder> {
		private Context context;
		private ArrayList<MediaFile> items;
		private LayoutInflater inflater;

		public MediaAdapter(Context ctx) {
			context = ctx;
			items = new ArrayList<>();
			inflater = LayoutInflater.from(ctx);
		}

		public void addItem(MediaFile mf) {
			items.add(mf);
			notifyDataSetChanged();
		}

		public void addItems(List<MediaFile> mfs) {
			items.addAll(mfs);
			notifyDataSetChanged();
		}

		public MediaFile getItem(int itemPos) {
			return items.get(itemPos);
		}

		public void clear() {
			items.clear();
			notifyDataSetChanged();
		}

		public ArrayList<MediaFile> getItems() {
			return items;
		}

		/**
		 * Counts with a full scan on each call; the check toggle and updateTitle both call it on
		 * every tap.
		 */
		public int getCheckedCount() {
			int cnt = 0;
			for (MediaFile mf : items) {
				if (mf.checked) cnt++;
			}
			return cnt;
		}

		@Override
		public void onBindViewHolder(@NonNull MediaViewHolder holder, int position) {
			holder.bind(context, items.get(position), position);
		}

		@NonNull
		@Override
		public MediaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View itemView = inflater.inflate(R.layout.media_item_sns, parent, false);
			MediaViewHolder vh = new MediaViewHolder(itemView);
			return vh;
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		public void removeItem(MediaFile mf) {
			items.remove(mf);
			notifyDataSetChanged();
		}
	}

	/**
	 * Non-static inner class, so it reads the activity's isVideo, maxNum and adapter directly;
	 * isVideo must already be set when holders are created.
	 */
	public class MediaViewHolder extends RecyclerView.ViewHolder {
		private AspectRatioImageView previewView = null;
		private ImageView checkBox;
		private View checkView;

		public MediaViewHolder(@NonNull View itemView) {
			super(itemView);
			previewView = itemView.findViewById(com.dc.app.common.dr.R.id.media_preview);
			checkBox = itemView.findViewById(R.id.media_checkbox);
			checkView = itemView.findViewById(R.id.media_check_view);
			// Video cells use a 16:9 box (1.777778 is about 16/9) and hide the check control
			// because a video is opened on tap; image cells are square.
			if (isVideo) {
				previewView.setWidthHeightRatio(1.777778f);
				checkView.setVisibility(View.GONE);
			} else {
				previewView.setWidthHeightRatio(1f);
			}

			previewView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The file and position come from view tags set in bind, so a recycled holder
					// acts on the item it currently shows.
					Object obj = v.getTag(R.id.media_item_key_file);
					if (obj instanceof MediaFile) {
						if (isVideo) {
							openVideoEditor(MediaPickerActivity.this, (MediaFile) obj);
						} else {
							// Passes the whole list with its checked flags and maxNum so the
							// viewer can change selections; its returned list replaces the adapter
							// contents in onActivityResult.
							int pos = ((Integer) v.getTag(R.id.media_item_key_pos)).intValue();
							ShowPhotoActivity.showPhotosForResult(MediaPickerActivity.this,
									adapter.getItems(), pos, maxNum, REQUEST_SHOW_PHOTO);
						}
					}
				}
			});

			checkView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Object obj = v.getTag(R.id.media_item_key_file);
					if (obj instanceof MediaFile) {
						((MediaFile) obj).checked = !((MediaFile) obj).checked;
						if (((MediaFile) obj).checked) {
							if (adapter.getCheckedCount() > maxNum) {
								((MediaFile) obj).checked = false;
								toast("不能选择更多");
							}
						}
						updateTitle();
						// Redraws only this cell so its checkbox image and dimming are refreshed.
						adapter.notifyItemChanged(((Integer) v.getTag(R.id.media_item_key_pos)).intValue());
					}
				}
			});
		}

		/**
		 * Video cells load through Flide; image cells load through Glide with the source data
		 * cached on disk, and show the check state as a checkbox image plus alpha 156 of 255 for
		 * checked items.
		 */
		public void bind(Context ctx, MediaFile mf, int pos) {
			previewView.setTag(R.id.media_item_key_file, mf);
			previewView.setTag(R.id.media_item_key_pos, Integer.valueOf(pos));
			if (isVideo) {
				Flide.with(MediaPickerActivity.this).load(mf.uri).into(previewView);
			} else {
				Glide.with(ctx).load(mf.uri).placeholder(com.dc.app.common.dr.R.drawable.ic_launcher_share)
						.diskCacheStrategy(DiskCacheStrategy.DATA)
						.dontAnimate().into(previewView);
				checkView.setTag(R.id.media_item_key_file, mf);
				checkView.setTag(R.id.media_item_key_pos, Integer.valueOf(pos));
				checkBox.setImageResource(mf.checked ? com.dc.app.common.dr.R.drawable.check_selected : com.dc.app.common.dr.R.drawable.check_unselected);
				previewView.setImageAlpha(mf.checked ? 156 : 255);
			}
		}
	}

	/**
	 * Request codes that onActivityResult uses to tell the photo viewer's result from the video
	 * editor's.
	 */
	private static final int REQUEST_SHOW_PHOTO = 1, REQUEST_EDIT_VIDEO = 2;
	private static final String[] VIDEO_EXTS = new String[]{
			".mp4", ".mkv", ".mov", ".avi", ".ts", ".rm"
	};
	private static final String[] IMAGE_EXTS = new String[]{
			".jpg", ".jpeg", ".png", ".bmp", ".gif"
	};
	public static final String EXT_IS_VIDEO = "is_video",
		EXT_MAX_NUM = "max_num",
		EXT_REQUEST_FOR_RESULT = "request_for_result",
		EXT_FILES = "files",
			EXT_IS_DCIM="is_dcim";
	/**
	 * Folders scanned on open; each is walked recursively by collectFiles.
	 */
	public static final String DR_PATH = Config.ROOTDIR + "dr/";
	public static final String TIMA_STAR_PATH = Environment.getExternalStorageDirectory().toString()+ "/" + "TimaStar" + "/";
	public static final String RM_PHOTO_PATH = Config.ROOTDIR + "rm/video/";
	public static final String RM_VIDEO_PATH = Config.ROOTDIR + "rm/photo/";
	/**
	 * Upper bound on checked items; onCreate overwrites it from EXT_MAX_NUM, with 9 as the
	 * default.
	 */
	private int maxNum = 9;

	private TextView titleView, emptyView;
	private Button titleButton;
	private RecyclerView recyclerView;
	private MediaAdapter adapter;
	private FileFilter fileFilter;
	private boolean isVideo = false, requestForResult = false;
	private Toast currentToast;
	public int[] values = new int[3];

	public static String[] getVideoExts() {
		return VIDEO_EXTS;
	}

	public static String[] getImageExts() {
		return IMAGE_EXTS;
	}

	public static boolean isVideo(MediaPickerActivity act) {
		return act.isVideo;
	}

	public static void openVideoEditor(MediaPickerActivity act, MediaFile mf) {
		act.startVideoEditor(mf);
	}

	public static MediaAdapter getAdapter(MediaPickerActivity act) {
		return act.adapter;
	}

	public static int getMaxNum(MediaPickerActivity act) {
		return act.maxNum;
	}

	public static void displayToast(MediaPickerActivity act, String msg) {
		act.toast(msg);
	}

	/**
	 * Depth-first walk. The filter accepts every directory so the walk can descend, while plain
	 * files must match the extension list. listFiles returns null for a missing or unreadable
	 * folder, which is skipped, so an absent path adds nothing.
	 */
	private void collectFiles(File folder, final List<MediaFile> files) {
		File[] subFiles = folder.listFiles(fileFilter);
		if (subFiles != null) {
			for (File file : subFiles) {
				if (file.isDirectory()) {
					collectFiles(file, files);
				} else {
					MediaFile mf = new MediaFile();
					mf.uri = file.getAbsolutePath();
					mf.size = file.length();
					mf.time = file.lastModified();
					files.add(mf);
				}
			}
		}
	}

	/**
	 * Appends to the adapter without clearing it; onCreate calls it once while the adapter is
	 * still empty.
	 */
	private void refreshMediaList() {
		List<MediaFile> list = new ArrayList<>();
		loadMedias(list, DR_PATH,TIMA_STAR_PATH,RM_PHOTO_PATH,RM_VIDEO_PATH);
		Log.d("Vkrun","rs:"+list.size());
		// newest first
		Collections.sort(list, new Comparator<MediaFile>() {
			@Override
			public int compare(MediaFile o1, MediaFile o2) {
				// Compares explicitly instead of subtracting the long times, so no int overflow
				// can occur; the later time sorts first.
				if (o1.time < o2.time) return 1;
				if (o1.time > o2.time) return -1;
				return 0;
			}
		});
		adapter.addItems(list);
		// The empty-state text depends on the mode, and it is shown only when the scan found
		// nothing.
		if (adapter.getItemCount() == 0) {
			emptyView.setText(isVideo ? "未下载记录仪视频" : "未下载记录仪照片");
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * Wraps the one file in a list because the editor receives EXT_FILES as a parcelable list; its
	 * result comes back under REQUEST_EDIT_VIDEO.
	 */
	private void startVideoEditor(MediaFile mf) {
		ArrayList<MediaFile> mfs = new ArrayList<>();
		mfs.add(mf);
		Intent it = new Intent(this, VideoEditorActivity.class);
		it.putExtra(MediaPickerActivity.EXT_IS_VIDEO, true);
		it.putParcelableArrayListExtra(MediaPickerActivity.EXT_FILES, mfs);
		startActivityForResult(it, REQUEST_EDIT_VIDEO);
	}

	/**
	 * Plain launch without EXT_REQUEST_FOR_RESULT, so clickNext returns nothing in this case.
	 */
	public static void startMediaPicker(Context ctx, boolean isVideo) {
		Intent it = new Intent(ctx, MediaPickerActivity.class);
		it.putExtra(MediaPickerActivity.EXT_IS_VIDEO, isVideo);
		it.putExtra(MediaPickerActivity.EXT_MAX_NUM, 9);
		ctx.startActivity(it);
	}

	/**
	 * Always opens in image mode; the caller receives the checked files under EXT_FILES with
	 * RESULT_OK from clickNext.
	 */
	public static void startMediaPickerForResult(Activity parent, int maxItemNum, int requestCode) {
		Intent it = new Intent(parent, MediaPickerActivity.class);
		it.putExtra(MediaPickerActivity.EXT_IS_VIDEO, false);
		it.putExtra(MediaPickerActivity.EXT_MAX_NUM, maxItemNum);
		it.putExtra(MediaPickerActivity.EXT_REQUEST_FOR_RESULT, true);
		parent.startActivityForResult(it, requestCode);
	}

	/**
	 * Cancels any toast still showing so quick taps show only the latest message; an empty text
	 * only clears the current one.
	 */
	private void toast(String txt) {
		if (currentToast != null) {
			currentToast.cancel();
			currentToast = null;
		}
		if (!TextUtils.isEmpty(txt)) {
			currentToast = Toast.makeText(MediaPickerActivity.this, txt, Toast.LENGTH_SHORT);
			currentToast.show();
		}
	}

	// region on click
	public void clickBack(View v) {
		finish();
	}

	/**
	 * Collects checked items in list order; when the picker was not launched for a result, the
	 * button does nothing further.
	 */
	public void clickNext(View v) {
		ArrayList<MediaFile> pls = adapter.getItems();
		ArrayList<MediaFile> nps = new ArrayList<>();
		for (MediaFile mf: pls) {
			if (mf.checked) nps.add(mf);
		}

		if (requestForResult) {
			Intent it = new Intent();
			it.putParcelableArrayListExtra(MediaPickerActivity.EXT_FILES, nps);
			setResult(RESULT_OK, it);
			finish();
		}
	}
	// endregion

	public void loadMedias(List<MediaFile> media, String... paths) {
		if (paths != null && paths.length > 0) {
			for (String path : paths) {
				collectFiles(new File(path), media);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The photo viewer returns its list under "medias"; it replaces the adapter contents
		// wholesale, and the title count is recomputed.
		if (requestCode == REQUEST_SHOW_PHOTO) {
			adapter.clear();
			ArrayList<MediaFile> mfs = data.getParcelableArrayListExtra("medias");
			adapter.addItems(mfs);
			updateTitle();
		} else if (requestCode == REQUEST_EDIT_VIDEO) {
			// On success the editor returns an Intent that is started next, and this picker closes
			// so back navigation skips it.
			if (resultCode == RESULT_OK) {
				startActivity(data);
				finish();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sns_activity_media_picker);

		Intent it = getIntent();
		// Mode and limits are read before any views are built, because the grid width and the
		// holders' aspect ratio depend on isVideo.
		isVideo = it.getBooleanExtra(EXT_IS_VIDEO, false);
		maxNum = it.getIntExtra(EXT_MAX_NUM, 9);
		requestForResult = it.getBooleanExtra(EXT_REQUEST_FOR_RESULT, false);
		recyclerView = findViewById(R.id.media_recycler_view);
		emptyView = findViewById(R.id.media_empty_view);
		emptyView.setVisibility(View.GONE);
		titleView = findViewById(R.id.base_title);
		titleButton = findViewById(com.dc.app.common.dr.R.id.base_title_button);
		RecyclerView.LayoutManager layoutManager;
		if (isVideo) {
			titleView.setText("请选择视频");
			// Video mode has no confirm button; INVISIBLE keeps its space in the title bar.
			titleButton.setVisibility(View.INVISIBLE);
			layoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
		} else {
			titleButton.setVisibility(View.VISIBLE);
			layoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
		}
		recyclerView.setLayoutManager(layoutManager);
		adapter = new MediaAdapter(this);
		recyclerView.setAdapter(adapter);

		// Both filters match by suffix without regard to case, e.g. "CLIP.MP4" lowercases to
		// "clip.mp4" and ends with ".mp4". Directories always pass so collectFiles can recurse.
		if (isVideo) {
			fileFilter = new FileFilter() {
				@Override
				public boolean accept(File file) {
					if (file.isDirectory()) return true;
					String fileName = file.getName();
					for (String ext : getVideoExts()) {
						if (fileName.toLowerCase().endsWith(ext)) return true;
					}
					return false;
				}
			};
		} else {
			fileFilter = new FileFilter() {
				@Override
				public boolean accept(File file) {
					if (file.isDirectory()) return true;
					String fileName = file.getName();
					for (String ext : getImageExts()) {
						if (fileName.toLowerCase().endsWith(ext)) return true;
					}
					return false;
				}
			};
		}
		// Runs after fileFilter and adapter are set, since the scan uses the filter and fills the
		// adapter.
		refreshMediaList();

		updateTitle();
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
	 * Image mode only: the title shows checked and max counts, and the confirm button is enabled
	 * and black only when at least one item is checked, e.g. 3 of 9 checked gives an enabled
	 * button, while 0 gives a disabled grey one.
	 */
	public void updateTitle() {
		if (!isVideo) {
			int cnt = adapter.getCheckedCount();
			titleView.setText(String.format(Locale.CHINA, MediaPickerActivity.TITLE, cnt, maxNum));
			if (cnt > 0) {
				titleButton.setEnabled(true);
				titleButton.setTextColor(ContextCompat.getColor(this, com.dc.app.common.dr.R.color.black));
			} else {
				titleButton.setEnabled(false);
				titleButton.setTextColor(ContextCompat.getColor(this, com.dc.app.common.dr.R.color.lightgray));
			}
		}
	}
}
