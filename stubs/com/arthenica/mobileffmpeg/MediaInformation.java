/* Stand-in for mobile-ffmpeg (not served): what ffprobe reported about a file. */
package com.arthenica.mobileffmpeg;

public class MediaInformation {
    private final String duration;

    public MediaInformation(String duration) {
        this.duration = duration;
    }

    /** Duration in seconds, as ffprobe prints it (e.g. "517.566667"). */
    public String getDuration() {
        return duration;
    }
}
