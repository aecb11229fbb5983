/*
 * Background thread that listens for UDP datagrams on local port 49142 and passes each payload,
 * decoded as text, to its Callback. startListener binds the shared static socket and then starts
 * the thread. run loops over receive, which fills one reused packet and calls the callback on this
 * thread. stopListener clears running and closes the socket to release the blocked wait.
 */
package com.dc.lib.dr.res.devices.mstar.device;

import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;

/**
 * 本机UDP监听服务，收到的消息交给回调处理
 */
public class UdpServerListener extends Thread {
    private static final String LOG_TAG = "UdpServerListener.java";

    /**
     * Static, so all listener instances share one socket; init replaces it and stopListener sets
     * it to null.
     */
    public static DatagramSocket socket;

    private DatagramPacket packet = null;
    private boolean running = true;
    public static int BUFFER_SIZE = 1024;
    private static final int PORT = 49142;//服务本地端口号
    private ExecutorService executor;
    private static final String LOCAL_HOST = "127.0.0.1";//服务本地IP地址
    private static InetSocketAddress localAddress;

    private Callback callback;

    public interface Callback {
        void onNotify(String message);
    }

    public UdpServerListener(Callback callback) {
        this.callback = callback;
    }

    public static void init(String ipAddress, int port) {
        try {
            // Binds the port on the wildcard address; if binding fails, for example because the
            // port is already taken, socket becomes null and run exits at its first receive error.
            socket = new DatagramSocket(port);
            socket.setReuseAddress(true);
            Log.d(LOG_TAG, "[UDP服务端已经启动]");
        } catch (Exception e) {
            socket = null;
            Log.d(LOG_TAG, "[UDP服务端启动失败]");
            e.printStackTrace();
        }
    }

    public String read() {
        byte[] data = packet.getData();
        int len = packet.getLength();
        // Only the first getLength bytes are decoded, using the platform default charset;
        // datagrams longer than BUFFER_SIZE are cut to 1024 bytes.
        String receiveData = new String(data, 0, len);
        this.callback.onNotify(receiveData);
        return receiveData;
    }

    public DatagramPacket receive(DatagramPacket packet) throws Exception {
        try {
            socket.receive(packet);
            Log.d(LOG_TAG, "udp receive: " + read());
            return packet;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public void run() {
        packet = new DatagramPacket(new byte[BUFFER_SIZE], BUFFER_SIZE);
        Log.d(LOG_TAG, "udp receive running..." + running);
        while (running) {
            try {
                receive(packet);
                Log.d(LOG_TAG, "udp receive msg");
            } catch (Exception e) {
                Log.e(LOG_TAG, "udp receive Exception");
                e.printStackTrace();
                // A closed or never-opened socket ends the loop; other errors, while the socket is
                // still set, are logged and the loop waits for the next datagram.
                if (socket == null) {
                    break;
                }
            }
        }

        Log.e(LOG_TAG, "udp receive end " + running);
    }

    /**
     * 启动 UDP 服务
     */
    public void startListener() {
        Log.d(LOG_TAG, "udp startListener...");
        // Thread.start can be called only once per instance, so restarting after stopListener
        // needs a new UdpServerListener.
        this.running = true;
        init(LOCAL_HOST, PORT);
        start();
    }

    /**
     * 停止 UDP 服务
     */
    public void stopListener() {
        Log.d(LOG_TAG, "udp stopListener...");
        // running is cleared before the close, so when the blocked receive throws, run ends
        // whether it checks running or the nulled socket first.
        this.running = false;
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            socket = null;
        }
    }

}
