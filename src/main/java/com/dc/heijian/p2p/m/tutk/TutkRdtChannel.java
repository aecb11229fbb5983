/*
 * Runs one RDT channel of an IOTC session on a background thread. The thread turns the session
 * channel on, creates an RDT connection and writes "0". It then loops, reading up to 10 KB with a
 * 30-second timeout, logging each message and replying with a running count as decimal text.
 * stop() only sets a flag that is checked between reads. After the loop, the thread destroys the
 * RDT connection and turns the channel off.
 */
package com.dc.heijian.p2p.m.tutk;

import android.util.Log;

import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.RDTAPIs;

public class TutkRdtChannel {
	private static final String TAG = "wcs";
	private static final int READ_TIMEOUT_MS  = 30000;
	private static final int BUFFER_SIZE = 1024 * 10;
	private int sid;
	private int chid;
	private int rdtId;
	private Object lock = new Object();
	private boolean stopped = false;
	private Thread thread;

	public TutkRdtChannel(int sid, int chid) {
		Log.i(TAG, "J TutkRdtChannel create ");
		this.sid = sid;
		this.chid = chid;
	}

	public static int getSid(TutkRdtChannel tutkRdtChannel) {
		return tutkRdtChannel.sid;
	}

	public static int getChid(TutkRdtChannel tutkRdtChannel) {
		return tutkRdtChannel.chid;
	}

	public static int getRdtId(TutkRdtChannel tutkRdtChannel) {
		return tutkRdtChannel.rdtId;
	}

	public static int setRdtId(TutkRdtChannel tutkRdtChannel, int rdtId) {
		tutkRdtChannel.rdtId = rdtId;
		return rdtId;
	}

	public static Object getLock(TutkRdtChannel tutkRdtChannel) {
		return tutkRdtChannel.lock;
	}

	public static boolean isStopped(TutkRdtChannel tutkRdtChannel) {
		return tutkRdtChannel.stopped;
	}

	public void start() {
		thread = new Thread(new ChannelThread(), "RDT Channel Thread");
		thread.start();
	}

	public void stop() {
		// The thread sees this flag only after RDT_Read returns, which can take up to
		// READ_TIMEOUT_MS (30 s).
		stopped = true;
	}

	/**
	 * Use thread to process
	 */
	public class ChannelThread implements Runnable {
		private byte[] buffer = new byte[BUFFER_SIZE];

		private ChannelThread() {
		}

		@Override
		public void run() {
			Log.d(TAG, "J TutkRdtChannel [ChannelThread] Start");

			IOTCAPIs.IOTC_Session_Channel_ON(getSid(TutkRdtChannel.this), getChid(TutkRdtChannel.this));

			// If creation fails, the thread returns before the loop and leaves the session channel
			// as it is.
			int rdtId = RDTAPIs.RDT_Create(getSid(TutkRdtChannel.this), 30000, getChid(TutkRdtChannel.this));
			if (rdtId < 0) {
				Log.d(TAG, "J TutkRdtChannel rdtId=" + rdtId);
				return;
			} else {
				setRdtId(TutkRdtChannel.this, rdtId);
			}

			// The first write is the text "0". Each received message raises the count, so after
			// the first reply "1" is sent.
			String k = Integer.toString(0);
			RDTAPIs.RDT_Write(getRdtId(TutkRdtChannel.this), k.getBytes(), k.getBytes().length);

			synchronized (getLock(TutkRdtChannel.this)) {
				int write_idx = 0;
				while (!isStopped(TutkRdtChannel.this)) {
					int infoSize;
					infoSize = RDTAPIs.RDT_Read(getRdtId(TutkRdtChannel.this), buffer, BUFFER_SIZE, READ_TIMEOUT_MS);
					// -10007: read timed out, keep waiting
					if (infoSize < 0 && infoSize != -10007) {
						Log.w(TAG, "J RDT_Read failed " + infoSize);
						break;
					} else if (infoSize > 0) {
						byte[] bReaded = new byte[infoSize];
						System.arraycopy(buffer, 0, bReaded, 0, infoSize);
						Log.d(TAG, "J RDT_Read " + write_idx + " " + new String(bReaded));
						write_idx++;
						k = Integer.toString(write_idx);
						RDTAPIs.RDT_Write(getRdtId(TutkRdtChannel.this), k.getBytes(), k.getBytes().length);
					}
				}
			}

			// This marks the worker thread as interrupted when the exit came from stop().
			if (isStopped(TutkRdtChannel.this)) {
				Thread.currentThread().interrupt();
			}

			RDTAPIs.RDT_Destroy(getRdtId(TutkRdtChannel.this));
			IOTCAPIs.IOTC_Session_Channel_OFF(getSid(TutkRdtChannel.this), getChid(TutkRdtChannel.this));
			Log.d(TAG, "J TutkRdtChannel [ChannelThread] end");
		}
	}
}
