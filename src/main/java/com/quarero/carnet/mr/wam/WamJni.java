/*
 * Bridges a native session, identified by the handle mP, to a Java listener. create obtains the
 * handle, start launches the receiver and delivery threads (unless the type is 2) and then starts
 * the native side, stop halts both, and destroy releases the handle. DataRecvThread polls getData
 * into a shared buffer and queues copied frames in mFrameQueue, which DataDoThread drains to
 * onRecvData. Commands arrive through CmdThread polling or through onReceiveCmd, and onFetchData
 * answers requests for paths, screen size and device details, unpacking assets first for some
 * request types.
 */
package com.quarero.carnet.mr.wam;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.quarero.carnet.mr.a.m.CacheModel;
import com.quarero.carnet.mr.a.util.AssetsUtil;
import com.quarero.carnet.mr.a.util.FileUtil;

import java.io.File;
import java.util.ArrayList;

import standin.wam.Wam;

/**
 * Wraps the native handle created by the "wam" library (standin.wam.Wam here). Received data passes through a queue
 * between a receiver thread and a delivery thread. Commands reach the listener as dataType 2, data
 * as dataType 1.
 */
public class WamJni {

    /**
     * Native handle; it is 0 until create() assigns it, and every send, stop and destroy call
     * passes it to Wam.
     */
    public long mP;
    private WamListener mListener;

    private DataRecvThread mDataRecvThread = null;
    /**
     * The stop flags are plain booleans read at the top of each worker loop; stop() sets all
     * three, and each loop exits at its next check.
     */
    public boolean mStopRecvData = false;
    private DataDoThread mDataDoThread = null;
    public boolean mStopDoData = false;
    private CmdThread mCmdThread = null;
    public boolean mStopCmd = false;

    /**
     * Returned by onFetchData for the path requests; empty until setCachePath or a direct write
     * changes it.
     */
    public String mCachePath = "";

    private FrameQueue mFrameQueue;
    /**
     * Passed to every getData call, so each frame must be copied out before the next call reuses
     * it.
     */
    private byte[] mData = new byte[512000];
    private Context mContext;
    /**
     * Passed to Wam.create; the value 2 makes start skip both data threads.
     */
    private int mType;
    public int mCount = 0;

    public int index = 0;

    private static final String TAG = "wcs";

    public static WamJni mJni;

    public class CmdThread extends Thread{
        public void run() {
            Log.i(TAG, "J wam CmdThread begin");
            byte[] data;
            while (!mStopCmd) {
                // A fresh 4096-byte buffer on each pass; only the count bytes reported are copied
                // and decoded with the platform default charset before reaching the listener.
                data = new byte[4096];
                int count = getCmd(mP, data);
                // A non-positive count means nothing was read, and the loop polls again at once.
                if(count<=0){
                    continue;
                }
                byte[] cmd = new byte[count];
                System.arraycopy(data, 0, cmd,0,count);

                String msg = new String(cmd);
                Log.i(TAG, "J<---["+msg.length()+"]"+msg);
                if (mListener!=null) {
                    mListener.onRecvCmd(2, msg);
                }
            }
            if(mStopCmd){
                Thread.currentThread().interrupt();
            }
            Log.i(TAG, "J wam CmdThread end");
        }
    }

    public class DataDoThread extends Thread{

        public void run(){
            Log.i(TAG, "J wam DataDoThread begin");
            while(!mStopDoData){
                // With an empty queue the thread sleeps 5 ms before checking again instead of
                // re-polling without pause.
                if(mFrameQueue.getCount()<=0){
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                // Frames leave in arrival order; index counts only the frames that reached a
                // listener.
                Frame frame = mFrameQueue.removeHead();
                mCount++;
                if(mListener!=null){
                    mListener.onRecvData(1, frame.mData, frame.mDataSize);
                    index++;
                }
            }
            if(mStopDoData){
                Thread.currentThread().interrupt();
            }
            // Frames still queued once the stop flag is set are discarded, not delivered.
            mFrameQueue.removeAll();
            Log.i(TAG, "J wam DataDoThread end");
        }
    }

    public class DataRecvThread extends Thread{

        public void run() {
            Log.i(TAG, "J wam DataThread begin");
            while (!mStopRecvData) {
                int count = getData(mP, mData);
                if(count<=0){
                    continue;
                }
                // Copies exactly count bytes out of mData, because the next getData call writes
                // into the same buffer and a queued reference to it would change under the
                // delivery thread; a count of 1500 gives the frame its own 1500-byte array.
                byte[] cmd = new byte[count];
                System.arraycopy(mData, 0, cmd,0,count);
                mCount++;
                Frame frame = new Frame();
                frame.mDataSize = count;
                frame.mData = cmd;
                mFrameQueue.addLast(frame);
            }
            if(mStopRecvData){
                Thread.currentThread().interrupt();
            }
            Log.i(TAG, "J wam DataThread end");
        }
    }

    /**
     * Only stores the arguments and creates the queue; the handle stays 0 and no thread runs until
     * create() and start() are called.
     */
    public WamJni(Context context, int type, WamListener listener){
        Log.d(TAG, "J wam construct "+Long.toString(mP));
        mContext = context;
        mType = type;
        mListener = listener;
        mP = 0;
        mFrameQueue = new FrameQueue();
    }

    /**
     * Passes this instance together with the type to Wam.create and returns the handle it yields.
     */
    public long create(int mrType) { return Wam.create(this, mrType); }

    public void create(){
        mP = create(mType);
        Log.d(TAG, "J wam create "+Long.toString(mP));
    }

    public void start(long nativeHandle) { Wam.start(nativeHandle); }

    /**
     * The data threads are launched first, and only when mType is not 2; the native start follows
     * in both cases.
     */
    public void start(){
        Log.d(TAG, "J wam start "+Long.toString(mP));
        if(mType != 2) {
            mDataRecvThread = new DataRecvThread();
            mDataRecvThread.start();
            mDataDoThread = new DataDoThread();
            mDataDoThread.start();
        }
        start(mP);
    }

    public void stop(long nativeHandle) { Wam.stop(nativeHandle); }

    /**
     * The native session is stopped before the flags are set, so worker loops can still call
     * getData or getCmd on the stopped handle until they next read their flag.
     */
    public void stop(){
        Log.d(TAG, "J wam stop begin "+Long.toString(mP));
        stop(mP);
        mStopRecvData = true;
        mStopDoData = true;
        mStopCmd = true;
        Log.d(TAG, "J wam stop end");
    }

    public int getCmd(long nativeHandle, byte[] cmd ) { return Wam.getCmd(nativeHandle, cmd); }
    public int getData(long nativeHandle, byte[] data ) { return Wam.getData(nativeHandle, data); }
    public void sendCtrl(long nativeHandle,byte[] msg,int size) { Wam.sendCtrl(nativeHandle, msg, size); }
    public void sendCmd(long nativeHandle, byte[] msg, int size) { Wam.sendCmd(nativeHandle, msg, size); }
    public void sendData(long nativeHandle, byte[] data, int size, long timeNs, int flag) { Wam.sendData(nativeHandle, data, size, timeNs, flag); }
    public void destroy(long nativeHandle) { Wam.destroy(nativeHandle); }

    public void destroy(){
        Log.d(TAG, "J wam destroy begin "+Long.toString(mP));
        destroy(mP);
        Log.d(TAG, "J wam destroy end");
    }

    public void setCachePath(String path){
        mCachePath = path;
    }

    /**
     * Types 1, 2 and 7 first unpack an asset into the CacheModel cache folder, yet all four path
     * types return mCachePath, which comes from setCachePath. Type 3 gives the local size as width
     * x height, e.g. 1280 and 720 give 1280x720; an unlisted type returns an empty string, and
     * param1 and param2 are not read.
     */
    public String onFetchData(int dataType, int param1, int param2){
        Log.i(TAG, "J wam onFetchData "+dataType);
        switch (dataType){
            case 0:
                return mCachePath;
            case 1:
                prepareMr();
                return mCachePath;
            case 2:
                prepareApk();
                return mCachePath;
            case 3:
                CacheModel mModel = CacheModel.getInstance(mContext);
                return String.valueOf(mModel.mLocalWidth)+"x"+String.valueOf(mModel.mLocalHeight);
            case 4:
                return String.valueOf(Build.VERSION.SDK_INT);
            case 5:
                return Build.MODEL;
            case 6:
                return Build.MANUFACTURER;
            case 7:
                prepareMrw();
                return mCachePath;
        }
        return "";
    }

    /**
     * Wipes and recreates the whole cache folder before copying mrw.dat from the assets, so files
     * left by prepareMr or prepareApk are removed; the file path is the folder path plus the name
     * with no separator added, so it lands inside the folder only when that path ends with one.
     */
    private void prepareMrw() {
        CacheModel mModel = CacheModel.getInstance(mContext);
        String mrcachePath = mModel.getCachePath();
        FileUtil.delFolder(mrcachePath);//删除之前的dat文件
        FileUtil.createDirFile(mrcachePath);
        FileUtil.delFile(mrcachePath+"mrw.dat");

        AssetsUtil.copyFilesFassets(mContext, "mrw.dat", mrcachePath+"mrw.dat");
    }


    /**
     * Follows the same steps as prepareMrw but for mr.dat; because of the folder wipe, after
     * either call only that call's dat file remains.
     */
    private void prepareMr(){
        CacheModel mModel = CacheModel.getInstance(mContext);
        String mrcachePath = mModel.getCachePath();
        FileUtil.delFolder(mrcachePath);//删除之前的dat文件
        FileUtil.createDirFile(mrcachePath);
        FileUtil.delFile(mrcachePath+"mr.dat");

        AssetsUtil.copyFilesFassets(mContext, "mr.dat", mrcachePath+"mr.dat");
    }


    /**
     * Unlike the dat variants it keeps the folder contents and replaces only timastar.apk. The
     * first .apk in the list found under the m assets folder is copied under that fixed name; when
     * the list is empty, the old copy has already been deleted and nothing replaces it.
     */
    public void prepareApk(){
        Log.i(TAG, "J wam prepareApk");
        CacheModel mModel = CacheModel.getInstance(mContext);
        String mrcachePath = mModel.getCachePath();
        FileUtil.createDirFile(mrcachePath);
        FileUtil.delFile(mrcachePath+"timastar.apk");

        ArrayList<File> fileNameList = AssetsUtil.getFileList(mContext, true, "m", ".apk");
        Log.i(TAG, "J wam prepareApk "+fileNameList.size());
        if(fileNameList.size()>0){
            Log.i(TAG, "J wam prepareApk "+fileNameList.get(0).getName());
            AssetsUtil.copyFilesFassets(mContext, "m/"+fileNameList.get(0).getName(), mrcachePath+"timastar.apk");
        }
        Log.i(TAG, "J wam prepareApk end");
    }

    public void sendCtrl(byte[] msg, int legth) {
        sendCtrl(mP,msg,legth);
    }

    public void sendCmd(String data){
        // The logged length counts characters while the size sent counts bytes, e.g. action:连接 is
        // 9 characters but 13 bytes in UTF-8, Android's default charset.
        Log.i(TAG, "J --->["+data.length()+"]"+data+" "+Long.toString(mP));
        // The size passed is the encoded byte length.
        byte[] bytes = data.getBytes();
        sendCmd(mP, bytes, bytes.length);
    }

    public void sendData(byte[] data, int size, long timeNs, int flag){
        sendData(mP, data, size, timeNs, flag);
    }

    public interface WamListener{
        public void onRecvData(int dataType, byte[] data, int dataSize);
        public void onRecvCmd(int dataType, String data);
    }

    /**
     * Delivers straight to the listener on the calling thread, bypassing mFrameQueue and the
     * delivery thread.
     */
    public void onReceive(byte[]  data, int dataSize, long timeNs, int flag){
        String log = String.format("<RTP 1>[%d] %02x %02x %02x %02x %02x", dataSize, data[0], data[1], data[2], data[3],data[4]);
        if (mListener!=null) {
            mListener.onRecvData(1, data, dataSize);
        }
    }

    /**
     * Uses the same dataType 2 as CmdThread, so the listener receives commands from either source
     * the same way.
     */
    public void onReceiveCmd(String cmd){
        Log.i(TAG, "J wam onReceiveCmd:"+cmd);
        if (mListener!=null) {
            mListener.onRecvCmd(2, cmd);
        }
    }
}
