/*
 * Plays the listening side of the same exchange Client performs. startServer opens a ServerSocket
 * on port 21212 on a background thread, accepts one connection, and runs a ReceiveThread and a
 * SendThread over it. sendMessage and sendFile queue MessageEntity objects tagged with head
 * "server" for SendThread to write. close stops both workers, which close the accepted socket, and
 * then closes the listening socket.
 */
package com.dc.lib.transfer;

import android.content.Context;
import android.util.Log;

import com.dc.lib.transfer.entity.MessageEntity;
import com.dc.lib.transfer.threads.ReceiveThread;
import com.dc.lib.transfer.threads.SendThread;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.Queue;

public class Server {
    private static final Server ourInstance = new Server();
    private final String TAG = "Server";
    public ReceiveThread receiveThread;
    public SendThread sendThread;
    public ServerSocket server;
    private Socket socket = null;
    /**
     * Shared with the SendThread started in startServer; messages added before a peer connects
     * wait here.
     */
    private Queue<MessageEntity> messageEntityQueue = new ConcurrentLinkedQueue<MessageEntity>();

    private Server() {
    }

    public static Server getInstance() {
        return ourInstance;
    }

    /**
     * 关闭连接socket
     */
    public void close() {
        Log.d(TAG, "close server start");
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

        try {
            if (server != null) {
                // Closing the ServerSocket also makes a thread still blocked in accept throw, so
                // startServer logs and returns.
                server.close();
            }
        } catch (Exception e) {
            Log.d(TAG, "close server error");
        }

    }

    /**
     * 发送文件
     *
     * @param key
     * @param path
     */
    public void sendFile(String key, String path) {

        MessageEntity messageEntity = new MessageEntity();
        messageEntity.setType(1);
        messageEntity.setKey(key);
        messageEntity.setContent(path);
        messageEntity.setHead("server");
        // Head "server" makes the receiving ReceiveThread acknowledge through Client.getInstance.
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
        messageEntity.setHead("server");
        messageEntityQueue.add(messageEntity);
    }

    /**
     * 启动接口
     */
    public void startServer(final Context context) {
        new Thread(new Runnable() {

            @Override
            public void run() {

                // Accepts only one connection per call; a bind or accept failure, such as the port
                // still being held by an earlier ServerSocket, logs and ends the thread without
                // retrying.
                try {
                    server = new ServerSocket(21212);
                    socket = server.accept();
                } catch (IOException e) {
                    Log.d(TAG, "server connect error");
                    return;
                }
                // Old workers are flagged and interrupted without close, since close would also
                // shut their socket.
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
