/*
 * Runs an AV client on an IOTC session that already exists. start() initializes the AV module,
 * opens the client with the account and password, and starts one video and one audio receive
 * thread on the returned index. It then sends control messages so the device streams. Each thread
 * polls the AV library, builds a Frame from the 16-byte header and the payload, and passes it to
 * the listener. stop() sets the shared mExitThread flag once, asks the device to stop, then closes
 * the client and the AV module. The video thread checks that flag on every pass; the audio thread
 * ends only on a library error or an interrupt.
 */
package com.dc.heijian.p2p.m.tutk;

import android.util.Log;

import com.dc.heijian.p2p.b.Frame;
import com.dc.heijian.p2p.b.P2PError;
import com.dc.heijian.p2p.m.IP2PListener;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.St_AVClientStartInConfig;
import com.tutk.IOTC.St_AVClientStartOutConfig;

/**
 * Receives audio and video on two separate threads
 */
public class TutkAv {
	private static final String TAG = "wcs";
	private String account;
	private String password;
	private int sid;
	private int avIndex;
	private IP2PListener listener;
	private AVAPIs avApis;
	/**
	 * The video thread holds this lock for its whole receive loop.
	 */
	public Object mExitLock = new Object();
	/**
	 * Set by stop(), which also uses it to make later stop() calls do nothing. The video loop
	 * breaks when it reads true.
	 */
	public boolean mExitThread = false;
	private Thread videoThread, audioThread;

	public TutkAv(int sid, String account, String password, IP2PListener listener) {
		Log.i(TAG, "J TutkModel create ");
		this.sid = sid;
		this.listener = listener;
		this.account = account;
		this.password = password;

		avApis = new AVAPIs();
	}

	/**
	 * Asks the device to start sending video and audio
	 */
	private void startStreaming() {
		int ret;

		// Both requests send an 8-byte all-zero payload. A failure is only logged, so start()
		// still returns 0.
		ret = AVAPIs.avSendIOCtrl(avIndex, 511, new byte[8], 8); // IOTYPE_USER_IPCAM_START
		if(ret < 0) {
			Log.i(TAG, "J TutkModel IOTYPE_USER_IPCAM_START failed "+ret);
		}
		ret = AVAPIs.avSendIOCtrl(avIndex, 768, new byte[8], 8); // IOTYPE_USER_IPCAM_AUDIOSTART
		if(ret < 0) {
			Log.i(TAG, "J TutkModel IOTYPE_USER_IPCAM_AUDIOSTART failed "+ret);
		}
	}

	/**
	 * Asks the device to stop sending video and audio
	 */
	private void stopStreaming() {
		int ret;

		ret = AVAPIs.avSendIOCtrl(avIndex, 767, new byte[8], 8); // IOTYPE_USER_IPCAM_STOP
		if(ret < 0) {
			Log.i(TAG, "J TutkModel IOTYPE_USER_IPCAM_START failed "+ret);
		}
		ret = AVAPIs.avSendIOCtrl(avIndex, 769, new byte[8], 8); // IOTYPE_USER_IPCAM_AUDIOSTOP
		if(ret < 0) {
			Log.i(TAG, "J TutkModel IOTYPE_USER_IPCAM_AUDIOSTART failed "+ret);
		}
	}

	/**
	 * These static accessors let the inner thread classes reach the enclosing instance's fields.
	 */
	public static AVAPIs getAvApis(TutkAv tutkAv) {
		return tutkAv.avApis;
	}

	public static IP2PListener getListener(TutkAv tutkAv) {
		return tutkAv.listener;
	}

	/**
	 * Start
	 * Starts the AV client, the receive threads and the streaming.
	 *
	 * @return 0 on success, otherwise the error code of avClientStartEx
	 */
	public int start() {
		// The return value is not checked; a failure here shows up as a negative avIndex from
		// avClientStartEx below.
		AVAPIs.avInitializeWithVersion(3);
		Log.d(TAG, "J TutkAv Start");

		// prepare structure
		St_AVClientStartInConfig avClientInConfig = new St_AVClientStartInConfig();
		St_AVClientStartOutConfig avClientOutConfig = new St_AVClientStartOutConfig();

		/**
		 * Input parameters
		 */
		avClientInConfig.iotc_session_id = sid;
		// The AV client uses channel 0 of the IOTC session and waits up to 5 seconds to connect.
		avClientInConfig.iotc_channel_id = 0;
		avClientInConfig.timeout_sec = 5;
		avClientInConfig.account_or_identity = account;
		avClientInConfig.password_or_token = password;	// Device's password
		avClientInConfig.resend = 0;
		avClientInConfig.security_mode = 0;
		avClientInConfig.auth_type = 0;

		// A negative value is an error code and is returned as is. Tutk.startAV maps -20009 to 4,
		// -20010 to 3 and any other negative value to 5.
		avIndex = AVAPIs.avClientStartEx(avClientInConfig, avClientOutConfig);
		Log.i(TAG, "Step 2: call avClientStart "+avIndex);
		if(avIndex<0){
			Log.i(TAG, "avClientStart failed "+avIndex);
			return avIndex;
		}

		// The threads start before streaming is requested, so they are already polling when the
		// first data arrives.
		videoThread =new Thread(new VideoThread(avIndex),"Video Thread");
		audioThread =new Thread(new AudioThread(avIndex),"Audio Thread");
		videoThread.start();
		audioThread.start();

		byte[] delay = new byte[2];
		int ret = AVAPIs.avSendIOCtrl(avIndex, 255, delay, 2); // IOTYPE_INNER_SND_DATA_DELAY
		if(ret < 0) {
			Log.i(TAG, "J TutkModel IOTYPE_INNER_SND_DATA_DELAY failed "+ret);
		}

		// Stop is sent before start, so the device gets a full stop-then-start pair whatever state
		// it was in.
		stopStreaming();
		startStreaming();

		return 0;
	}

	/**
	 * stop
	 */
	public void stop() {
		Log.d(TAG, "J TutkAv stop begin");

		// The guard makes stop idempotent. The client is stopped before the AV module is
		// deinitialized.
		if(!mExitThread) {
			mExitThread = true;
			stopStreaming();
			AVAPIs.avClientStop(avIndex);
			AVAPIs.avDeInitialize();
		}

		Log.d(TAG, "J TutkAv stop end");
	}

	/**
	 * Audio data receive thread
	 */
	public class AudioThread implements Runnable {
		private int avIndex;

		/**
		 * Audio frames larger than 5120 bytes are rejected further down.
		 */
		public static final int BUFFER_SIZE = 5120;
		public static final int HEADER_SIZE = 16;
		public byte[] infoBuf = new byte[HEADER_SIZE];
		public byte[] audioBuf = new byte[BUFFER_SIZE];
		public int[] frameIndexBuf = new int[1];
		public int[] frameSizeBuf = new int[1];
		public int[] frameTimeBuf = new int[1];


		public AudioThread(int channel) {
			avIndex = channel;
		}

		@Override
		public void run() {
			int ret;
			Log.d(TAG, "J TutkModel [AudioThread] Start");

			while (true) {
				ret = getAvApis(TutkAv.this).avCheckAudioBuf(avIndex);
				if (ret < 0) {
					Log.d(TAG, "J TutkModel [AudioThread] avCheckAudioBuf() failed: " + ret);
					break;
				} else if (ret < 3) { // wait until enough audio is buffered
					try {
						Thread.sleep(120);
					} catch (InterruptedException e) {
						System.out.println(e.getMessage());
						break;
					}
				} else {
					int[] frameIndex = new int[1];
					ret = getAvApis(TutkAv.this).avRecvAudioData(avIndex, audioBuf, BUFFER_SIZE, infoBuf, HEADER_SIZE, frameIndex);
					// Remote close, remote timeout and an invalid SID end the thread. A lost frame
					// or any other negative code skips to the next pass.
					if (ret == AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE) {
						Log.w(TAG, "J TutkModel [AudioThread] AV_ER_SESSION_CLOSE_BY_REMOTE " + frameIndex[0]);
						break;
					} else if (ret == AVAPIs.AV_ER_REMOTE_TIMEOUT_DISCONNECT) {
						Log.w(TAG, "J TutkModel [AudioThread] AV_ER_REMOTE_TIMEOUT_DISCONNECT " + frameIndex[0]);
						break;
					} else if (ret == AVAPIs.AV_ER_INVALID_SID) {
						Log.w(TAG, "J TutkModel [AudioThread] AV_ER_INVALID_SID " + frameIndex[0]);
						break;
					} else if (ret == AVAPIs.AV_ER_LOSED_THIS_FRAME) {
						Log.w(TAG, "J TutkModel [AudioThread] AV_ER_LOSED_THIS_FRAME " + frameIndex[0]);
						continue;
					} else if (ret < 0) {
						Log.w(TAG, "J TutkModel [AudioThread] other error  " + frameIndex[0]);
						continue;
					} else if (ret > BUFFER_SIZE) {
						Log.w(TAG, "J TutkModel [AudioThread] invalid audio size " + ret);
						continue;
					}

					// encapsulation data
					Frame audioData = new Frame();
					audioData.mID = frameIndex[0];
					// The codec is a little-endian 16-bit value from bytes 0 and 1. For example,
					// 0x8C then 0x00 gives 140.
					audioData.mCodec = (infoBuf[0] & 0xFF) | (infoBuf[1] & 0xFF) << 8;
					audioData.mFlags = infoBuf[2];
					audioData.mCamIndex = infoBuf[3];
					audioData.mOnlineNum = infoBuf[4];
					// The timestamp is little-endian from bytes 12 to 15. Byte 15 is not masked,
					// so its sign carries into the int. For example, 0x10, 0x27, 0, 0 gives 10000.
					audioData.mTimestamp = (infoBuf[12] & 0xFF) | (infoBuf[13] & 0xFF) << 8 | (infoBuf[14] & 0xFF) << 16 | infoBuf[15] << 24;
					audioData.mSize = ret;
					audioData.mData = new byte[ret];
					System.arraycopy(audioBuf, 0, audioData.mData, 0, ret);

					getListener(TutkAv.this).onRecvAudio(audioData);
				}
			}

			Log.d(TAG, "J TutkModel [AudioThread] end");
			// This only sets the interrupt status of the thread that is ending.
			if (mExitThread) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Video data receive thread
	 */
	public class VideoThread implements Runnable {
		private int avIndex;

		public static final int VIDEO_BUFFER_SIZE = 200000;
		public static final int HEADER_SIZE = 16;
		public byte[] infoBuf = new byte[HEADER_SIZE];
		public byte[] videoBuf = new byte[VIDEO_BUFFER_SIZE];
		public int[] outBufSize = new int[1];
		public int[] frameSizeBuf = new int[1];
		public int[] infoSizeBuf = new int[1];
		public int[] frameNoBuf = new int[1];
		public VideoThread(int channel) {
			avIndex = channel;
		}

		@Override
		public void run() {
			int ret;
			Log.d(TAG, "J TutkModel [VideoThread] Start");
			synchronized (mExitLock) {
				while(true) {
					if(mExitThread) {
						break;
					}
					// The library fills frameSizeBuf with the frame length and infoBuf with the
					// 16-byte header.
					ret = getAvApis(TutkAv.this).avRecvFrameData2(avIndex, videoBuf, VIDEO_BUFFER_SIZE, outBufSize,
						frameSizeBuf, infoBuf, HEADER_SIZE, infoSizeBuf, frameNoBuf);
					// No data yet: the thread sleeps 30 ms and polls again. An interrupt during
					// the sleep ends the thread.
					if (ret == AVAPIs.AV_ER_DATA_NOREADY) {
						try {
							Thread.sleep(30);
						} catch (InterruptedException e) {
							Log.w(TAG, e.getMessage());
							break;
						}
						continue;
					} else if (ret == AVAPIs.AV_ER_LOSED_THIS_FRAME) {
						Log.w(TAG, "J TutkModel [VideoThread] Lost video frame number " + frameNoBuf[0]);
						continue;
					} else if (ret == AVAPIs.AV_ER_INCOMPLETE_FRAME) {
						Log.w(TAG, "J TutkModel [VideoThread] Incomplete video frame number " + frameNoBuf[0]);
						continue;
					} else if (ret == AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE) {
						// Unlike the audio thread, these session-level errors are reported to the
						// listener as P2PError codes 1, 2 and 3.
						getListener(TutkAv.this).onError(new P2PError(1));
						break;
					} else if (ret == AVAPIs.AV_ER_REMOTE_TIMEOUT_DISCONNECT) {
						getListener(TutkAv.this).onError(new P2PError(2));
						break;
					} else if (ret == AVAPIs.AV_ER_INVALID_SID) {
						getListener(TutkAv.this).onError(new P2PError(3));
						break;
					}

					// Other negative codes also land here and are skipped, because any size of 0
					// or more exceeds a negative ret. For example, ret -20000 with a size of 500
					// is dropped.
					if (frameSizeBuf[0] < 0 || frameSizeBuf[0] > ret || frameSizeBuf[0] > VIDEO_BUFFER_SIZE) {
						Log.w(TAG, "J TutkModel [VideoThread] Invalid video frame size " + frameSizeBuf[0]);
						continue;
					}

					// encapsulation data
					Frame videoData = new Frame();
					videoData.mID = frameNoBuf[0];
					videoData.mCodec = (infoBuf[0] & 0xFF) | (infoBuf[1] & 0xFF) << 8;
					videoData.mFlags = infoBuf[2];
					videoData.mCamIndex = infoBuf[3];
					videoData.mOnlineNum = infoBuf[4];
					videoData.mTimestamp = (infoBuf[12] & 0xFF) | (infoBuf[13] & 0xFF) << 8 | (infoBuf[14] & 0xFF) << 16 | infoBuf[15] << 24;
					videoData.mSize = frameSizeBuf[0];
					videoData.mData = new byte[frameSizeBuf[0]];
					System.arraycopy(videoBuf, 0, videoData.mData, 0, frameSizeBuf[0]);

					getListener(TutkAv.this).onRecvFrame(videoData);
				}
			}

			Log.d(TAG, "J TutkModel [VideoThread] end");
			if (mExitThread) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
