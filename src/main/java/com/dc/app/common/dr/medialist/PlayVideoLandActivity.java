/*
 * Plays one video full screen in landscape with custom controls, then hands the playback state
 * back to the caller. onCreate reads the url, start position, dashboard flag and speed index from
 * the Intent. onPrepared records the duration, seeks to the start position and starts playback.
 * While the activity is resumed, a Handler loop runs every 500 ms and keeps the seek bar, the time
 * text and the speed/compass dashboards in step with playback, reading the dashboards from a
 * per-second POI list. The same Handler hides the control bars after 10 s. Snapshots are grabbed
 * and saved on a worker thread. onBackPressed returns pos, dash and speedIdx under the same keys
 * onCreate reads.
 */
package com.dc.app.common.dr.medialist;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dc.app.common.dr.R;
import com.dc.heijian.m.main.kit.Toast;
import com.dc.heijian.user.UserManage;
import com.dc.heijian.util.ToastUtils;
import com.dc.heijian.util.VideoUtil;
import com.dc.lib.dr.res.medialist.config.HotStatus;
import com.dc.lib.dr.res.medialist.map.Poi;
import com.dc.lib.dr.res.medialist.util.MediaUtils;
import com.dc.lib.dr.res.utils.PausedByHomeKit;
import com.dc.lib.dr.res.utils.TimaUtil;
import com.dc.lib.ijkplayer.IjkVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class PlayVideoLandActivity extends Activity {

	private IjkVideoView videoView;
	private String url;
	private SeekBar seekBar;
	private boolean paused = false;
	private boolean seeking = false;
	/**
	 * Playback length in ms, set in onPrepared. It starts at 1 so the progress math before
	 * preparation never divides by zero, and it becomes -1 when the player reports 0.
	 */
	private long duration = 1;
	private TextView currentTimeText;
	private TextView totalTimeText;
	private TextView mapTimeLabel;
	private TextView speedButton;
	private Handler handler;

	private View ctlView;
	private View controlBar;
	private SpeedDashboard speedDashboard;
	private CompressDashboard compressDashboard;
	private View timeView;
	private View dashboardIcon;
	private View snapshotIcon;
	private View snapAnimView;
	private String videoName;
	private Animation snapFadeAnimation;
	private ImageButton playPauseButton;
	private Activity activity;
	private View snapLayout;
	private ImageView snapImage;
	private static final int MSG_PROGRESS = 1;
	private static final int MSG_HIDE_CONTROLS = 2;
	private static final int PROGRESS_INTERVAL_MS = 500;
	/**
	 * Parallel to SPEED_LABELS; speedIndex picks one entry of each, and index 1 is normal speed.
	 */
	private static final float SPEED_VALUES[] = { 0.5f, 1, 1.25f, 1.5f, 2.0f };
	private int speedIndex = 1;

	private static final String SPEED_LABELS[] = { "0.5倍速", "1倍速", "1.25倍速", "1.5倍速",
			"2倍速" };
	/**
	 * Posted 2 s after the snapshot flash ends, so the preview thumbnail stays up briefly.
	 */
	private Runnable hideSnapLayoutTask = new Runnable() {
		@Override
		public void run() {
			snapLayout.setVisibility(View.GONE);
		}
	};

	private List<Poi> pois;

	/**
	 * Treats seek-bar progress as a percentage, matching the /100 in the seek listener. For
	 * example, 30000 ms of 120000 ms gives 25.
	 */
	private void updateProgress() {
		int pos = (int) (videoView.getCurrentPosition() * 100f / duration);
		seekBar.setProgress(pos);

	}

	/**
	 * Index used on the previous tick; starting at -1 means the first tick never counts as a
	 * repeat.
	 */
	private int lastPoiIndex = -1;
	private int speedStep = 1;

	/**
	 * Maps the play position to one POI per second and pushes its speed, date and angle to the
	 * dashboards; does nothing when pois is null.
	 */
	private void updateSpeed() {
		if (pois != null) {
			int pos = videoView.getCurrentPosition() ;
			int posPoi;
			// Any position inside the first second maps to index 1, while exactly 0 ms maps to
			// index 0. Otherwise it rounds: 2600 ms gives 3 and 2400 ms gives 2.
			if(pos>0&&pos<1000){
				posPoi = 1;
			}else{
				posPoi = Math.round(pos /1000f );
			}
			Log.d("Vkrun","pos:"+posPoi);
			// Positions past the last POI leave the dashboards showing their previous values.
			if (posPoi >= 0 && posPoi < pois.size()) {
				Poi poiItem = pois.get(posPoi);
				float speed;
				int idx = posPoi + 1;
				// With 500 ms ticks, consecutive ticks often land on the same index. While
				// playing, such a repeat shows the mean of this POI and the next, so 40 and 50
				// display 45.
				if (lastPoiIndex == posPoi && idx < pois.size()
						&& videoView.isPlaying()) {
					speedStep++;
					Poi nextPoi = pois.get(idx);
					speed = (poiItem.speed + nextPoi.speed) *0.5f;
				} else {
					speed = poiItem.speed;
					speedStep = 0;
				}

				lastPoiIndex = posPoi;
				speedDashboard.setSpeed(speed);
				mapTimeLabel.setText(poiItem.date);
				compressDashboard.setAngle(poiItem.angle);
			}
		}
	}

	private void updateTimeText() {
		long pos = videoView.getCurrentPosition();
		currentTimeText.setText(TimaUtil.longToVideoTime(pos));
	}

	public PausedByHomeKit pausedByHome;

	private void hideControlBars() {
		// Clears any pending auto-hide so a stale timer cannot fire later.
		handler.removeMessages(MSG_HIDE_CONTROLS);
		controlBar.setVisibility(View.INVISIBLE);
		dashboardIcon.setVisibility(View.INVISIBLE);
		snapshotIcon.setVisibility(View.INVISIBLE);
	}

	private void hideDashboards() {
		speedDashboard.setVisibility(View.INVISIBLE);
		compressDashboard.setVisibility(View.INVISIBLE);
		timeView.setVisibility(View.INVISIBLE);
	}

	private boolean isDashboardVisible() {
		return speedDashboard.getVisibility() == View.VISIBLE;
	}

	/**
	 * Runs on the captureScreenshot worker thread, which is why feedback goes through showToast. A
	 * null bitmap makes compress throw, and the catch turns that into the failure toast.
	 */
	private void saveScreenshot(Bitmap bitmap) {
		try {
			String time = new SimpleDateFormat("yyyyMMddHHmmss",
					Locale.ENGLISH).format(new Date(System
					.currentTimeMillis()));
			String name = "Tima_" + time + ".png";
			String path = Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_DCIM).toString()
					+ "/" + name;
			File f = FileUtils.getFile(path);
			// Creates the public DCIM directory if it does not exist yet.
			FileUtils.forceMkdirParent(f);
			FileOutputStream fos = new FileOutputStream(f);
			boolean saved;
			try {
				saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			} finally {
				fos.close();
			}
			if (saved) {
				// Only a successful compress reaches MediaUtils.updateMediaStorage.
				MediaUtils.updateMediaStorage(this, f);
				showToast("截图已保存至手机相册");
			} else {
				showToast("截图保存失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			showToast("截图保存失败");
		}

	}

	private void showControlBars() {
		handler.removeMessages(MSG_HIDE_CONTROLS);
		controlBar.setVisibility(View.VISIBLE);
		dashboardIcon.setVisibility(View.VISIBLE);
		snapshotIcon.setVisibility(View.VISIBLE);
	}

	private void showDashboards() {
		speedDashboard.setVisibility(View.VISIBLE);
		compressDashboard.setVisibility(View.VISIBLE);
		timeView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Set by onPause only if the video was actually playing, so onResume does not start a video
	 * the user had paused.
	 */
	private boolean resumeVideo = false;

	private Toast toast;

	/**
	 * Cancels the previous toast first so rapid messages replace each other instead of queueing;
	 * safe to call from any thread.
	 */
	private void showToast(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (toast != null) {
					toast.cancel();
					toast = null;
				}
				toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}

	/**
	 * Because showControlBars removes earlier hide messages, only the latest 10 s timer survives,
	 * and each interaction restarts the countdown.
	 */
	private void scheduleControlsHide() {
		showControlBars();
		handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, 10 * 1000);
	}

	/**
	 * Called from onPrepared after start(), and again on every speed tap.
	 */
	private void applySpeed() {
		if (videoView != null) {
			videoView.setSpeed(SPEED_VALUES[speedIndex]);
			speedButton.setText(SPEED_LABELS[speedIndex]);
		}
	}

	/**
	 * The frame grab runs off the UI thread. The preview is posted back to the UI thread, and
	 * saving happens on the worker thread, even when the grab returned null.
	 */
	private void captureScreenshot() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = videoView.getScreenshot();
				if (bitmap != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							snapImage.setImageBitmap(bitmap);
						}
					});
				}
				saveScreenshot(bitmap);
			}

		}).start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = this;
		// Full screen plus sticky immersive flags hide both the status and navigation bars.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(params);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

		pausedByHome = PausedByHomeKit.create(this);
		setContentView(R.layout.activity_play_video_land);
		// These extras mirror the ones onBackPressed returns, so the caller can round-trip
		// position, dashboard state and speed.
		this.speedIndex = this.getIntent().getIntExtra("speedIdx", 1);
		url = getIntent().getStringExtra("url");
		videoName = getIntent().getStringExtra("name");
		final int pos = getIntent().getIntExtra("pos", 0);
		final boolean dash = getIntent().getBooleanExtra("dash", true);

		// Finishing here returns before the player and handler are set up, which is what the null
		// check in onDestroy covers.
		if (TextUtils.isEmpty(url)) {
			ToastUtils.showShortSafe("Empty video URL");
			finish();
			return;
		}
		speedButton = findViewById(R.id.video_speed);
		speedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Speed changes are gated behind the VIP check; a failed check leaves the speed
				// untouched.
				if (!UserManage.getInstance().checkVIP(PlayVideoLandActivity.this, "multiple_playback")){
					return;
				}

				if (videoView != null) {
					// Cycles through the speeds and wraps from 2x (index 4) back to 0.5x (index
					// 0).
					speedIndex++;
					if (speedIndex >= SPEED_VALUES.length) {
						speedIndex = 0;
					}
					applySpeed();
				}
			}
		});

		pois = HotStatus.getPoisLand();

		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_PROGRESS:
					// The loop reschedules itself only while not paused; onPause also removes
					// pending ticks, and onResume restarts the loop.
					if (!paused) {
						// During a drag, the seek bar and dashboards are left alone so the thumb
						// isn't pulled away from the finger, but the time text still follows the
						// seeks.
						if (!seeking) {
							updateProgress();
							updateSpeed();
						}
						updateTimeText();
						handler.sendEmptyMessageDelayed(MSG_PROGRESS,
								PROGRESS_INTERVAL_MS);
					}
					break;
				case MSG_HIDE_CONTROLS:
					if (controlBar.getVisibility() == View.VISIBLE) {
						hideControlBars();
					}
					break;
				}
				return false;
			}
		});
		timeView = findViewById(R.id.time_view);
		mapTimeLabel = findViewById(R.id.map_time_label);
		videoView = findViewById(R.id.video_view);
		videoView.enableTextureView();
		ctlView = findViewById(R.id.ctl_view);
		controlBar = findViewById(R.id.control_bar);
		speedDashboard = findViewById(R.id.speed_dashboard);
		compressDashboard = findViewById(R.id.compress_dashboard);
		dashboardIcon = findViewById(R.id.dashboard_icon);
		playPauseButton = findViewById(R.id.play_pause_button);
		currentTimeText = findViewById(R.id.current_time);
		seekBar = findViewById(R.id.map_video_seekbar);
		totalTimeText = findViewById(R.id.total_time);
		snapshotIcon = findViewById(R.id.snapshot_icon);
		snapAnimView = findViewById(R.id.snap_anim);
		snapLayout = findViewById(R.id.snap_layout);
		snapImage = findViewById(R.id.snap_image);
		// The flash fades from 0.95 to 0 alpha over 800 ms. fillAfter keeps it transparent until
		// onAnimationEnd hides it.
		snapFadeAnimation = new AlphaAnimation(0.95f, 0.0f);
		snapFadeAnimation.setFillAfter(true);
		snapFadeAnimation.setDuration(800);
		snapFadeAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				snapLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				snapAnimView.setAnimation(null);
				snapAnimView.setVisibility(View.GONE);
				// Removing first means repeated snapshots restart the 2 s timer instead of
				// stacking hides.
				handler.removeCallbacks(hideSnapLayoutTask);
				handler.postDelayed(hideSnapLayoutTask, 2000);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

		});
		ctlView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the video toggles the control bars; showing them also arms the
				// auto-hide.
				if (View.INVISIBLE == controlBar.getVisibility()) {
					scheduleControlsHide();
				} else {
					hideControlBars();
				}
			}
		});
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Remembers whether the drag interrupted playback, so onStopTrackingTouch restarts it
			// only in that case.
			public boolean wasPlaying = false;
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (fromUser) {
					Log.d("Vkrun","OnPregress changed:"+progress+", fromUser:"+fromUser);
					// Seeks live while dragging. For example, progress 40 with a duration of
					// 120000 seeks to 48000 ms.
					int pos = (int) ((seekBar.getProgress() / 100.0f) * duration);
					videoView.seekTo(pos);
					updateTimeText();
				}
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Showing the bars cancels the auto-hide, so they stay up for the whole drag.
				showControlBars();
				seeking = true;
				if(videoView.isPlaying()){
					wasPlaying = true;
					videoView.pause();
					playPauseButton.setImageResource(R.drawable.map_play_icon);
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				scheduleControlsHide();
				seeking = false;
				// A final seek to the release point, then playback resumes only if the drag had
				// paused it.
				int pos = (int) ((seekBar.getProgress() / 100.0f) * duration);
				videoView.seekTo(pos);
				updateTimeText();
				if(wasPlaying){
					wasPlaying = false;
					videoView.start();
					playPauseButton.setImageResource(R.drawable.map_stop_icon);
				}
			}
		});
		videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(IMediaPlayer mp) {
				// The duration must be set before the first progress tick, or the percentage uses
				// the initial value of 1.
				duration = mp.getDuration();
				if (duration == 0) {
					duration = -1;
				}
				if (dash) {
					showDashboards();
				} else {
					hideDashboards();
				}
				String total = TimaUtil.longToVideoTime(duration);
				totalTimeText.setText(total);

				// Starts from the position passed by the caller, which is 0 when absent.
				videoView.seekTo(pos);
				videoView.start();
				applySpeed();
				playPauseButton.setImageResource(R.drawable.map_stop_icon);
				scheduleControlsHide();
			}
		});
		videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(IMediaPlayer mp) {
				playPauseButton.setImageResource(R.drawable.map_play_icon);
				showControlBars();
			}
		});
		videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(IMediaPlayer mp, int what, int extra) {
				// Returning true marks the error as handled after the toast.
				Toast.makeText(PlayVideoLandActivity.this, "播放遇到错误！",
						Toast.LENGTH_SHORT).show();
				return true;
			}
		});
		// Codec setup is applied before the path is set, so it is in place when preparation
		// begins.
		VideoUtil.setupMediaCodec(videoView, url);
		videoView.setVideoPath(url);
		Log.d("Vkrun","Playing URL:"+url);
	}

	public void clickDashboard(View view) {
		// Toggles the speed and compass dashboards together; timeView ends up invisible in both
		// branches.
		if (View.INVISIBLE == speedDashboard.getVisibility()) {
			speedDashboard.setVisibility(View.VISIBLE);
			compressDashboard.setVisibility(View.VISIBLE);
			timeView.setVisibility(View.INVISIBLE);
		} else {
			speedDashboard.setVisibility(View.INVISIBLE);
			compressDashboard.setVisibility(View.INVISIBLE);
			timeView.setVisibility(View.INVISIBLE);
		}
	}

	public void clickFullscreen(View view) {
		onBackPressed();
	}

	public void clickPlayPause(View view) {
		// Assumes the clicked view is the play/pause ImageView, and flips its icon to match the
		// new state.
		ImageView imageView = (ImageView) view;
		if (videoView.isPlaying()) {
			imageView.setImageResource(R.drawable.map_play_icon);
			videoView.pause();
		} else {
			imageView.setImageResource(R.drawable.map_stop_icon);
			videoView.start();
		}

		scheduleControlsHide();
	}

	public void clickSnapshot(View view) {
		// The capture runs in the background while the flash animation starts right away on the UI
		// thread.
		captureScreenshot();
		snapAnimView.clearAnimation();
		snapAnimView.setVisibility(View.VISIBLE);
		snapAnimView.startAnimation(snapFadeAnimation);
	}

	public void clickBack(View view) {
		onBackPressed();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// the activity finishes before the player is set up when the URL is empty
		if (videoView != null) {
			videoView.stopPlayback();
			videoView.release(true);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paused playback is remembered in resumeVideo, and progress ticks are cancelled until
		// onResume.
		paused = true;
		if (videoView.isPlaying()) {
			videoView.pause();
			resumeVideo = true;
		}
		handler.removeMessages(MSG_PROGRESS);

		if (pausedByHome != null) {
			pausedByHome.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clearing paused before sending MSG_PROGRESS lets the loop keep rescheduling itself.
		paused = false;
		if (resumeVideo) {
			videoView.start();
			resumeVideo = false;
		}
		handler.sendEmptyMessage(MSG_PROGRESS);

		if (pausedByHome != null) {
			pausedByHome.setNextHomeEvent(true);
		}
	}

	@Override
	public void onBackPressed() {
		if (pausedByHome != null) {
			// The flag is cleared here before finishing; onResume sets it back to true.
			pausedByHome.setNextHomeEvent(false);
		}

		Intent result = new Intent();
		// Reports the current position in ms, plus dashboard visibility and speed index, then
		// finishes with no exit animation.
		result.putExtra("pos", (int) videoView.getCurrentPosition());
		result.putExtra("dash", isDashboardVisible());
		result.putExtra("speedIdx", speedIndex);
		setResult(Activity.RESULT_OK, result);
		finish();
		overridePendingTransition(0, 0);
	}
}
