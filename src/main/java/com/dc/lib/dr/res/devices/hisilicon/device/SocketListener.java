/*
 * Accepts TCP connections from the device on port 9002 on its own thread and hands each one to a
 * SocketReader thread. Each reader reads up to 512 bytes, logs them as text and closes its socket.
 * The listener runs until stopListener clears running and closes the server socket to unblock
 * accept. clientSocket holds only the latest connection, the only one stopListener shuts down.
 */
package com.dc.lib.dr.res.devices.hisilicon.device;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * DVR设备Socket监听类
 *
 */
public class SocketListener extends Thread {

    private static final String TAG = "SocketListener.java";

    private static final int PORT = 9002;

    private ServerSocket serverSocket;
    private Socket clientSocket;

    private boolean running;

    public SocketListener() {
        running = true;
    }

    @Override
    public void run() {
        try {
            serverSocket = new ServerSocket(PORT);
            serverSocket.setReuseAddress(true);
            while (running) {

                try {
                    Log.d(TAG, "socket connecting...");

                    //阻塞等待客户端连接，读取超时3s
                    clientSocket = serverSocket.accept();
                    // Each accepted socket gets a 3-second read timeout, so a silent peer cannot
                    // hold its reader thread indefinitely.
                    clientSocket.setSoTimeout(3000);
                    SocketReader socketReader = new SocketReader(clientSocket);
                    socketReader.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startListener() {

        Log.d(TAG, "startListener...");
        running = true;
        // Calls Thread.start, so a second call on the same instance throws
        // IllegalThreadStateException; a new listener is needed after stopping.
        this.start();

    }

    public void stopListener() {

        Log.d(TAG, "stopListener...");

        running = false;

        if (serverSocket != null) {
            try {
                //主动让服务器socket的accept抛异常
                serverSocket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            serverSocket = null;
        }

        if (clientSocket != null) {

            try {
                clientSocket.shutdownInput();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                clientSocket.shutdownOutput();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                clientSocket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            clientSocket = null;
        }
    }

    /**
     * 回调接口
     */
    public interface Callback {

        void onNotify(int cmd);
    }

    /**
     * Socket读取类
     */
    public static class SocketReader extends Thread {

        private static final int BUFFER_SIZE = 512;

        private Socket socket;

        public SocketReader(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {

            byte[] buffer = new byte[BUFFER_SIZE];

            try {
                InputStream inputStream = socket.getInputStream();
                int total = 0;
                do {
                    //输入流结束时返回-1
                    int c = inputStream.read(buffer, total, BUFFER_SIZE - total);
                    if (c < 0) {
                        break;
                    }
                    total += c;
                    //缓冲区已满
                    if (total >= BUFFER_SIZE) {
                        break;
                    }
                } while (true);

                // A timeout or read failure jumps to the catch and skips this block, so bytes
                // already received are not logged.
                if (total > 0) {
                    // Decoded with the platform default charset.
                    String receive = new String(buffer, 0, total);
                    Log.d(TAG, "Receive = "+receive);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // Closed on every path, including timeouts.
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
