/*
 * QZ protocol of the dash-cam stand-in: HTTP on port 8082, reads as GET
 * /api/getdeviceinfo/?custom=1&cmd=N, writes as POST /api/setdeviceinfo/?custom=1&cmd=N&par=P or
 * &str=S, JSON replies with status (0 = OK) and cmd plus the fields of each reply. Files live under
 * /mnt/SD/Normal, Event, Park and Photo, named yyyyMMddHHmmss_F|R, served on the same port; a
 * clip's thumbnail is its path with .ts replaced by _ths.jpg. Pushes: the phone connects to TCP
 * 9999 and gets {"event":5001,"status":1|0} on recording changes and {"event":5002,"status":1}
 * after a format; it writes {"cmd_id":"4016"} heartbeats there.
 */
package standin.dashcam;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Qz extends DashcamServer.Protocol {

    private static final String[] DIRS = {"Normal", "Event", "Park", "Photo"};
    private static final String[] IDX2 = {"0", "1"}, IDX3 = {"0", "1", "2"};
    private static final String[] ON_OFF = {"OFF", "ON"};
    /** The menus of 3031: cmd, name. */
    private static final String[][] NAMES = {
            {"907", "Park monitor"}, {"910", "Record audio"}, {"916", "Park guard time"},
            {"932", "Lens flip"}, {"933", "Voice report"}};
    private final Gson gson = new Gson();

    @Override
    int port() {
        return 8082;
    }

    @Override
    int pushPort() {
        return 9999;
    }

    @Override
    void seed() {
        dc.mode = "1";
        dc.camera = "front";
        dc.ssid = "QZ_DVR_8866";
        dc.password = "12345678";
        dc.menu("907", "0", IDX2, ON_OFF);
        dc.menu("910", "1", IDX2, ON_OFF);
        dc.menu("916", "1", IDX3, new String[]{"12H", "24H", "48H"});
        dc.menu("932", "0", IDX2, ON_OFF);
        dc.menu("933", "1", IDX2, ON_OFF);
    }

    @Override
    String path(int kind, int cam, long time, int seq, int storage) {
        return String.format(Locale.ENGLISH, "/mnt/SD/%s/%tY%<tm%<td%<tH%<tM%<tS_%s.%s", DIRS[kind], time,
                cam == 1 ? "R" : "F", kind == DashcamServer.PHOTO ? "jpg" : "ts");
    }

    @Override
    String thumbUrl(DashcamServer.Clip c) {
        return c.path.replace(".ts", "_ths.jpg");
    }

    @Override
    DashcamServer.Reply handle(DashcamServer.Request rq) throws IOException {
        boolean get = rq.path.equals("/api/getdeviceinfo/"), set = rq.path.equals("/api/setdeviceinfo/");
        if (!get && !set) return dc.serve(rq.path);
        int cmd;
        try {
            cmd = Integer.parseInt(String.valueOf(rq.param("cmd")));
        } catch (NumberFormatException e) {
            return null;
        }
        String par = rq.param("par"), str = rq.param("str");
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("status", 0);
        r.put("cmd", cmd);
        synchronized (dc) {
            int status = get ? read(cmd, r) : write(cmd, par, str);
            r.put("status", status);
        }
        return DashcamServer.Reply.text("application/json", gson.toJson(r));
    }

    private int read(int cmd, Map<String, Object> r) {
        switch (cmd) {
            case 2001:
                r.put("Version", "QZ_CDR_V1.2.6");
                return 0;
            case 2002:
                List<Map<String, Object>> info = new ArrayList<>();
                for (Map.Entry<String, String> e : dc.settings.entrySet()) {
                    info.add(map("cmd", Integer.parseInt(e.getKey()), "status", Integer.parseInt(e.getValue())));
                }
                r.put("info", info);
                r.put("software", "QZ_CDR_V1.2.6");
                r.put("device_id", 1);
                r.put("device_name", dc.ssid);
                return 0;
            case 2004:
                r.put("disk_num", 1);
                r.put("disk_id", 0);
                r.put("disk_status", 0);
                r.put("disk_type", 1);
                r.put("capacity", DashcamServer.SD_TOTAL_MB);
                r.put("free_space", dc.freeMb());
                return 0;
            case 2005:
                r.put("RecodStatus", dc.recording ? 1 : 0);
                return 0;
            case 2006:
                r.put("AHDStatus", "1");
                return 0;
            case 3007:
                r.put("ssid", dc.ssid);
                r.put("pwd", dc.password);
                return 0;
            case 3015:
                List<Map<String, Object>> files = new ArrayList<>();
                SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
                for (DashcamServer.Clip c : dc.clips(-1, -1)) {
                    files.add(map("fpath", c.path, "time", Long.parseLong(f.format(c.time)), "name", c.name(),
                            "size", c.file.length(), "type", c.kind));
                }
                r.put("total", files.size());
                r.put("List", files);
                return 0;
            case 3031:
                List<Map<String, Object>> menus = new ArrayList<>();
                for (String[] n : NAMES) {
                    String[][] m = dc.menus().get(n[0]);
                    List<Map<String, Object>> options = new ArrayList<>();
                    for (int i = 0; i < m[0].length; i++) options.add(map("Index", Integer.parseInt(m[0][i]), "Id", m[1][i]));
                    menus.add(map("Cmd", Integer.parseInt(n[0]), "Name", n[1], "MenuList", options));
                }
                r.put("Menu", menus);
                return 0;
            default:
                return -256;
        }
    }

    private int write(int cmd, String par, String str) throws IOException {
        switch (cmd) {
            case 1100:
                if (!"0".equals(par) && !"1".equals(par)) return -11;
                dc.record("1".equals(par));
                return 0;
            case 1101:
                dc.photo();
                return 0;
            case 3033:
                if (!"0".equals(par) && !"1".equals(par)) return -11;
                dc.mode = par;
                return 0;
            case 3005:
            case 3006:
                return setClock(cmd, str);
            case 4003:
                DashcamServer.Clip c = str == null ? null : dc.find(str);
                return c != null && dc.delete(c) ? 0 : -10;
            case 1012: // cross lines are hidden on the device screen
            case 3032: // Wi-Fi restarts
                return 0;
            case 1013:
                dc.record(false);
                dc.format(-1);
                dc.pushToClients("{\"event\":5002,\"status\":1}\n");
                return 0;
            case 1014:
                dc.factoryReset();
                return 0;
            case 3003:
                if (str == null || str.isEmpty()) return -11;
                dc.ssid = str;
                return 0;
            case 3004:
                if (str == null || str.length() < 8) return -11;
                dc.password = str;
                return 0;
            default:
                if (!dc.menus().containsKey(String.valueOf(cmd))) return -256;
                return dc.set(String.valueOf(cmd), par) ? 0 : -11;
        }
    }

    private int setClock(int cmd, String str) {
        String[] now = dc.deviceTime.split(" ");
        try {
            SimpleDateFormat f = new SimpleDateFormat(cmd == 3005 ? "yyyy-MM-dd" : "HH:mm:ss", Locale.ENGLISH);
            f.setLenient(false);
            String text = f.format(f.parse(String.valueOf(str)));
            dc.deviceTime = cmd == 3005 ? text + " " + now[1] : now[0] + " " + text;
            return 0;
        } catch (ParseException e) {
            return -11;
        }
    }

    @Override
    void pushRecord(boolean on) {
        dc.pushToClients("{\"event\":5001,\"status\":" + (on ? 1 : 0) + "}\n");
    }

    /** Logs the heartbeats the phone writes on the push connection. */
    @Override
    void onPushClient(Socket s) {
        Thread t = new Thread(() -> {
            byte[] buf = new byte[256];
            try {
                InputStream in = s.getInputStream();
                for (int n = in.read(buf); n > 0; n = in.read(buf)) {
                    dc.log("push <- " + s.getRemoteSocketAddress() + ": " + new String(buf, 0, n, StandardCharsets.UTF_8));
                }
            } catch (IOException ignored) {
                // the phone closed the connection
            }
        }, "dashcam-push-read");
        t.setDaemon(true);
        t.start();
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
