/*
 * HiSilicon protocol of the dash-cam stand-in: GET /cgi-bin/hisnet/<cmd>.cgi?&-key=value, replies
 * as var key="value"; lines, "Success", or SvrFuncResult="<code>" on error. Files live in the
 * folders norm, back_norm (rear camera), emr, park and photo, named yyyyMMddHHmm_nnnn, with a .THM
 * thumbnail beside each. Pushes: a short TCP connection to the phone's port 9002 with the work state.
 */
package standin.dashcam;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

final class Hisilicon extends DashcamServer.Protocol {

    private static final String PREFIX = "/cgi-bin/hisnet/";
    private static final String[] FOLDERS = {"norm", "back_norm", "emr", "park", "photo"};
    private static final String[] ON_OFF = {"OFF", "ON"};
    private static final String[] LEVELS = {"OFF", "LOW", "MIDDLE", "HIGH"};

    @Override
    int port() {
        return 80;
    }

    @Override
    void seed() {
        dc.mode = "NORM_REC";
        dc.camera = "0";
        dc.ssid = "HISI_DVR_8866";
        dc.password = "12345678";
        dc.menu("MEDIAMODE", "1080P30", "1440P30", "1080P30", "720P30");
        dc.menu("ENC_PAYLOAD_TYPE", "H264", "H264", "H265");
        dc.menu("REC_SPLIT_TIME", "1MIN", "1MIN", "3MIN", "5MIN");
        dc.menu("REC_TYPE", "NORMAL", "NORMAL", "LAPSE");
        dc.menu("OSD", "ON", ON_OFF);
        dc.menu("ANTIFLICKER", "50HZ", "50HZ", "60HZ");
        dc.menu("FLIP", "OFF", ON_OFF);
        dc.menu("MIRROR", "OFF", ON_OFF);
        dc.menu("AUDIO", "ON", ON_OFF);
        dc.menu("SCREEN_DORMANT", "OFF", "OFF", "1MIN", "3MIN");
        dc.menu("GSR_SENSITIVITY", "MIDDLE", LEVELS);
        dc.menu("LOW_FPS_REC", "OFF", "OFF", "1S", "5S");
        dc.menu("LOW_POWER_PROTECT", "OFF", ON_OFF);
        dc.menu("GSR_PARKING", "OFF", LEVELS);
        dc.menu("VOLUME", "MIDDLE", "MUTE", "LOW", "MIDDLE", "HIGH");
        dc.menu("BOOTSOUND", "ON", ON_OFF);
        dc.menu("SPEECH", "ON", ON_OFF);
    }

    @Override
    String path(int kind, int cam, long time, int seq, int storage) {
        String folder = kind == DashcamServer.PHOTO ? "photo" : kind == DashcamServer.EVENT ? "emr"
                : kind == DashcamServer.PARK ? "park" : cam == 1 ? "back_norm" : "norm";
        return String.format(Locale.ENGLISH, "sd/%s/%tY%<tm%<td%<tH%<tM_%04d.%s", folder, time, seq,
                kind == DashcamServer.PHOTO ? "JPG" : "MP4");
    }

    @Override
    String thumbUrl(DashcamServer.Clip c) {
        return url(c).replaceAll("\\.(MP4|JPG)$", ".THM");
    }

    @Override
    DashcamServer.Reply handle(DashcamServer.Request rq) throws IOException {
        if (!rq.path.startsWith(PREFIX)) return dc.serve(rq.path);
        String cmd = rq.path.substring(PREFIX.length());
        synchronized (dc) {
            switch (cmd) {
                case "client.cgi":
                    String ip = rq.param("-ip");
                    if ("register".equals(rq.param("-operation")) && ip != null && !ip.isEmpty()
                            && !"0.0.0.0".equals(ip) && !"null".equals(ip)) {
                        dc.phone = ip;
                    }
                    return ok();
                case "checkconnect.cgi":
                    return ok();
                case "getworkstate.cgi":
                    return vars("workmode", dc.mode, "running", String.valueOf(dc.recording), "emrrecord", "false");
                case "getworkmode.cgi":
                    return vars("workmode", dc.mode);
                case "setworkmode.cgi":
                    return setWorkMode(rq.param("-workmode"));
                case "workmodecmd.cgi":
                    return workModeCmd(rq.param("-cmd"));
                case "getdeviceattr.cgi":
                    return vars("type", "DVR", "model", "HI3556", "serialnum", "HS20240001", "softversion",
                            "V1.0.8", "hardversion", "V1.0");
                case "getwifi.cgi":
                    return vars("wifissid", dc.ssid, "wifikey", dc.password, "enablewifi", "1", "wifichannel", "6");
                case "setwifi.cgi":
                    String newSsid = rq.param("-wifissid"), newKey = rq.param("-wifikey");
                    if (newSsid == null && newKey == null || newKey != null && newKey.length() > 0 && newKey.length() < 8) {
                        return error(-11);
                    }
                    if (newSsid != null && !newSsid.isEmpty()) dc.ssid = newSsid;
                    if (newKey != null) dc.password = newKey;
                    return ok();
                case "getcamnum.cgi":
                    return vars("camnum", "2");
                case "getpreviewcamid.cgi":
                    return vars("previewcamid", dc.camera);
                case "getcamchnl.cgi":
                    // Asking for a camera's channel switches the preview to it.
                    String camId = rq.param("-camid");
                    if (!"0".equals(camId) && !"1".equals(camId)) return error(-11);
                    dc.camera = camId;
                    return vars("camchnl", camId);
                case "getdircapability.cgi":
                    return vars("capability", String.join(",", FOLDERS));
                case "getdirfilecount.cgi":
                    List<DashcamServer.Clip> inDir = folder(rq.param("-dir"));
                    return inDir == null ? error(-11) : vars("count", String.valueOf(inDir.size()));
                case "getdirfilelist.cgi":
                    return fileList(rq);
                case "getfileinfo.cgi":
                    DashcamServer.Clip f = dc.find(String.valueOf(rq.param("-name")));
                    if (f == null) return error(-10);
                    return vars("size", String.valueOf(f.file.length()), "time", String.valueOf(f.time / 1000),
                            "path", f.path, "create", Media.TIME.format(f.time));
                case "deletefile.cgi":
                    return dc.delete(dc.find(String.valueOf(rq.param("-name")))) ? ok() : error(-10);
                case "getsdstatus.cgi":
                    return vars("sdstatus", "1", "sdfreespace", String.valueOf(dc.freeMb()),
                            "sdtotalspace", String.valueOf(DashcamServer.SD_TOTAL_MB), "partitionnum", "1");
                case "sdcommand.cgi":
                    if (!rq.params.containsKey("-format")) return error(-11);
                    dc.record(false);
                    dc.format(-1);
                    pushState();
                    return ok();
                case "setsystime.cgi":
                    return setTime(rq.param("-time"));
                case "reset.cgi":
                    dc.factoryReset();
                    return ok();
                case "getcamparam.cgi":
                case "getcommparam.cgi":
                    String value = dc.settings.get(String.valueOf(rq.param("-type")));
                    return value == null ? error(-11) : vars("value", value);
                case "setcamparam.cgi":
                case "setcommparam.cgi":
                    return dc.set(String.valueOf(rq.param("-type")), rq.param("-value")) ? ok() : error(-11);
                case "getcamparamcapability.cgi":
                case "getcommparamcapability.cgi":
                    String[][] options = dc.menus().get(String.valueOf(rq.param("-type")));
                    return options == null ? error(-11) : vars("capability", String.join(",", options[0]));
                default:
                    return null;
            }
        }
    }

    private DashcamServer.Reply setWorkMode(String mode) throws IOException {
        if (!"NORM_REC".equals(mode) && !"PHOTO".equals(mode) && !"PLAYBACK".equals(mode)) return error(-11);
        dc.mode = mode;
        // The recorder records whenever it is in recording mode.
        dc.record("NORM_REC".equals(mode));
        pushState();
        return ok();
    }

    private DashcamServer.Reply workModeCmd(String cmd) throws IOException {
        if ("start".equals(cmd) || "stop".equals(cmd)) {
            if ("start".equals(cmd) && !"NORM_REC".equals(dc.mode)) return error(-1);
            dc.record("start".equals(cmd));
            pushState();
            return ok();
        }
        if ("trigger".equals(cmd)) {
            if ("PLAYBACK".equals(dc.mode)) return error(-1);
            dc.photo();
            return ok();
        }
        return error(-11);
    }

    private DashcamServer.Reply setTime(String time) {
        try {
            SimpleDateFormat in = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
            in.setLenient(false);
            dc.deviceTime = Media.TIME.format(in.parse(String.valueOf(time)));
            return ok();
        } catch (ParseException e) {
            return error(-11);
        }
    }

    private List<DashcamServer.Clip> folder(String dir) {
        if (dir == null) return null;
        switch (dir) {
            case "norm":
                return dc.clips(DashcamServer.NORMAL, 0);
            case "back_norm":
                return dc.clips(DashcamServer.NORMAL, 1);
            case "emr":
                return dc.clips(DashcamServer.EVENT, -1);
            case "park":
                return dc.clips(DashcamServer.PARK, -1);
            case "photo":
                return dc.clips(DashcamServer.PHOTO, -1);
            default:
                return null;
        }
    }

    /** The entries start..end (inclusive) of a folder, as "path;path;". */
    private DashcamServer.Reply fileList(DashcamServer.Request rq) {
        List<DashcamServer.Clip> inDir = folder(rq.param("-dir"));
        int start, end;
        try {
            start = Integer.parseInt(String.valueOf(rq.param("-start")));
            end = Integer.parseInt(String.valueOf(rq.param("-end")));
        } catch (NumberFormatException e) {
            return error(-11);
        }
        if (inDir == null || start < 0 || end < start) return error(-11);
        StringBuilder sb = new StringBuilder();
        for (int i = start; i <= end && i < inDir.size(); i++) sb.append(inDir.get(i).path).append(';');
        return DashcamServer.Reply.text("text/plain", sb.toString());
    }

    /** Tells the phone's port 9002 the current work state. */
    private void pushState() {
        dc.pushConnect(9002, "var workmode=\"" + dc.mode + "\";\r\nvar running=\"" + dc.recording + "\";\r\n");
    }

    private static DashcamServer.Reply ok() {
        return DashcamServer.Reply.text("text/plain", "Success\r\n");
    }

    private static DashcamServer.Reply error(int code) {
        return DashcamServer.Reply.text("text/plain", String.format(Locale.ENGLISH, "SvrFuncResult=\"%05d\"\r\n", code));
    }

    private static DashcamServer.Reply vars(String... kv) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            sb.append("var ").append(kv[i]).append("=\"").append(kv[i + 1]).append("\";\r\n");
        }
        return DashcamServer.Reply.text("text/plain", sb.toString());
    }
}
