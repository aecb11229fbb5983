package com.dc.heijian.p2p.m.tutk;

import com.dc.heijian.p2p.jni.RdtJni;
import com.dc.heijian.p2p.m.IP2P;
import com.dc.heijian.p2p.m.IP2PListener;
import com.dc.heijian.p2p.util.LogUtil;
import com.tutk.IOTC.IOTCAPIs;

/**
 * Default account and password are used when none is given.
 */
public class Tutk implements IP2P {
	private static final String defaultAccount = "ACCOUNT_PLACEHOLDER"; // default account
	private static final String defaultPassword = "PASSWORD_PLACEHOLDER"; // default password

	// define channel
	private static final int CHANNEL_CMD = 101;
	private static final int CHANNEL_102 = 102;
	private static final int CHANNEL_AUDIO = 103;
	private static final int CHANNEL_104 = 104;
	private static final int CHANNEL_105 = 105;
	private static final int CHANNEL_106 = 106;

	private RdtJni mRdt;
	private TutkAv mAv;
	private TutkRdt mTutkRdt;
	private int sid;
	/**
	 * These keep the built-in defaults unless the constructor receives a non-null account or
	 * password.
	 */
	private String account = defaultAccount;
	private String password = defaultPassword;
	private String uidString;
	private IP2PListener mListener;

	public Tutk(String uidString, String account, String password, IP2PListener p2pListener) {
		LogUtil.D("J Tutk create ");

		this.uidString = uidString;
		// A null listener leaves mListener null, and it is passed on like that to TutkAv and
		// RdtJni.
		if (p2pListener != null) {
			mListener = p2pListener;
		}
		if (account != null) {
			this.account = account;
		}
		if (password != null) {
			this.password = password;
		}
	}

	/**
	 * initialization
	 *
	 * @return 0: succeeded; others: failed
	 */
	@Override
	public int start() {
		LogUtil.D("J Tutk start begin");
		// An already-initialized module counts as success, so start() can run again, since
		// startAV() and startRdt() each call it.
		int ret = IOTCAPIs.IOTC_Initialize2WithVersion(0);
		if (ret != IOTCAPIs.IOTC_ER_NoERROR && ret != IOTCAPIs.IOTC_ER_ALREADY_INITIALIZED) {
			LogUtil.D("J Tutk IOTC_Initialize2 " + ret);
			return 5;
		}

		// A negative sid is kept, and stop() and halt() then skip the per-session calls.
		sid = IOTCAPIs.IOTC_Get_SessionID();
		LogUtil.D("IOTC_Get_SessionID " + sid);
		if (sid < 0) {
			LogUtil.D("IOTC_Get_SessionID " + sid);
			return 5;
		}

		// halt() can abort this connect attempt from another thread by stopping the same sid.
		ret = IOTCAPIs.IOTC_Connect_ByUID_Parallel(uidString, sid);
		LogUtil.D("Step 2: call IOTC_Connect_ByUID_Parallel " + uidString + " " + ret);
		if (ret < 0) {
			return 5;
		}

		LogUtil.D("J Tutk start end");

		return 0;
	}

	/**
	 * start AV
	 *
	 * @return 0: succeeded; others: failed
	 */
	@Override
	public int startAV() {
		int ret;
		ret = start();
		if (ret != 0) {
			return ret;
		}

		// A new TutkAv replaces any earlier one, and stopAV() stops only the latest.
		mAv = new TutkAv(sid, account, password, mListener);
		ret = mAv.start();
		LogUtil.D("J Tutk startAV " + ret);
		// AV errors map to this interface's codes: 4 and 3 for these two values, 5 for any other
		// negative.
		if (ret == -20009) {
			return 4;
		} else if (ret == -20010) { // AV_ER_INVALID_SID
			return 3;
		} else if (ret < 0) {
			return 5;
		}

		return 0;
	}

	/**
	 * start RDT
	 *
	 * @return 0: succeeded; others: failed
	 */
	@Override
	public int startRdt() {
		int ret;
		ret = start();
		if (ret != 0) {
			return 5;
		}

		mRdt = new RdtJni(sid, mListener);
		mRdt.create();

		ret = mRdt.start();
		LogUtil.D("J Tutk mRdtJni.start " + ret);
		if (ret < 0) {
			return 5;
		}

		return 0;
	}

	/**
	 * stop
	 */
	@Override
	public void stop() {
		LogUtil.D("J Tutk stop begin, sid:" + sid);

		if (sid >= 0) {
			LogUtil.D("IOTC_Connect_Stop_BySID begin");
			int ret = IOTCAPIs.IOTC_Connect_Stop_BySID(sid);
			LogUtil.D("IOTC_Connect_Stop_BySID end, rs:" + ret);

			LogUtil.D("IOTC_Session_Close begin");
			IOTCAPIs.IOTC_Session_Close(sid);
			LogUtil.D("IOTC_Session_Close end");
		}

		LogUtil.D("IOTC_DeInitialize begin");
		// Deinitialization runs even when sid is negative, undoing the IOTC_Initialize2WithVersion
		// call in start().
		int ret = IOTCAPIs.IOTC_DeInitialize();
		LogUtil.D("IOTC_DeInitialize end, rs:" + ret);

		LogUtil.D("J Tutk stop end");
	}

	/**
	 * stop AV
	 */
	@Override
	public void stopAV() {
		// mAv is set only by a startAV() whose connect succeeded. The AV client stops before its
		// IOTC session is closed.
		if (mAv != null) {
			mAv.stop();
		}
		stop();
	}

	/**
	 * stop RDT
	 */
	@Override
	public void stopRdt() {
		// mRdt is set only by a startRdt() whose connect succeeded.
		if (mRdt != null) {
			mRdt.stop();
		}
		stop();
	}

	/**
	 * send RDT command
	 *
	 * @param frameNum
	 *            frame number
	 */
	@Override
	public void sendRdtCmd(int frameNum, byte[] data, int len) {
		// Slot 0 holds the frame number and slot 1 the channel. Slots 2 and 3 stay 0.
		int[] arg = new int[4];
		arg[0] = frameNum;
		arg[1] = CHANNEL_CMD;
		mRdt.sendFrame(data, len, arg);
	}

	/**
	 * This is the same as sendRdtCmd but on the audio channel.
	 */
	@Override
	public void sendRdtAudio(int frameNum, byte[] data, int len) {
		int[] arg = new int[4];
		arg[0] = frameNum;
		arg[1] = CHANNEL_AUDIO;
		mRdt.sendFrame(data, len, arg);
	}

	/**
	 * Force stop: aborts the connection attempt of the current session
	 */
	@Override
	public void halt() {
		LogUtil.D("J Tutk halt begin, sid:" + sid);

		if (sid >= 0) {
			// This aborts the connect only. The session and the module stay up until stop().
			IOTCAPIs.IOTC_Connect_Stop_BySID(sid);
		}

		LogUtil.D("J Tutk halt end");
	}
}
