/*
 * Hosts a video surface and drives a P2PPresenter that plays into it. init builds the surface, a
 * plain SurfaceView for hardware decoding or a GLFrameSurface otherwise, and then the presenter,
 * moving from IDEL to STOPPED. start, pause and stop step a small state machine and call the
 * presenter's AV and RDT start/stop methods. Presenter state codes come back through an inner
 * listener that marks errors and forwards them to a TVVListener. release tears everything down to
 * IDEL, while a separate released flag, set from outside, makes init refuse to build.
 */
package com.dc.heijian;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.dc.heijian.p2p.p.IP2PPresenter;
import com.dc.heijian.p2p.p.IP2PPresenterListener;
import com.dc.heijian.p2p.p.P2PPresenter;
import com.dc.heijian.p2p.v.IP2PView;
import com.dc.heijian.p2p.v.gl.GLFrameSurface;

public class TutkVideoView extends FrameLayout implements IP2PView {


	/**
	 * Static, so every init call overwrites it for all instances; the last call wins.
	 */
	public static boolean needOldTutkVersion = false;
	/**
	 * The anonymous presenter listener reads the listener through this at each callback, so a
	 * setTvvListener call made after init still takes effect.
	 */
	static private TVVListener getTvvListenerOf(final TutkVideoView view) {
		return view.tvvListener;
	}
	private SurfaceView surfaceView;
	private IP2PPresenter presenter;
	public enum STATE {
		IDEL, STOPPED, STARTED, PAUSED, ERROR
	}

	/**
	 * Stays IDEL until init succeeds; release returns it to IDEL.
	 */
	private STATE state = STATE.IDEL;
	public interface TVVListener {
		void onError(int errCode);

		void onStarted();

		void onStopped();
	}

	/**
	 * Changed only by setReleased; release() does not set it.
	 */
	private boolean released = false;

	

	private TVVListener tvvListener;

	public TutkVideoView(final Context context) {
		super(context);
	}

	public TutkVideoView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public TutkVideoView(final Context context, final AttributeSet attrs,
			final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public TutkVideoView(final Context context, final AttributeSet attrs,
			final int defStyleAttr, final int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	private void createSurfaceView(boolean useHwDecoder) {
		if (useHwDecoder) {
			surfaceView = new SurfaceView(getContext());
		} else {
			surfaceView = new GLFrameSurface(getContext());
		}
	}

	@Override
	public SurfaceView getSurfaceView() {
		return surfaceView;
	}

	public TVVListener getTvvListener() {
		return tvvListener;
	}

	/**
	 * Returns false, building nothing, if released is set or a presenter already exists. start,
	 * pause and stop use presenter without a null check, so they depend on a successful init
	 * first.
	 */
	public synchronized boolean init(final String vid, final String u,
			final String p, final boolean useHwDecoder, final boolean useRdt, boolean isOldTutkVersion) {
		TutkVideoView.needOldTutkVersion = isOldTutkVersion;
		Log.d("wcs", "TutkVideoView:init begin");
		if (isReleased()) {
			Log.d("wcs", "TutkVideoView:relaesed return");
			return false;
		}
		if (presenter != null) {
			Log.d("wcs", "TutkVideoView:presenter != null return");
			return false;
		}

		final IP2PPresenterListener presenterListener = new IP2PPresenterListener() {
			@Override
			public void onSnapshot(String filepath) {

			}

			@Override
			public void onRecord(String filepath) {

			}

			@Override
			public void onStateChanged(final int state) {
				Log.d("wcs", "onStateChanged,state:" + state);
				// ERROR is set before the listener check, so a failure is recorded even with no
				// listener, and a later start() will run again.
				if (state < 0) {
					TutkVideoView.this.state = STATE.ERROR;
				}
				if (getTvvListenerOf(TutkVideoView.this) == null) {
					return;
				}

				// Maps presenter codes: -5 to -1 are reported as errors (the view is then in ERROR,
				// from which start runs again), 2 as started and 3 as stopped. Other codes are dropped.
				switch (state) {
				// negative states are errors
				case -5:
				case -4:
				case -3:
				case -2:
				case -1:
					getTvvListenerOf(TutkVideoView.this).onError(state);
					break;
				case 3:
					Log.d("wcs", "onStateChanged,state: P2P_P_PLAY_STOPPED");
					getTvvListenerOf(TutkVideoView.this).onStopped();
					break;
				case 2:
					Log.d("wcs", "onStateChanged,state: P2P_P_PLAY_PLAYING");
					getTvvListenerOf(TutkVideoView.this).onStarted();
					break;
				}
			}
		};
		// The surface exists before the presenter is constructed with this view, so
		// getSurfaceView() already returns it during construction.
		createSurfaceView(useHwDecoder);
		Log.d("wcs", "new P2PPresenter: begin");
		presenter = new P2PPresenter(this, vid, u, p, useHwDecoder, useRdt,
				presenterListener);
		surfaceView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		addView(surfaceView);
		Log.d("wcs", "new P2PPresenter: end");
		state = STATE.STOPPED;
		// A release flag set meanwhile returns false, but the presenter and surface stay attached
		// and state is STOPPED; release() still clears them.
		if (isReleased()) {
			Log.d("wcs", "TutkVideoView:released return 2");
			return false;
		}
		Log.d("wcs", "TutkVideoView:init end");
		return true;
	}

	public boolean isIDEL() {
		return state == STATE.IDEL;
	}

	public boolean isPAUSED() {
		return state == STATE.PAUSED;
	}

	public synchronized boolean isReleased() {
		return released;
	}

	public boolean isSTARTED() {
		return state == STATE.STARTED;
	}

	/**
	 * Acts only in STARTED; AV is stopped before RDT, the reverse of start's order. In IDEL the
	 * presenter is null, but no case matches, so nothing is called.
	 */
	public void pause() {
		Log.d("wcs", "TutkVideoView:pause begin");
		switch (state) {
			case STARTED:
				Log.d("wcs", "TutkVideoView:stopAV begin");
				presenter.stopAV();
				if (presenter.useRdt()) {
					presenter.stopRdt();
				}
				Log.d("wcs", "TutkVideoView:stopAV end");
				state = STATE.PAUSED;
				break;
		}
		Log.d("wcs", "TutkVideoView:pause end");
	}

	/**
	 * Repeated calls only reset state, since presenter is null after the first; the released flag
	 * is left as it was.
	 */
	public synchronized void release() {
		Log.d("wcs", "TutkVideoView:release begin");
		if (presenter != null) {
			Log.d("wcs", "TutkVideoView:release presenter != null");
			presenter.stopAV();
			if (presenter.useRdt()) {
				presenter.stopRdt();
			}
			removeView(surfaceView);
			surfaceView = null;
			presenter = null;
		} else {
			Log.d("wcs", "TutkVideoView:release presenter == null");
		}
		state = STATE.IDEL;
		Log.d("wcs", "TutkVideoView:release end");
	}

	public synchronized void setReleased(final boolean released) {
		this.released = released;
	}

	public void setTvvListener(TVVListener listener) {
		tvvListener = listener;
	}

	/**
	 * RDT is started before AV. STARTED is set as soon as the calls return, while onStarted
	 * arrives later, when the presenter reports code 2. In IDEL or STARTED, nothing happens.
	 */
	public void start() {
		Log.d("wcs", "TutkVideoView:start begin");
		switch (state) {
			case STOPPED:
			case ERROR:
			case PAUSED:
				Log.d("wcs", "TutkVideoView:startAV begin");
				if (presenter.useRdt()) {
					presenter.startRdt();
				}
				presenter.startAV();
				Log.d("wcs", "TutkVideoView:startAV end");
				state = STATE.STARTED;
				break;
		}
		Log.d("wcs", "TutkVideoView:start end");
	}

	/**
	 * Stops AV only; unlike pause and release, RDT is left running.
	 */
	public void stop() {
		Log.d("wcs", "TutkVideoView:stop begin");
		switch (state) {
			case STARTED:
			case PAUSED:
				Log.d("wcs", "TutkVideoView:stopAV begin");
				presenter.stopAV();
				Log.d("wcs", "TutkVideoView:stopAV end");
				state = STATE.STOPPED;
				break;
		}
		Log.d("wcs", "TutkVideoView:stop end");
	}

}
