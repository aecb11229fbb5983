/*
 * MStar protocol of the dash-cam stand-in (used by novatek_bszy_dcdz_ruishenkeji): GET
 * /cgi-bin/Config.cgi?action=get|set|del|dir|reardir|setcamid&property=P[&value=V]..., text
 * replies "0\nOK\n" followed by key=value lines (errors start with 703; a delete of a missing file
 * answers 709), /cdv/cammenu.xml for the settings menus. Files live under /SD/Normal, Event, Park
 * and Photo (F front, R rear camera); thumbnails under /thumb. Pushes: UDP datagrams to the
 * phone's port 49142 ("action=record\nstatus=1|0", and "set_stream=sec_in" for the rear camera on
 * the first heartbeat after the phone read the settings).
 */
package standin.dashcam;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Answers each request under a lock on the shared dc state, dispatching first on the path and then
 * on the action parameter; an unknown action gets the 703 text. A get rebuilds the whole property
 * map on every call and matches either a prefix, for a property ending in ".*", or one key
 * ignoring case. Reading "Camera.Menu.*" arms the announce flag, which the next Playback or
 * Setting heartbeat clears while pushing the rear-stream datagram. A set walks the query pairs in
 * order, pairs each value with the latest property, and stops at the first one that fails, so
 * pairs before it stay applied. A dir needs numeric count and from, then lists at most count clips
 * starting at index from; for example, from=2 and count=3 on five clips list items 2 to 4, with
 * amount 3.
 */
final class Mstar extends DashcamServer.Protocol {

    private static final String OK = "0\nOK\n", FAIL = "703\nFAIL\n";
    private static final String[] ON_OFF = {"OFF", "ON"};
    private static final String[] DIRS = {"Normal", "Event", "Park", "Photo"};
    private boolean announce;

    @Override
    int port() {
        return 80;
    }

    @Override
    void seed() {
        dc.mode = "VIDEO";
        dc.camera = "front";
        dc.ssid = "CARDV_8866";
        dc.password = "1234567890";
        dc.menu("VideoRes", "1080P30", new String[]{"1440P30", "1080P30", "720P30"},
                new String[]{"1440P 30fps", "1080P 30fps", "720P 30fps"});
        dc.menu("ImageRes", "8M", "12M", "8M", "5M");
        dc.menu("LoopingVideo", "1MIN", new String[]{"1MIN", "3MIN", "5MIN"}, new String[]{"1 min", "3 min", "5 min"});
        dc.menu("GSensor", "MIDDLE", new String[]{"OFF", "LOW", "MIDDLE", "HIGH"}, new String[]{"Off", "Low", "Middle", "High"});
        dc.menu("Timelapse", "OFF", ON_OFF, new String[]{"Off", "On"});
        dc.menu("SoundIndicator", "ON", ON_OFF, new String[]{"Off", "On"});
        dc.menu("WDR", "ON", ON_OFF, new String[]{"Off", "On"});
        dc.menu("VideoStamp", "ON", ON_OFF, new String[]{"Off", "On"});
        dc.menu("VoltageDetect", "OFF", ON_OFF, new String[]{"Off", "On"});
        dc.menu("Flicker", "50HZ", new String[]{"50HZ", "60HZ"}, new String[]{"50Hz", "60Hz"});
        dc.menu("MirrorFlip", "OFF", ON_OFF, new String[]{"Off", "On"});
        dc.menu("Volume", "MIDDLE", new String[]{"MUTE", "LOW", "MIDDLE", "HIGH"}, new String[]{"Mute", "Low", "Middle", "High"});
        dc.menu("Horizon", "ON", ON_OFF, new String[]{"Off", "On"});
        dc.menu("WiFi", "ON", ON_OFF, new String[]{"Off", "On"});
    }

    @Override
    String path(int kind, int cam, long time, int seq, int storage) {
        return String.format(Locale.ENGLISH, "/SD/%s/%s%ty%<tm%<td-%<tH%<tM%<tS%s.%s", DIRS[kind],
                kind == DashcamServer.PHOTO ? "IMG" : "FILE", time, cam == 1 ? "R" : "F",
                kind == DashcamServer.PHOTO ? "JPG" : "MOV");
    }

    @Override
    String thumbUrl(DashcamServer.Clip c) {
        return c.path.endsWith(".JPG") || c.path.endsWith(".MP4") ? "/thumb" + c.path : c.path.replace("/SD/", "/thumb/");
    }

    @Override
    DashcamServer.Reply handle(DashcamServer.Request rq) throws IOException {
        synchronized (dc) {
            if (rq.path.equals("/cdv/cammenu.xml")) return camMenu();
            if (!rq.path.equals("/cgi-bin/Config.cgi")) return dc.serve(rq.path);
            String action = String.valueOf(rq.param("action"));
            String property = rq.param("property");
            switch (action) {
                case "get":
                    return get(property);
                case "set":
                    return set(rq.pairs);
                case "setcamid":
                    String cam = rq.param("value");
                    if (!"front".equals(cam) && !"rear".equals(cam)) return text(FAIL);
                    dc.camera = cam;
                    return text(OK);
                case "del":
                    DashcamServer.Clip c = property == null ? null : dc.find(property.replace('$', '/'));
                    if (c == null) return text("709\nFILE NOT FOUND\n");
                    dc.delete(c);
                    return text(OK);
                case "dir":
                case "reardir":
                    return dir("dir".equals(action) ? 0 : 1, property, rq.param("count"), rq.param("from"));
                default:
                    return text(FAIL);
            }
        }
    }

    /** Every gettable property and its value. */
    private Map<String, String> properties() {
        Map<String, String> p = new LinkedHashMap<>();
        p.put("Camera.Preview.MJPEG.status.record", dc.recording ? "Recording" : "Standby");
        p.put("Camera.Preview.MJPEG.status.mode", "Videomode");
        p.put("Camera.Preview.MJPEG.status.MovieAudio", dc.settings.get("SoundIndicator"));
        p.put("Camera.Preview.Source.1.Camid", dc.camera);
        p.put("Camera.Preview.RTSP.av", "4");
        p.put("Net.WIFI_AP.SSID", dc.ssid);
        p.put("Net.WIFI_AP.CryptoKey", dc.password);
        p.put("Camera.Menu.Fwversion", "V2.0.3");
        p.put("Camera.Menu.UIMode", dc.mode);
        p.put("Camera.Menu.SD0", "READY");
        p.put("Camera.Menu.GetSD", "SD0");
        for (Map.Entry<String, String> e : dc.settings.entrySet()) p.put("Camera.Menu." + e.getKey(), e.getValue());
        return p;
    }

    private DashcamServer.Reply get(String property) {
        if (property == null) return text(FAIL);
        boolean all = property.endsWith(".*");
        String prefix = all ? property.substring(0, property.length() - 1) : property;
        StringBuilder sb = new StringBuilder(OK);
        for (Map.Entry<String, String> e : properties().entrySet()) {
            if (all ? e.getKey().startsWith(prefix) : e.getKey().equalsIgnoreCase(property)) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
            }
        }
        if (sb.length() == OK.length()) return text(FAIL);
        if ("Camera.Menu.*".equals(property)) announce = true;
        return text(sb.toString());
    }

    /** Applies each property=...&value=... pair in order. */
    private DashcamServer.Reply set(List<String[]> pairs) throws IOException {
        String property = null;
        boolean any = false;
        for (String[] kv : pairs) {
            if ("property".equals(kv[0])) {
                property = kv[1];
            } else if ("value".equals(kv[0]) && property != null) {
                if (!set(property, kv[1])) return text(FAIL);
                property = null;
                any = true;
            }
        }
        return text(any ? OK : FAIL);
    }

    private boolean set(String property, String value) throws IOException {
        switch (property) {
            case "Video":
                if ("record".equals(value)) {
                    if (!"VIDEO".equals(dc.mode)) return false;
                    dc.record(!dc.recording);
                } else if ("capture".equals(value)) {
                    dc.photo();
                } else if ("lock".equals(value)) {
                    if (!dc.recording) return false;
                    dc.lockCurrent();
                } else {
                    return false;
                }
                return true;
            case "Playback":
            case "Setting":
                if ("enter".equals(value)) {
                    dc.record(false);
                    dc.mode = property.equals("Playback") ? "PLAYBACK" : "SETTING";
                } else if ("exit".equals(value)) {
                    dc.mode = "VIDEO";
                } else if (!"heartbeat".equals(value)) {
                    return false;
                } else if (announce) {
                    announce = false;
                    dc.pushDatagram(49142, "set_stream=sec_in");
                }
                return true;
            case "TimeSettings":
                try {
                    SimpleDateFormat in = new SimpleDateFormat("yyyy$MM$dd$HH$mm$ss", Locale.ENGLISH);
                    in.setLenient(false);
                    dc.deviceTime = Media.TIME.format(in.parse(value));
                    return true;
                } catch (ParseException e) {
                    return false;
                }
            case "SD0":
                if (!"format".equals(value)) return false;
                dc.record(false);
                dc.format(-1);
                return true;
            case "FactoryReset":
                dc.factoryReset();
                return true;
            case "Net":
                return "reset".equals(value);
            case "Net.WIFI_AP.SSID":
                if (value.isEmpty()) return false;
                dc.ssid = value;
                return true;
            case "Net.WIFI_AP.CryptoKey":
                if (value.length() < 8) return false;
                dc.password = value;
                return true;
            default:
                String key = property.startsWith("Camera.Menu.") ? property.substring(12) : property;
                for (String k : dc.menus().keySet()) if (k.equalsIgnoreCase(key)) return dc.set(k, value);
                return false;
        }
    }

    private DashcamServer.Reply dir(int cam, String property, String count, String from) {
        int kind = -1;
        for (int i = 0; i < DIRS.length; i++) if (DIRS[i].equalsIgnoreCase(property)) kind = i;
        int n, start;
        try {
            n = Integer.parseInt(String.valueOf(count));
            start = Integer.parseInt(String.valueOf(from));
        } catch (NumberFormatException e) {
            return text(FAIL);
        }
        if (kind < 0) return text(FAIL);
        List<DashcamServer.Clip> l = dc.clips(kind, cam);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DCIM>\n");
        int shown = 0;
        for (int i = start; i < l.size() && shown < n; i++, shown++) {
            DashcamServer.Clip c = l.get(i);
            sb.append("<file>\n<name>").append(c.path).append("</name>\n<format time=\"")
                    .append(c.photo() ? 0 : 10).append("\">").append(c.photo() ? "jpeg" : "mov")
                    .append("</format>\n<size>").append(c.file.length()).append("</size>\n<attr>")
                    .append(c.locked ? "RO" : "RW").append("</attr>\n<time>").append(Media.TIME.format(c.time))
                    .append("</time>\n</file>\n");
        }
        return DashcamServer.Reply.text("text/xml", sb.append("<amount>").append(shown).append("</amount>\n</DCIM>\n").toString());
    }

    private DashcamServer.Reply camMenu() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<camera>\n");
        for (Map.Entry<String, String[][]> e : dc.menus().entrySet()) {
            sb.append("<menu id=\"").append(e.getKey()).append("\" title=\"").append(e.getKey()).append("\">\n");
            String[][] m = e.getValue();
            for (int i = 0; i < m[0].length; i++) {
                sb.append("<item id=\"").append(m[0][i]).append("\">").append(m[1][i]).append("</item>\n");
            }
            sb.append("</menu>\n");
        }
        return DashcamServer.Reply.text("text/xml", sb.append("</camera>\n").toString());
    }

    @Override
    void pushRecord(boolean on) {
        dc.pushDatagram(49142, "action=record\nstatus=" + (on ? 1 : 0));
    }

    private static DashcamServer.Reply text(String s) {
        return DashcamServer.Reply.text("text/plain", s);
    }
}
