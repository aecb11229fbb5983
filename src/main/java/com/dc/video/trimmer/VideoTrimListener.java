/*
 * Callback reporting the original and trimmed durations, or a cancellation.
 */
package com.dc.video.trimmer;

public interface VideoTrimListener {
    void onTrim(long originDuration, long trimDuration);

    void onCancel();
}
