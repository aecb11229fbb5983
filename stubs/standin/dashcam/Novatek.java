/*
 * Novatek protocol of the dash-cam stand-in: GET /?custom=1&cmd=N[&par=P][&str=S] (the app sends
 * "//?custom=1..."), XML replies with Cmd, Status (0 = OK) and Value. Files live under
 * A:\CARDV\MOVIE, EMR (read-only events) and PHOTO on the SD card, and B:\CARDV\EMR in the
 * built-in memory (storage 1, chosen by 8203); a file's URL is its path from \CARDV, its thumbnail
 * that URL with ?custom=1&cmd=4001, and ?del=1 deletes it. Pushes: the phone connects to TCP 3333
 * and gets <Cmd>3020</Cmd> followed by <Status>n</Status> (1/2 recording on/off, 4/5 sound on/off).
 */
package standin.dashcam;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves commands and files under a lock on the shared dc state. A path of "/" or "//" is a
 * command; any other path is matched, ignoring case, against each clip's URL, and an unmatched
 * path or a non-numeric cmd gives null. A number not handled in the switch counts as a setting
 * only if seed registered it as a menu; an unknown one answers -256 and a rejected value -11. Mode
 * 3001 stops recording unless the new mode is 1; 2001 starts recording only in mode 1, and photos
 * need mode 0. 8203 writes dc.storage only after dc.set accepts the value. 3005 and 3006 each
 * replace one half of deviceTime around its space, and a change to menu 2007 also pushes status 4
 * or 5.
 */
final class Novatek extends DashcamServer.Protocol {

    private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n";
    private static final String[] IDX2 = {"0", "1"}, IDX3 = {"0", "1", "2"}, IDX4 = {"0", "1", "2", "3"};
    private static final String[] ON_OFF = {"OFF", "ON"};
    private static final String[] LEVELS = {"OFF", "LOW", "MIDDLE", "HIGH"};
    /** The menus of 3031: cmd, name. */
    private static final String[][] NAMES = {
            {"2002", "MOVIE_SIZE"}, {"1002", "PHOTO_SIZE"}, {"2003", "CYCLIC_REC"}, {"2004", "MOVIE_WDR"},
            {"2006", "MOTION_DET"}, {"2007", "MOVIE_AUDIO"}, {"2008", "DATE_STAMP"}, {"2011", "GSENSOR"},
            {"2012", "REC_MODE"}, {"6001", "PARKING_MODE"}, {"6002", "BATTERY_DETECT"},
            {"8071", "PARK_GSENSOR"}, {"8083", "VIDEO_ENCODE"}, {"8084", "VOICE"}, {"8085", "AUTO_EVENT"},
            {"9001", "ADAS"}, {"8203", "STORAGE"}};

    @Override
    int port() {
        return 80;
    }

    @Override
    int pushPort() {
        return 3333;
    }

    @Override
    int storages() {
        return 2;
    }

    @Override
    void seed() {
        dc.mode = "1";
        dc.camera = "0";
        dc.ssid = "NVT_CARDV_8866";
        dc.password = "12345678";
        dc.menu("2002", "0", IDX3, new String[]{"1080P", "720P", "2K"});
        dc.menu("1002", "0", IDX3, new String[]{"12M", "8M", "5M"});
        dc.menu("2003", "1", IDX4, new String[]{"OFF", "1MIN", "3MIN", "5MIN"});
        dc.menu("2004", "1", IDX2, ON_OFF);
        dc.menu("2006", "0", IDX2, ON_OFF);
        dc.menu("2007", "1", IDX2, ON_OFF);
        dc.menu("2008", "1", IDX2, ON_OFF);
        dc.menu("2011", "2", IDX4, LEVELS);
        dc.menu("2012", "0", IDX2, new String[]{"NORMAL", "LAPSE"});
        dc.menu("6001", "0", IDX2, ON_OFF);
        dc.menu("6002", "0", IDX2, ON_OFF);
        dc.menu("8071", "1", IDX4, LEVELS);
        dc.menu("8083", "0", IDX2, new String[]{"H264", "H265"});
        dc.menu("8084", "1", IDX2, ON_OFF);
        dc.menu("8085", "1", IDX2, ON_OFF);
        dc.menu("9001", "0", IDX2, ON_OFF);
        dc.menu("8203", String.valueOf(dc.storage), IDX2, new String[]{"SD", "EMMC"});
    }

    @Override
    String path(int kind, int cam, long time, int seq, int storage) {
        String folder = kind == DashcamServer.PHOTO ? "PHOTO" : kind == DashcamServer.NORMAL ? "MOVIE" : "EMR";
        return String.format(Locale.ENGLISH, "%s:\\CARDV\\%s\\%tY_%<tm%<td_%<tH%<tM%<tS_%03d%s.%s",
                storage == 0 ? "A" : "B", folder, time, seq, cam == 1 ? "R" : "F",
                kind == DashcamServer.PHOTO ? "JPG" : "MP4");
    }

    @Override
    String url(DashcamServer.Clip c) {
        String p = c.path.replace('\\', '/');
        return p.substring(p.indexOf('/'));
    }

    @Override
    String thumbUrl(DashcamServer.Clip c) {
        return null;
    }

    @Override
    DashcamServer.Reply handle(DashcamServer.Request rq) throws IOException {
        boolean command = rq.path.equals("/") || rq.path.equals("//");
        synchronized (dc) {
            if (!command) {
                DashcamServer.Clip c = null;
                for (DashcamServer.Clip k : dc.clips()) if (k.url.equalsIgnoreCase(rq.path)) c = k;
                if (c == null) return null;
                if ("1".equals(rq.param("del"))) return reply(4003, dc.delete(c) ? 0 : -10, null);
                return DashcamServer.Reply.file("4001".equals(rq.param("cmd")) ? c.thumb : c.file);
            }
            int cmd;
            try {
                cmd = Integer.parseInt(String.valueOf(rq.param("cmd")));
            } catch (NumberFormatException e) {
                return null;
            }
            String par = rq.param("par"), str = rq.param("str");
            switch (cmd) {
                case 3016: // heartbeat
                case 8057: // stream request
                case 8070: // stream release
                    return reply(cmd, 0, null);
                case 2016:
                    return reply(cmd, 0, dc.recording ? "1" : "0");
                case 3002:
                    StringBuilder sb = new StringBuilder(HEAD + "<Function>\n");
                    for (int c : new int[]{1001, 2001, 2016, 3001, 3014, 3015, 3016, 3024, 3028, 3029, 3031, 4003, 8203}) {
                        sb.append("<Cmd>").append(c).append("</Cmd>\n");
                    }
                    return xml(sb.append("</Function>\n").toString());
                case 3012:
                    return xml(HEAD + "<Function>\n<Cmd>3012</Cmd>\n<Status>0</Status>\n<String>NVT_CARDV_V2.1.0</String>\n</Function>\n");
                case 9002:
                    return reply(cmd, 0, "2");
                case 3005:
                case 3006:
                    return setClock(cmd, str);
                case 3029:
                    return xml(HEAD + "<LIST>\n<SSID>" + dc.ssid + "</SSID>\n<PASSPHRASE>" + dc.password + "</PASSPHRASE>\n</LIST>\n");
                case 3003:
                    if (str == null || str.isEmpty()) return reply(cmd, -11, null);
                    dc.ssid = str;
                    return reply(cmd, 0, null);
                case 3004:
                    if (str == null || str.length() < 8) return reply(cmd, -11, null);
                    dc.password = str;
                    return reply(cmd, 0, null);
                case 3018: // Wi-Fi restarts with its new name
                    return reply(cmd, 0, null);
                case 3014:
                    return allSettings();
                case 3031:
                    return menus();
                case 3030:
                    StringBuilder sizes = new StringBuilder(HEAD + "<LIST>\n");
                    String[][] m = dc.menus().get("2002");
                    for (int i = 0; i < m[0].length; i++) {
                        sizes.append("<Item>\n<Index>").append(m[0][i]).append("</Index>\n<Name>").append(m[1][i]).append("</Name>\n</Item>\n");
                    }
                    return xml(sizes.append("</LIST>\n").toString());
                case 3001:
                    if (!"0".equals(par) && !"1".equals(par) && !"2".equals(par)) return reply(cmd, -11, null);
                    if (!"1".equals(par)) dc.record(false);
                    dc.mode = par;
                    return reply(cmd, 0, null);
                case 2001:
                    if (!"0".equals(par) && !("1".equals(par) && "1".equals(dc.mode))) return reply(cmd, -1, null);
                    dc.record("1".equals(par));
                    return reply(cmd, 0, null);
                case 1001:
                case 2017:
                    if (!"0".equals(dc.mode)) return reply(cmd, -1, null);
                    dc.photo();
                    return reply(cmd, 0, null);
                case 3015:
                    return fileList();
                case 4003:
                    DashcamServer.Clip c = str == null ? null : dc.find(str);
                    return reply(cmd, c != null && dc.delete(c) ? 0 : -10, null);
                case 3017:
                    return reply(cmd, 0, String.valueOf(dc.freeMb() * 1024L * 1024L));
                case 3024:
                    return reply(cmd, 0, "1");
                case 3028:
                    if (par == null || !par.matches("[0-5]")) return reply(cmd, -11, null);
                    dc.camera = par;
                    return reply(cmd, 0, null);
                case 8203:
                    if (!dc.set("8203", par)) return reply(cmd, -11, null);
                    dc.storage = Integer.parseInt(par);
                    return reply(cmd, 0, null);
                case 3010:
                    if (!"0".equals(par) && !"1".equals(par) && !"2".equals(par)) return reply(cmd, -11, null);
                    dc.format("2".equals(par) ? -1 : Integer.parseInt(par));
                    return reply(cmd, 0, null);
                case 3011:
                    dc.factoryReset();
                    return reply(cmd, 0, null);
                default:
                    if (!dc.menus().containsKey(String.valueOf(cmd))) return reply(cmd, -256, null);
                    if (!dc.set(String.valueOf(cmd), par)) return reply(cmd, -11, null);
                    if (cmd == 2007) push("1".equals(par) ? 4 : 5);
                    return reply(cmd, 0, null);
            }
        }
    }

    private DashcamServer.Reply setClock(int cmd, String str) {
        String[] now = dc.deviceTime.split(" ");
        try {
            SimpleDateFormat f = new SimpleDateFormat(cmd == 3005 ? "yyyy-MM-dd" : "HH:mm:ss", Locale.ENGLISH);
            f.setLenient(false);
            Date d = f.parse(String.valueOf(str));
            String text = f.format(d);
            dc.deviceTime = cmd == 3005 ? text + " " + now[1] : now[0] + " " + text;
            return reply(cmd, 0, null);
        } catch (ParseException e) {
            return reply(cmd, -11, null);
        }
    }

    private DashcamServer.Reply allSettings() {
        StringBuilder sb = new StringBuilder(HEAD + "<Function>\n");
        for (Map.Entry<String, String> e : dc.settings.entrySet()) {
            sb.append("<Cmd>").append(e.getKey()).append("</Cmd>\n<Status>").append(e.getValue()).append("</Status>\n");
        }
        return xml(sb.append("</Function>\n").toString());
    }

    private DashcamServer.Reply menus() {
        StringBuilder sb = new StringBuilder(HEAD + "<Function>\n<Cmd>3031</Cmd>\n<Status>0</Status>\n");
        for (String[] n : NAMES) {
            String[][] m = dc.menus().get(n[0]);
            sb.append("<Item>\n<Name>").append(n[1]).append("</Name>\n<Cmd>").append(n[0]).append("</Cmd>\n<MenuList>\n");
            for (int i = 0; i < m[0].length; i++) {
                sb.append("<Option>\n<Index>").append(m[0][i]).append("</Index>\n<Id>").append(m[1][i]).append("</Id>\n</Option>\n");
            }
            sb.append("</MenuList>\n</Item>\n");
        }
        return xml(sb.append("</Function>\n").toString());
    }

    private DashcamServer.Reply fileList() {
        StringBuilder sb = new StringBuilder(HEAD + "<LIST>\n");
        SimpleDateFormat t = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
        List<DashcamServer.Clip> all = dc.clips(-1, -1);
        for (DashcamServer.Clip c : all) {
            sb.append("<ALLFile><File>\n<NAME>").append(c.name()).append("</NAME>\n<FPATH>").append(c.path)
                    .append("</FPATH>\n<SIZE>").append(c.file.length()).append("</SIZE>\n<TIMECODE>")
                    .append(c.time / 1000).append("</TIMECODE>\n<TIME>").append(t.format(c.time))
                    .append("</TIME>\n<ATTR>").append(c.locked ? 33 : 32).append("</ATTR></File>\n</ALLFile>\n");
        }
        return xml(sb.append("</LIST>\n").toString());
    }

    @Override
    void pushRecord(boolean on) {
        push(on ? 1 : 2);
    }

    private void push(int code) {
        dc.pushToClients(HEAD + "<Function>\n<Cmd>3020</Cmd>\n<Status>" + code + "</Status>\n</Function>\n");
    }

    private static DashcamServer.Reply reply(int cmd, int status, String value) {
        return xml(HEAD + "<Function>\n<Cmd>" + cmd + "</Cmd>\n<Status>" + status + "</Status>\n"
                + (value != null ? "<Value>" + value + "</Value>\n" : "") + "</Function>\n");
    }

    private static DashcamServer.Reply xml(String s) {
        return DashcamServer.Reply.text("text/xml", s);
    }
}
