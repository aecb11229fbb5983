/*
 * Listens for UDP datagrams on a fixed port and passes each message's text to a Callback.
 * startListener opens a static socket shared by all instances and starts this thread. Its run loop
 * blocks in receive, decodes each packet and calls onNotify on this thread. stopListener clears
 * the flag and closes the socket. That makes the blocked receive throw, and the loop breaks once
 * it sees the socket is null.
 */
package com.dc.lib.dr.res.devices.mstar_llht.device;

import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;

public class UdpServerListener extends Thread
{
	private static final String logTag = "UdpServerListener.java";

	public static int BUFFER_SIZE = 1024;
	private static InetSocketAddress address;
	private static final int port = 49142;
	private static final String localHost = "127.0.0.1";

	private ExecutorService executor;

	public static DatagramSocket socket;
	private DatagramPacket packet = null;

	private boolean listening = true;
	private Callback callback;

	public UdpServerListener(Callback callback) {
		this.callback = callback;
	}

	public static Callback getCallback(UdpServerListener listener) {
		return listener.callback;
	}

	public static void init(String host, int port)
	{
		try
		{
			// 初始化server socket
			socket = new DatagramSocket(port);

			socket.setReuseAddress(true);

			System.out.println("[UDP服务端已经启动]");
		}
		catch (Exception ex)
		{
			// If binding fails the socket is null. receive then throws, and run ends at its null
			// check.
			socket = null;
			System.err.println("[UDP服务端启动失败]");
			ex.printStackTrace();
		}
	}

	/**
	 * 获得消息
	 */
	public String read()
	{
		byte[] data = packet.getData();
		int len = packet.getLength();
		// Decodes only the received length with the platform default charset. Datagrams longer
		// than BUFFER_SIZE (1024 bytes) are cut off by the socket.
		String msg = new String(data, 0, len);
		callback.onNotify(msg);
		return msg;
	}

	public DatagramPacket receive(DatagramPacket packet) throws Exception
	{
		try
		{
			socket.receive(packet);
			Log.d(logTag, "udp receive: " + read());
			return packet;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * Decodes a packet and notifies the outer listener's callback on whatever thread runs it. The
	 * pooled receive variant uses this.
	 */
	public class UdpServerThread extends Thread
	{
		private DatagramPacket packet = null;
		private DatagramSocket socket = null;

		public UdpServerThread(DatagramPacket packet, DatagramSocket ds)
		{
			this.packet = packet;
			this.socket = ds;
		}

		/**
		 * 获得消息
		 */
		public String read()
		{
			byte[] data = packet.getData();
			int len = packet.getLength();
			String msg = new String(data, 0, len);
			UdpServerListener.getCallback(UdpServerListener.this).onNotify(msg);
			return msg;
		}

		@Override
		public void run()
		{
			try
			{
				Log.d(logTag, "udp receive: " + read());
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void run()
	{
		packet = new DatagramPacket(new byte[BUFFER_SIZE], BUFFER_SIZE);

		while (listening)
		{

			try
			{
				packet = receive(packet);
				Log.d(logTag, "udp receive msg");
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				// A null socket means stopListener ran or init failed, so the loop stops. Other
				// errors are printed and listening continues.
				if (socket == null)
				{
					break;
				}
			}
		}

	}

	/**
	 * A Thread can be started only once, so listening again after a stop needs a new
	 * UdpServerListener.
	 */
	public void startListener() {
		Log.d(logTag, "udp startListener...");
		listening = true;
		init(localHost, port);
		start();
	}

	public void stopListener() {
		Log.d(logTag, "udp stopListener...");
		listening = false;

		if(socket != null) {
			try {
				socket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			socket = null;
		}
	}

	/**
	 * Receives on the caller's thread, then hands decoding and the onNotify call to a
	 * UdpServerThread on the given pool.
	 */
	public DatagramPacket receive(DatagramPacket packet,
							ExecutorService pool) throws Exception
	{
		try
		{
			socket.receive(packet);
			pool.execute(new UdpServerThread(packet, socket));

			return packet;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		}
	}

	public interface Callback{
		void onNotify(String notifyMsg);
	}
}
