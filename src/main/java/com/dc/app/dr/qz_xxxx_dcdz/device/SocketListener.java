/*
 * Holds a TCP connection to the device on port 9999 and reads newline-separated text, assembling
 * brace-delimited JSON messages. It maps each event/status pair either to a QzErrorKit code sent
 * through the callback or to a DeviceKit camera flag change with a UI refresh. run reconnects in a
 * loop, pausing 2 s after each connection ends or fails, until stopListener clears running.
 * sendHeartBeat writes to the current connection's output stream, so it acts only while connected.
 * startListener calls Thread.start, which a Thread object allows only once.
 */
package com.dc.app.dr.qz_xxxx_dcdz.device;

import android.util.Log;

import com.dc.app.dr.qz_xxxx_dcdz.device.beans.DeviceNotifyResponse;
import com.dc.lib.dr.res.utils.DrHelper;
import com.dc.lib.dr.res.utils.NotifyKit;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class SocketListener extends Thread {
    private static final int PORT = 9999;
    private static final int TIME_OUT = 5000;
    private static final String TAG = "SocketListener.java";

    private Callback callback;
    /**
     * socket and outputStream are replaced on every reconnect and are read from other threads by
     * stopListener and sendHeartBeat.
     */
    private Socket socket;
    private OutputStream outputStream;
    private Gson GSON = new GsonBuilder().create();
    private boolean running = true;
    private Thread parserThread;

    public SocketListener(Callback callback) {
        this.callback = callback;
    }


    /**
     * Handles one assembled message. Malformed JSON or any other exception is logged, and the
     * message is dropped.
     */
    private void handleNotify(String jsonMsg) {
        Log.d(TAG, "JsonMsg:" + jsonMsg);
        try {
            DeviceNotifyResponse notifyResponse = GSON.fromJson(jsonMsg, DeviceNotifyResponse.class);
            if (notifyResponse != null) {
                Log.d(TAG, "Find Notify:" + notifyResponse);
                // Event 5001 with status 0 gives RECORD_STOPPED (2), and any other status gives
                // RECORD_STARTED (1). Event 5002 with status 0 gives -112, and any other status
                // gives -111. Unlisted events are ignored.
                switch (notifyResponse.event) {
                    case 5001:
                        if (notifyResponse.status == 0) {
                            callback.onNotify(QzErrorKit.WIFIAPP_RET_RECORD_STOPPED);
                        } else {
                            callback.onNotify(QzErrorKit.WIFIAPP_RET_RECORD_STARTED);
                        }
                        break;
                    case 5002:
                        if (notifyResponse.status == 0) {
                            callback.onNotify(QzErrorKit.APP_REMOVE_SD_CARD);
                        } else {
                            callback.onNotify(QzErrorKit.APP_INSERT_SD_CARD);
                        }
                        break;
                    case 5003:
                        // Event 5003 toggles DeviceKit.isMultiCam. When it is switched off while
                        // isFrontCamera is false, sendDrNotify is called instead of
                        // refreshPlayActUI.
                        if (DeviceKit.isMultiCam) {
                            DeviceKit.isMultiCam = false;
                            if (DeviceKit.isFrontCamera) {
                                NotifyKit.refreshPlayActUI();
                            } else {
                                NotifyKit.sendDrNotify(true, true,null);
                            }
                        } else {
                            DeviceKit.isMultiCam = true;
                            NotifyKit.refreshPlayActUI();
                        }
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Messages are framed by braces. A line containing "{" starts a fresh buffer, lines are
     * appended while a buffer exists, and a line containing "}" hands the buffer to handleNotify.
     * Example: the lines "{", "\"event\":5001," and "\"status\":1}" yield
     * {"event":5001,"status":1}. Lines outside a buffer are discarded.
     */
    private void startParse(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder strBd = null;
        while (running) {
            // readLine blocks until a line arrives. A null result means the stream has ended, for
            // example after stopListener shuts down input, and breaking out lets run reconnect or
            // stop.
            String line = bufferedReader.readLine();
            if (line != null) {
                Log.d(TAG, "Notify line:" + line);
                line = line.trim();
                if (line.contains("{")) {
                    strBd = new StringBuilder();
                }

                if (strBd != null) {
                    strBd.append(line);
                }

                if (line.contains("}") && strBd != null) {
                    String nJsonStr = strBd.toString();
                    handleNotify(nJsonStr);
                    // a new message only starts at the next "{"
                    strBd = null;
                }
            } else {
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
                // The device IP is looked up on each attempt, so a changed address is used on the
                // next reconnect.
                SocketAddress socketAddress = new InetSocketAddress(DrHelper.get().deviceIP(), PORT);
                // 5000 ms limits only the connect. No read timeout is set, so startParse waits on
                // readLine until data arrives or the stream ends.
                socket.connect(socketAddress, TIME_OUT);
                Log.d(TAG, "socket connected...");
                outputStream = socket.getOutputStream();
                inputStream = socket.getInputStream();
                startParse(inputStream);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Clearing outputStream here makes sendHeartBeat skip writing once this connection
                // is over.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    outputStream = null;
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            try {
                // The 2 s pause follows every attempt, whether it succeeded or failed.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void startListener() {
        Log.d(TAG, "startListener...");
        running = true;
        start();
    }

    /**
     * Clearing running ends both loops. Shutting down and closing the socket unblocks a pending
     * readLine. Each step catches its own exception, so one failure does not skip the rest.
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

    public void sendHeartBeat() {
        // The heartbeat is command 4016 as a JSON object with no line terminator.
        byte[] heartbeatMsg = "{\"cmd_id\":\"4016\"}".getBytes();
        // The write is skipped when the listener is stopped or has no connection. A write error is
        // only logged.
        if (running && outputStream != null) {
            try {
                outputStream.write(heartbeatMsg);
                outputStream.flush();
                Log.d(TAG, "SendHeartBeat Done");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface Callback {
        void onNotify(int alert);
    }

}
