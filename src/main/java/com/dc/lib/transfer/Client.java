/*
 * Connects to a peer on TCP port 21212 and exchanges queued messages and files with it through a
 * ReceiveThread and a SendThread that share one socket. sendMessage and sendFile only add a
 * MessageEntity tagged with head "client" to a queue, and SendThread later drains that queue onto
 * the socket. startClient retries the connection once a second on a background thread until a
 * socket exists, then starts both worker threads. close stops and closes both workers and clears
 * the socket, so the next startClient connects again.
 */
package com.dc.lib.transfer;

import android.content.Context;
import android.util.Log;

import com.dc.lib.transfer.entity.MessageEntity;
import com.dc.lib.transfer.threads.ReceiveThread;
import com.dc.lib.transfer.threads.SendThread;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Client {
    /**
     * Single, eagerly created instance; ReceiveThread reaches it through getInstance to queue
     * acknowledgements on the same connection.
     */
    private static final Client ourInstance = new Client();
    private final String TAG = "Client";
    public ReceiveThread receiveThread;
    public SendThread sendThread;
    private Socket socket = null;
    /**
     * Concurrent queue because callers add from any thread while SendThread polls it; entries
     * added before a connection exists wait here until SendThread starts and drains them.
     */
    private Queue<MessageEntity> messageEntityQueue = new ConcurrentLinkedQueue<MessageEntity>();

    private Client() {
    }

    public static Client getInstance() {
        return ourInstance;
    }

    /**
     * 关闭socket的通道
     */
    public void close() {
        if (receiveThread != null) {
            receiveThread.setRun(false);
            receiveThread.interrupt();
            receiveThread.close();
            receiveThread = null;
        }
        if (sendThread != null) {
            sendThread.setRun(false);
            sendThread.interrupt();
            sendThread.close();
            sendThread = null;

        }
        // A later startClient connects again instead of reusing the closed socket.
        socket = null;


    }

    /**
     * 发送文件
     *
     * @param key
     * @param path 文件的绝对地址
     */
    public void sendFile(String key, String path) {

        MessageEntity messageEntity = new MessageEntity();
        // Type 1 makes SendThread treat content as a path and stream that file, while type 0 sends
        // content as text. Head "client" tells the receiving side to acknowledge through its
        // Server singleton.
        messageEntity.setType(1);
        messageEntity.setKey(key);
        messageEntity.setContent(path);
        messageEntity.setHead("client");
        messageEntityQueue.add(messageEntity);
    }

    /**
     * 发送消息
     *
     * @param key
     * @param message
     */

    public void sendMessage(String key, String message) {

        MessageEntity messageEntity = new MessageEntity();
        messageEntity.setType(0);
        messageEntity.setKey(key);
        messageEntity.setContent(message);
        messageEntity.setHead("client");
        messageEntityQueue.add(messageEntity);
    }

    /**
     * 启动服务连接到地址
     *
     * @param ip
     */

    public void startClient(final String ip, final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Loops until socket is non-null: a failed connect logs, sleeps 1000 ms and
                // retries, and once connected the next pass breaks. If a socket already exists,
                // the first pass breaks at once and new workers are built on it.
                while (true) {
                    try {

                        if (socket == null) {
                            socket = new Socket(InetAddress.getByName(ip), 21212);
                        } else {
                            break;
                        }
                    } catch (IOException e) {
                        Log.d(TAG, "client connect server error");
                    }

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Previous workers are only flagged and interrupted, not closed, because their
                // close would also shut the socket that the new workers use.
                if (receiveThread != null) {
                    receiveThread.setRun(false);
                    receiveThread.interrupt();
                    receiveThread = null;
                }
                receiveThread = new ReceiveThread(socket, context);
                receiveThread.start();
                if (sendThread != null) {
                    sendThread.setRun(false);
                    sendThread.interrupt();
                    sendThread = null;
                }
                sendThread = new SendThread(socket, messageEntityQueue);
                sendThread.start();

            }
        }).start();

    }
}
