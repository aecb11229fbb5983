/*
 * Keeps a TCP connection to port 3333 on the device and turns notify messages into
 * Callback.onNotify codes, called on this thread. run connects with a 5 s timeout and reads lines
 * until the stream ends or stopListener clears running, then waits 2 s and reconnects. A notify is
 * the line "<Cmd>3020</Cmd>" followed by a line whose tag content is the integer code.
 */
package com.dc.lib.dr.res.devices.novatek.device;

import android.util.Log;

import com.dc.lib.dr.res.utils.DrHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketListener extends Thread {
    private static final String TAG = "SocketListener.java";

    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final int PORT = 3333;

    private boolean running = true;
    private Thread thread;
    private Socket socket;
    private Callback callback;

    public SocketListener(Callback callback) {
        this.callback = callback;
    }

    // The line after "<Cmd>3020</Cmd>" carries the notify code
    private void readNotifyCommands(InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        // Set after the 3020 marker, so that only the very next line is read as a code, whether or
        // not it parses.
        boolean nextCmdCode = false;
        while (running) {
            String line = null;
            line = reader.readLine();
            if (line != null) {
                Log.d(TAG, "line:" + line);
                line = line.trim();
                if (line.equals("<Cmd>3020</Cmd>")) {
                    nextCmdCode = true;
                    continue;
                }

                if (nextCmdCode) {
                    try {
                        // Drops an 8-character opening tag and a 9-character closing tag.
                        // "<Abcdef>-7</Abcdef>" has length 19, so substring(8, 10) gives "-7". A
                        // line that is too short or not numeric throws, and the code is logged and
                        // skipped.
                        String cmdCode = line.substring(8, line.length() - 9);
                        Log.d(TAG, "Find CMD:" + cmdCode);
                        callback.onNotify(Integer.parseInt(cmdCode));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d(TAG, "onNotify error:" + e.getMessage());
                    }
                    nextCmdCode = false;
                }
            } else {
                // A null line means the device closed the connection, and returning lets run
                // reconnect.
                break;
            }
        }
    }

    @Override
    public void run() {
        InputStream inputStream = null;
        while (running) {
            try {
                Log.d(TAG, "socket connecting...");
                socket = new Socket();
                socket.connect(new InetSocketAddress(DrHelper.get().deviceIP(), PORT), CONNECT_TIMEOUT_MS);
                Log.d(TAG, "socket connected...");
                inputStream = socket.getInputStream();
                readNotifyCommands(inputStream);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closing the socket's input stream also closes the socket, so each pass of the
                // loop opens a new Socket.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Calls Thread.start, so an instance can be started only once. Create a new listener after
     * stopping.
     */
    public void startListener() {
        Log.d(TAG, "startListener...");
        running = true;
        start();
    }

    /**
     * Shutting down and closing the socket makes a readLine blocked in run return or throw, so the
     * thread sees running false and ends. A pending 2 s sleep still runs out first.
     */
    public void stopListener() {
        Log.d(TAG, "stopListener...");
        running = false;
        if (socket != null) {
            try {
                socket.shutdownInput();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                socket.shutdownOutput();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            socket = null;
        }
    }

    public interface Callback {
        void onNotify(int code);
    }
}
