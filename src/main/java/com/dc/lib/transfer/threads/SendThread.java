/*
 * Drains a shared MessageEntity queue onto a socket, writing each entry in the frame layout
 * ReceiveThread parses: type byte, UTF key, UTF head and long payload length. For files, a UTF
 * name and the file bytes follow; for text, the encoded bytes follow. It polls once per second,
 * drops entries with empty content or a missing file, and on any exception stops and closes the
 * stream, the file and the socket.
 */
package com.dc.lib.transfer.threads;

import android.text.TextUtils;
import android.util.Log;

import com.dc.lib.transfer.entity.MessageEntity;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.Socket;
import java.util.Queue;

public class SendThread extends Thread {

    private String TAG = "SocketMessage";


    public DataOutputStream dout = null;
    public FileInputStream fin;
    public boolean isRun = true;
    private Socket socket;
    private Queue<MessageEntity> messageQueue;

    public SendThread(Socket socket, Queue<MessageEntity> messageQueue) {
        this.socket = socket;
        this.messageQueue = messageQueue;
    }

    public void close() {
        try {
            if (dout != null) {
                dout.close();
            }

            if (fin != null) {
                fin.close();
            }

            if (socket != null) {
                socket.close();
            }


        } catch (Exception e) {
            Log.d(TAG, "close send socket");
        }


    }

    @Override
    public void run() {
        super.run();
        if (socket == null) {
            return;
        }

        while (isRun) {

            try {
                // Recreated each pass over the same socket stream; DataOutputStream keeps no
                // buffer of its own.
                dout = new DataOutputStream(socket.getOutputStream());
                // Polling interval: at most one entry is sent per second, so a queued message may
                // wait about a second.
                Thread.sleep(1000);
                int len = 0;
                if (messageQueue.size() <= 0) {
                    continue;
                }
                // poll removes the entry before it is checked, so an entry skipped for empty
                // content or a missing file is dropped, not retried.
                MessageEntity messageEntity = messageQueue.poll();
                int type = messageEntity.getType();
                if (TextUtils.isEmpty(messageEntity.getContent())) {
                    continue;
                }
                switch (type) {
                    case 1:

                        String path = messageEntity.getContent();
                        File file = new File(path);
                        // Checked before any header byte is written, so a missing file leaves no
                        // partial frame on the wire.
                        if (!file.exists()) {
                            break;
                        }
                        dout.writeByte(type);
                        dout.writeUTF(messageEntity.getKey());
                        dout.writeUTF(messageEntity.getHead());
                        fin = new FileInputStream(file);
                        byte[] buf = new byte[1024];
                        dout.flush();
                        // ReceiveThread reads exactly this many bytes after the name, so the file
                        // must not change size while it is being sent.
                        final long length = file.length();
                        dout.writeLong(length);
                        dout.flush();
                        Log.d(TAG, "fileLength:" + length);
                        //文件信息发送过去
                        dout.writeUTF(file.getName());
                        dout.flush();
                        Log.d(TAG, "file.getName():" + file.getName());

                        while ((len = fin.read(buf, 0, 1024)) > 0) {
                            Log.d(TAG, "11111111111111111");
                            dout.write(buf, 0, len);
                            dout.flush();
                        }
                        fin.close();

                        break;
                    case 0:

                        dout.writeByte(type);
                        dout.writeUTF(messageEntity.getKey());
                        dout.writeUTF(messageEntity.getHead());
                        dout.flush();
                        String message = messageEntity.getContent();
                        // Counts the bytes of the default-charset encoding, not the characters:
                        // "abc" gives 3, while multi-byte text gives more.
                        long l = message.getBytes().length;
                        dout.writeLong(l);
                        dout.write(message.getBytes());

                        break;
                }

            } catch (Exception e) {
                Log.d(TAG, "send message error");
                // A write failure ends this thread and closes the socket, which also ends the
                // paired ReceiveThread's reads.
                isRun = false;
                close();
            }
        }
    }


    public void setRun(boolean run) {
        isRun = run;
    }
}
