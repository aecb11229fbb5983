/*
 * Reads a text file from the app's assets into a list, one entry per line with line terminators
 * removed. It never returns null: on any error it returns the lines read so far, which may be
 * none.
 */
package com.dc.heijian.m.main.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class AssetsReader {
    public static List<String> readLines(Context context, String filename) {
        List<String> lines = new ArrayList<String>();
        BufferedReader reader = null;

        try {
            // No charset is given, so the platform default charset decodes the file.
            reader = new BufferedReader(new InputStreamReader(context.getResources().getAssets().open(filename)));

            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return lines;
    }
}
