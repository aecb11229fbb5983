/*
 * Writes recorded traces as a single GPX 1.1 track. create emits the XML header, the track name
 * and one track segment. For each trace it loads the stored locations through TraceDBKit and
 * writes one trkpt per point, with latitude, longitude, elevation and a UTC timestamp; all traces
 * share that one segment. createTraceFileName derives a file name from a trace's start time.
 */
package com.dc.heijian.m.main.app.main.utils;

import com.dc.trace.core.Trace;
import com.dc.trace.core.TraceDBKit;
import com.dc.trace.core.TraceLoc;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class GPXCreater {

    private static final String GPX_FORMAT = "<gpx version=\"1.1\" creator=\"%s\">";
    private static final String NAME_FORMAT = "<name>%s</name>";
    private static final String TRKPT_FORMAT =
        "<trkpt lat=\"%f\" lon=\"%f\">\n" +
            "<ele>%f</ele>\n" +
            "<time>%s</time>\n" +
            "</trkpt>";

    /**
     * Timestamps are formatted in UTC (set in the static block) with a literal Z suffix, e.g.
     * epoch millis 0 becomes 1970-01-01T00:00:00Z.
     */
    private static final SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
    /**
     * No time zone is set, so file names use the device's default zone.
     */
    private static final SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
    /**
     * time() reuses this one Date for every conversion instead of allocating a new one.
     */
    private static Date cachedDate = new Date();

    static {
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public static String createTraceFileName(Trace trace) {
        // A missing trace or a non-positive start time falls back to the current epoch
        // milliseconds followed by ".gpx".
        if (trace != null && trace.startTime > 0) {
            return fileNameFormat.format(new Date(trace.startTime)) + ".gpx";
        } else {
            return System.currentTimeMillis() + ".gpx";
        }
    }

    private static void writeLine(String content, BufferedWriter writer) throws IOException {
        writer.write(content);
        writer.newLine();
    }

    public static void create(List<Trace> traces, OutputStream output, String traceName) throws IOException {
        // Closing this writer at the end also closes the caller's output stream.
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(output));

        writeLine("<?xml version=\"1.0\" encoding=\"UTF-8\"?>", writer);
        writeLine(String.format(GPX_FORMAT, "TimaStar Android 1.0.20241118.1"), writer);
        writeLine("<trk>", writer);
        writeLine(String.format(NAME_FORMAT, traceName), writer);
        writeLine("<trkseg>", writer);

        for (Trace trace : traces) {
            writeLocations(TraceDBKit.listLoc(trace.id), writer);
        }

        writeLine("</trkseg>", writer);
        writeLine("</trk>", writer);
        writeLine("</gpx>", writer);
        writer.close();
    }

    private static void writeLocations(List<TraceLoc> locations, BufferedWriter writer) throws IOException {
        String lineContent;

        for (TraceLoc location : locations) {
            // %f writes six decimals in the US locale, e.g. a latitude of 31.23 becomes
            // 31.230000.
            lineContent = String.format(Locale.US, TRKPT_FORMAT,
                location.lat, location.lng, location.altitude, time(location.time));
            writeLine(lineContent, writer);
        }
    }

    public static String time(long localTime) {
        cachedDate.setTime(localTime);
        return utcFormat.format(cachedDate);
    }

}
