/*
 * Stand-in for mobile-ffmpeg (not served): hands on to the ffprobe program when it is on PATH and
 * returns null when it is missing or cannot read the file.
 */
package com.arthenica.mobileffmpeg;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class FFprobe {

    /**
     * Only the duration is read here, unlike the library's MediaInformation, which also carries
     * streams and other format details.
     */
    public static MediaInformation getMediaInformation(String path) {
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "default=noprint_wrappers=1:nokey=1", path).redirectErrorStream(true).start();
            String line;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"))) {
                line = reader.readLine();
                while (reader.readLine() != null) {
                    // drain the rest so the process can exit
                }
            }
            if (process.waitFor() != 0 || line == null) {
                return null;
            }
            String duration = line.trim();
            Double.parseDouble(duration);
            return new MediaInformation(duration);
        } catch (Exception e) {
            return null;
        }
    }
}
