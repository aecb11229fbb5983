/*
 * Initializes the RDT module and runs two TutkRdtChannel workers on the session, for channels 1
 * and 2. stop() flags both workers and deinitializes RDT. Each channel stops only after its
 * pending read returns.
 */
package com.dc.heijian.p2p.m.tutk;

import android.util.Log;

import com.dc.heijian.p2p.m.IP2PListener;
import com.tutk.IOTC.RDTAPIs;

/**
 * RDT management class
 */
public class TutkRdt {
	private static final String TAG = "wcs";
	private int sid;
	private IP2PListener listener;
	private TutkRdtChannel channel1;
	private TutkRdtChannel channel2;

	public TutkRdt(int sid, IP2PListener listener) {
		Log.i(TAG, "J TutkRdt create ");
		this.sid = sid;
		this.listener = listener;
	}

	/**
	 * Initializes RDT and starts channels 1 and 2
	 */
	public void start() {
		// Reliable data transmission initialization
		if (RDTAPIs.RDT_InitializeWithVersion() <= 0) {
			// A failed initialization is only logged; the channels still start.
			Log.i(TAG, "J TutkRdt RDT_Initialize error");
		}

		channel1 = new TutkRdtChannel(sid, 1);
		channel1.start();

		channel2 = new TutkRdtChannel(sid, 2);
		channel2.start();
	}

	/**
	 * stop
	 */
	public void stop() {
		if (channel1 != null) channel1.stop();
		if (channel2 != null) channel2.stop();
		RDTAPIs.RDT_DeInitialize();
	}
}
