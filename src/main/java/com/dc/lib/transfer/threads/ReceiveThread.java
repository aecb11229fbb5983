/*
 * Reads framed messages from a socket until a read fails or the thread is stopped. Each frame is a
 * type byte, a UTF key, a UTF head and a long length; type 1 then adds a UTF file name and length
 * bytes saved under Constant.SAVE_FILE_PATH, while type 0 adds length bytes of text. Each received
 * item is announced by broadcast and acknowledged to the peer by queuing "0" or "1" on the Client
 * or Server singleton, chosen by head. An incoming "0" or "1" is treated as an acknowledgement,
 * and any exception ends the loop and closes everything.
 */
package com.dc.lib.transfer.threads;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dc.lib.transfer.Client;
import com.dc.lib.transfer.Server;
import com.dc.lib.transfer.constants.Constant;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;

public class ReceiveThread extends Thread {

    private String TAG = "SocketMessage";

    public Socket socket;
    /**
     * Cleared by setRun and by the catch block; it is checked only between frames, so a frame
     * already being read still completes or fails.
     */
    public boolean isRun = true;
    public DataInputStream din = null;
    public FileOutputStream fout = null;
    public ByteArrayOutputStream os = null;
    public Context context;


    public ReceiveThread(Socket socket, Context context) {
        this.socket = socket;
        this.context = context;
    }

    /**
     * Also closes the socket the paired SendThread writes to, so closing either thread ends the
     * whole connection; the first exception skips the remaining closes.
     */
    public void close() {
        try {
            if (din != null) {
                din.close();
            }
            if (fout != null) {
                fout.close();
            }
            if (os != null) {
                os.close();
            }
            if (socket != null) {
                socket.close();
            }

        } catch (Exception e) {
            Log.d(TAG, "close socket");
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
                // A fresh DataInputStream is made per frame over the same socket stream; it keeps
                // no buffer of its own, so no bytes are lost between frames.
                din = new DataInputStream(socket.getInputStream());
                // Waits before each frame; an interrupt here throws, which closes the connection.
                Thread.sleep(1000);
                byte[] buf = new byte[1024];
                int len = 0;
                int size = 1024;
                long count = 0;
                final byte type = din.readByte();
                String key = din.readUTF();
                String head = din.readUTF();
                // length counts only the payload bytes; for files it excludes the name string read
                // next.
                final long length = din.readLong();
                Log.d(TAG, "type:" + type);


                switch (type) {
                    case 1:

                        String root = Constant.SAVE_FILE_PATH;
                        String name = din.readUTF();
                        new File(root).mkdirs();
                        // 只取文件名，防止写到保存目录之外
                        fout = new FileOutputStream(new File(root + new File(name).getName()));
                        Log.d(TAG, "开始接收数据");
                        // 只读取本条数据剩余的字节，不读到下一条数据
                        while ((len = din.read(buf, 0, (int) Math.min(buf.length, Math.max(0, length - count)))) != -1) {
                            count += len;
                            if (length < count + size) {
                                size = (int) (count - size);
                            }
                            fout.write(buf, 0, len);
                            //这一句也是保证文件传输正确性和防止出现buf被下一个文件被污染
                            if (count >= length) {
                                break;
                            }
                            fout.flush();
                        }
                        fout.close();
                        // If the stream ended early, count stays short of length; the partial file
                        // is deleted and the EOFException closes the connection.
                        if (count < length) {
                            new File(root + new File(name).getName()).delete();
                            throw new EOFException();
                        }
                        sendBroadCast(context, type, "文件传送成功哈哈哈", key);
                        //我们反馈过去，我们已经全部收到了
                        if (head.equals("server")) {
                            Client.getInstance().sendMessage(key, "0");
                        } else {
                            Server.getInstance().sendMessage(key, "1");
                        }
                        Log.d(TAG, "完成接收");
                        break;
                    case 0:
                        // Text is collected in memory; toString decodes it with the platform
                        // default charset, the same charset SendThread's getBytes uses.
                        os = new ByteArrayOutputStream();
                        while ((len = din.read(buf, 0, (int) Math.min(buf.length, Math.max(0, length - count)))) != -1) {
                            count += len;
                            if (length < count + size) {
                                size = (int) (count - size);
                            }
                            os.write(buf, 0, len);

                            //这一句也是保证文件传输正确性和防止出现buf被下一个文件被污染
                            if (count >= length) {
                                break;
                            }
                        }
                        if (count < length) {
                            throw new EOFException();
                        }
                        String message = os.toString();
                        //判断类
                        if (message.equals("0") || message.equals("1")) {
                            sendResponseBroadCast(context, message, key);

                        } else {
                            if (head.equals("server")) {
                                Client.getInstance().sendMessage(key, "0");
                            } else {
                                Server.getInstance().sendMessage(key, "1");
                            }

                            sendBroadCast(context, type, message, key);
                        }
                        Log.d(TAG, "message" + message);
                        break;
                }

            } catch (Exception e) {
                // Covers I/O errors, interruption and the EOFExceptions above; the thread stops
                // and closes the shared socket.
                Log.d(TAG, "data transfer 传输数据 e");
                isRun = false;
                close();
            }
        }
    }

    /**
     * setPackage limits delivery to the app's own package, where MessageReceiver can pick it up.
     */
    public void sendBroadCast(Context context, int type, String message, String key) {

        Intent iBuilder = new Intent();
        iBuilder.setAction(Constant.RECEIVE_MESSAGE_ACTION);
        iBuilder.setPackage(context.getPackageName());
        Bundle bundle = new Bundle();
        bundle.putString(Constant.MESSAGE, message);
        bundle.putInt(Constant.TYPE, type);
        bundle.putString(Constant.KEY, key);
        iBuilder.putExtras(bundle);
        context.sendBroadcast(iBuilder);
    }

    /**
     * Same delivery rule for acknowledgements; ResponseReceiver listens for this action.
     */
    public void sendResponseBroadCast(Context context, String message, String key) {

        Intent iBuilder = new Intent();
        iBuilder.setAction(Constant.RECEIVE_MESSAGE_RESPONSE_ACTION);
        iBuilder.setPackage(context.getPackageName());
        Bundle bundle = new Bundle();
        bundle.putString(Constant.MESSAGE, message);
        bundle.putString(Constant.KEY, key);
        iBuilder.putExtras(bundle);
        context.sendBroadcast(iBuilder);
    }

    public void setRun(boolean run) {
        isRun = run;
    }
}
