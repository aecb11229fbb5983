/*
 * Collects error messages one per line in a single shared buffer created on first use. When ENABLE
 * is set, save writes them to a timestamped UTF-8 file under Config.ROOTDIR + "logs/". Every
 * method is synchronized on the class.
 */
package com.dc.lib.dr.res.utils;

import android.text.TextUtils;
import android.util.Log;

import com.dc.heijian.m.main.lib.common.config.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

public class ErrorStrings {

    /**
     * False by default; while it is false save returns at once, but add still collects messages.
     */
    public static   boolean  ENABLE=false;


    public static StringBuilder sb;

    public synchronized static void add(String msg){
        if(sb==null){
            sb=new StringBuilder();
        }
        // Null messages are skipped rather than appended as "null".
        if(msg!=null){
            sb.append(msg);
            sb.append("\n");
        }
    }

    public static synchronized void clear(){
        if(sb==null){
            sb=new StringBuilder();
        }else {
            sb.delete(0,sb.length());
        }
    }

    public static synchronized String get(){
        if(sb!=null){
            return sb.toString();
        }else {
            return "";
        }
    }

    /**
     * Uses an empty prefix, so the file is named "_" followed by the millis and ".log".
     */
    public static synchronized void save(){
        save("");
    }

    public static synchronized void save(String fileName){
        if (!ENABLE)
            return;
        try{
            String logs=get();
            // An empty buffer writes no file and creates no folder.
            if(!TextUtils.isEmpty(logs)){
                File file=new File(Config.ROOTDIR+"logs/");
                if(!file.exists())
                {
                    if (!file.mkdirs()) {
                        Log.d("ErrorString","save::Create folder failed");
                        return;
                    }
                }

                // For example, the prefix "crash" gives "crash_" followed by the current millis
                // and ".log".
                fileName+="_"+System.currentTimeMillis()+".log";
                OutputStream out=new FileOutputStream(new File(file,fileName));
                IOUtils.write(logs,out,"UTF-8");
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
