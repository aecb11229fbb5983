/*
 * Starts ffmpeg as a child process and reads its combined output line by line. execute wraps the
 * blocking run in a new thread and posts each line, then the result, back through a Handler on the
 * caller's looper. Other code in the package also calls run directly and waits for the result
 * itself. No run is ever cancelled or timed out, so it lasts as long as ffmpeg does.
 */
package com.dc.lib.ffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs ffmpeg with the given arguments (without the program name). The work is handed on to the
 * ffmpeg program of the machine, run as a process; without it every run fails.
 */
public class FFMpegKit {

    /**
     * Runs on a worker thread. The handler's callbacks come on the caller's looper thread (the UI
     * thread for a screen), or on the worker when the caller has no looper.
     */
    public static void execute(final String[] args, final ExecuteBinaryResponseHandler handler) {
        Looper looper = Looper.myLooper();
        // The looper is captured on the calling thread before the worker starts, because
        // Looper.myLooper() on the worker would return null.
        final Handler poster = looper == null ? null : new Handler(looper);
        // Called synchronously, so onStart always comes before any callback posted from the
        // worker.
        handler.onStart();
        new Thread("ffmpeg") {
            @Override
            public void run() {
                // Only the worker writes to this builder. It is read in the final Runnable, which
                // is queued after run has returned, so every callback sees the complete output.
                final StringBuilder out = new StringBuilder();
                final int rc = FFMpegKit.run(args, out, new LineListener() {
                    @Override
                    public void onLine(final String line) {
                        deliver(poster, new Runnable() {
                            @Override
                            public void run() {
                                handler.onProgress(line);
                            }
                        });
                    }
                });
                // Posted after every onProgress post, so the same looper delivers those first;
                // exit code 0 means success.
                deliver(poster, new Runnable() {
                    @Override
                    public void run() {
                        if (rc == 0) {
                            handler.onSuccess(out.toString());
                        } else {
                            handler.onFailure(out.toString());
                        }
                        handler.onFinish();
                    }
                });
            }
        }.start();
    }

    /**
     * Without a looper, the callbacks run inline on the ffmpeg worker thread.
     */
    private static void deliver(Handler poster, Runnable r) {
        if (poster == null) {
            r.run();
        } else {
            poster.post(r);
        }
    }

    interface LineListener {
        void onLine(String line);
    }

    /**
     * Blocks until ffmpeg exits and returns its exit code (-1 when it cannot run); its output goes
     * to out, line by line to listener.
     */
    static int run(String[] args, StringBuilder out, LineListener listener) {
        List<String> cmd = new ArrayList<>();
        cmd.add("ffmpeg");
        // -nostdin stops ffmpeg from reading standard input, which this process never writes to.
        cmd.add("-nostdin");
        cmd.addAll(Arrays.asList(args));
        try {
            // ffmpeg logs to stderr, so stderr is merged into stdout. One reader then drains both
            // streams, and the child cannot stall on a full pipe that nobody reads.
            Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
            // readLine returns null only once ffmpeg closes its output, normally when it exits, so
            // the waitFor that follows returns promptly.
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                out.append(line).append('\n');
                if (listener != null) {
                    listener.onLine(line);
                }
            }
            reader.close();
            return process.waitFor();
        } catch (Exception e) {
            // Failures land here, such as start() throwing when there is no ffmpeg program or an
            // interrupted wait. The exception's message becomes the output, and -1 makes execute
            // report onFailure.
            out.append(e.getMessage());
            return -1;
        }
    }
}
