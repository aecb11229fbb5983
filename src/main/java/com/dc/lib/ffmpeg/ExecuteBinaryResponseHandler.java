/*
 * Base class with empty callbacks, so a caller overrides only the events it needs.
 * FFMpegKit.execute decides on which thread each one runs.
 */
package com.dc.lib.ffmpeg;

/**
 * Callbacks of one FFMpegKit.execute run, in this order: onStart, onProgress for each line ffmpeg
 * prints, then onSuccess or onFailure with the whole output, then onFinish. Each is a no-op until
 * overridden.
 */
public class ExecuteBinaryResponseHandler {

    public void onStart() {
    }

    public void onProgress(String message) {
    }

    public void onSuccess(String message) {
    }

    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
