/*
 * Stand-in for the dash-cam recorder that the app's device variants talk to over the phone's
 * Wi-Fi (a device: not rebuilt). Each instance runs one protocol, chosen at start: hisilicon, novatek
 * (novatek_bszy_dcdz), mstar (novatek_bszy_dcdz_ruishenkeji) or qz (qz_xxxx_dcdz); the first three
 * share HTTP port 80, so only one of them runs at a time. Its answers are
 * computed from the state the commands set (recording, mode, camera, settings, Wi-Fi name and
 * password, files, SD card, clock) and from a folder of small sample clips and photos it writes at
 * start under target/dashcam/<variant>/. It streams no live video.
 */
package standin.dashcam;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps the device's state in synchronized fields and a clip list, and hands each HTTP request to
 * the chosen Protocol, which reaches that state through its dc field. Each HTTP connection is
 * served on its own daemon thread: the request line, headers and query are parsed, any body is
 * skipped, and files are written back with byte-range support. The first HTTP caller's address
 * becomes the phone. Pushes run in order on one single-thread executor, going to sockets the phone
 * opened, to a fresh TCP connection, or as a UDP datagram. begin wipes the media folder, seeds the
 * settings and writes the sample clips before it binds any port, so the files exist before the
 * first request.
 */
public class DashcamServer {

    static final int NORMAL = 0, EVENT = 1, PARK = 2, PHOTO = 3;
    /**
     * Free space is this fixed 32768 MB minus the sample files held, with each file's bytes
     * rounded up to whole MiB; a real card reports its own size.
     */
    static final long SD_TOTAL_MB = 32768;

    final String variant;
    final File root;
    private final Protocol protocol;
    private final InetAddress host;
    private final List<Clip> clips = new ArrayList<>();
    private final Map<String, String[][]> menus = new LinkedHashMap<>();
    final Map<String, String> settings = new LinkedHashMap<>();
    boolean recording;
    String mode;
    String camera;
    String ssid;
    String password;
    boolean sdFormatted;
    String deviceTime;
    int storage;
    /** Address of the phone that talks to the device; pushes go there. */
    volatile String phone;
    private long recordStart;
    private int seq;
    private volatile boolean running = true;
    private ServerSocket http;
    private ServerSocket push;
    private DatagramSocket udp;
    private final List<Socket> pushClients = new CopyOnWriteArrayList<>();
    private final ExecutorService pushes = Executors.newSingleThreadExecutor(r -> daemon(r, "dashcam-push"));

    /** The per-protocol part: ports, file naming, commands. */
    abstract static class Protocol {
        DashcamServer dc;

        abstract int port();

        /** Device-side TCP port the phone connects to for pushes, 0 if none. */
        int pushPort() {
            return 0;
        }

        /** Number of storages (SD card, then built-in memory). */
        int storages() {
            return 1;
        }

        /** Sets the factory state: settings with their options, Wi-Fi, mode and camera. */
        abstract void seed();

        /** Device path and video extension of a new file. */
        abstract String path(int kind, int cam, long time, int seq, int storage);

        abstract String thumbUrl(Clip c);

        String url(Clip c) {
            return c.path.startsWith("/") ? c.path : "/" + c.path;
        }

        /** Answers one request, or null for 404. */
        abstract Reply handle(Request rq) throws IOException;

        /** Tells the phone that recording started or stopped. */
        void pushRecord(boolean on) {
        }

        void onPushClient(Socket s) {
        }
    }

    static final class Clip {
        final String path;
        final int kind;
        final int cam;
        final long time;
        final int storage;
        final File file;
        final File thumb;
        String url;
        String thumbUrl;
        boolean locked;

        Clip(String path, int kind, int cam, long time, int storage, File file, File thumb) {
            this.path = path;
            this.kind = kind;
            this.cam = cam;
            this.time = time;
            this.storage = storage;
            this.file = file;
            this.thumb = thumb;
        }

        boolean photo() {
            return kind == PHOTO;
        }

        String name() {
            return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
        }
    }

    static final class Request {
        final String method;
        final String target;
        final String path;
        final String remote;
        final Map<String, String> params = new LinkedHashMap<>();
        final List<String[]> pairs = new ArrayList<>();
        final Map<String, String> headers = new LinkedHashMap<>();

        Request(String method, String target, String remote) {
            this.method = method;
            this.target = target;
            this.remote = remote;
            int q = target.indexOf('?');
            path = decode(q < 0 ? target : target.substring(0, q));
            if (q >= 0) {
                for (String part : target.substring(q + 1).split("&")) {
                    if (part.isEmpty()) continue;
                    int eq = part.indexOf('=');
                    String k = decode(eq < 0 ? part : part.substring(0, eq));
                    String v = eq < 0 ? "" : decode(part.substring(eq + 1));
                    pairs.add(new String[]{k, v});
                    // The first of repeated keys counts.
                    if (!params.containsKey(k)) params.put(k, v);
                }
            }
        }

        String param(String key) {
            return params.get(key);
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }
    }

    static final class Reply {
        final int code;
        final String type;
        final byte[] body;
        final File file;

        Reply(int code, String type, byte[] body, File file) {
            this.code = code;
            this.type = type;
            this.body = body;
            this.file = file;
        }

        static Reply text(String type, String body) {
            return new Reply(200, type, body.getBytes(StandardCharsets.UTF_8), null);
        }

        static Reply file(File f) {
            String n = f.getName().toLowerCase(Locale.ROOT);
            String type = n.endsWith(".jpg") || n.endsWith(".thm") ? "image/jpeg"
                    : n.endsWith(".ts") ? "video/mp2t" : n.endsWith(".mov") ? "video/quicktime" : "video/mp4";
            return new Reply(200, type, null, f);
        }

        String summary() {
            if (file != null) return code + " " + file.getName();
            String s = new String(body, StandardCharsets.UTF_8).replaceAll("\\s+", " ").trim();
            return code + " " + (s.length() > 120 ? s.substring(0, 120) + "..." : s);
        }
    }

    private DashcamServer(String variant, InetAddress host, Protocol protocol) {
        this.variant = variant;
        this.host = host;
        this.protocol = protocol;
        this.root = new File(System.getProperty("dashcam.dir", "target/dashcam"), variant);
        protocol.dc = this;
    }

    /**
     * Starts the device for a variant (hisilicon, novatek, mstar, qz) on host, with fresh sample
     * media. HTTP is on port 80 (qz: 8082); binding a port below 1024 needs root.
     */
    public static DashcamServer start(String variant, String host) {
        Protocol p;
        switch (variant) {
            case "hisilicon":
                p = new Hisilicon();
                break;
            case "novatek":
                p = new Novatek();
                break;
            case "mstar":
                p = new Mstar();
                break;
            case "qz":
                p = new Qz();
                break;
            default:
                throw new IllegalArgumentException("unknown variant " + variant + " (hisilicon, novatek, mstar, qz)");
        }
        try {
            DashcamServer dc = new DashcamServer(variant, InetAddress.getByName(host), p);
            dc.begin();
            return dc;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void begin() throws IOException {
        deleteTree(root);
        root.mkdirs();
        protocol.seed();
        deviceTime = Media.TIME.format(System.currentTimeMillis());
        long now = System.currentTimeMillis() - 60_000L;
        for (int i = 0; i < 3; i++) addClip(NORMAL, 0, now - (i + 1) * 180_000L, 0, 10);
        addClip(NORMAL, 1, now - 180_000L, 0, 10);
        addClip(EVENT, 0, now - 600_000L, 0, 10);
        addClip(PARK, 0, now - 3_600_000L, 0, 10);
        addClip(PHOTO, 0, now - 240_000L, 0, 0);
        addClip(PHOTO, 0, now - 420_000L, 0, 0);
        for (int i = 1; i < protocol.storages(); i++) {
            addClip(EVENT, 0, now - 900_000L, i, 10);
            addClip(EVENT, 1, now - 900_000L, i, 10);
        }
        http = bind(protocol.port());
        thread(() -> accept(http, true), "dashcam-http");
        if (protocol.pushPort() > 0) {
            push = bind(protocol.pushPort());
            thread(() -> accept(push, false), "dashcam-push-accept");
        }
        udp = new DatagramSocket();
        log("listening on " + host.getHostAddress() + ":" + protocol.port()
                + (push != null ? ", push on " + protocol.pushPort() : "") + ", media in " + root.getAbsolutePath());
    }

    private ServerSocket bind(int port) throws IOException {
        ServerSocket s = new ServerSocket();
        s.setReuseAddress(true);
        try {
            s.bind(new InetSocketAddress(host, port), 50);
        } catch (IOException e) {
            s.close();
            String msg = "cannot bind " + host.getHostAddress() + ":" + port + " (" + e.getMessage() + ")"
                    + (port < 1024 ? "; ports below 1024 need root" : "");
            log(msg);
            stop();
            throw new IOException(msg, e);
        }
        return s;
    }

    public void stop() {
        running = false;
        closeQuietly(http);
        closeQuietly(push);
        for (Socket s : pushClients) closeQuietly(s);
        if (udp != null) udp.close();
        pushes.shutdownNow();
    }

    // ---- state for tests and the log ----

    public synchronized boolean recording() {
        return recording;
    }

    public synchronized String mode() {
        return mode;
    }

    public synchronized String camera() {
        return camera;
    }

    public synchronized Map<String, String> settings() {
        return new LinkedHashMap<>(settings);
    }

    public synchronized String wifiSsid() {
        return ssid;
    }

    public synchronized String wifiPassword() {
        return password;
    }

    /** Device paths of the files held, on every storage. */
    public synchronized List<String> files() {
        List<String> l = new ArrayList<>();
        for (Clip c : clips) l.add(c.path);
        return l;
    }

    public synchronized boolean sdFormatted() {
        return sdFormatted;
    }

    /** The device clock as last set by the phone, yyyy-MM-dd HH:mm:ss. */
    public synchronized String deviceTime() {
        return deviceTime;
    }

    /** Phones connected to the device's push port. */
    public int pushClientCount() {
        return pushClients.size();
    }

    public File mediaDir() {
        return root;
    }

    // ---- shared device behaviour ----

    void log(String s) {
        System.out.println("[dashcam " + variant + "] " + s);
    }

    /** Declares a setting with its option ids and display texts; the first call sets the default. */
    void menu(String key, String def, String[] ids, String[] texts) {
        menus.put(key, new String[][]{ids, texts});
        settings.put(key, def);
    }

    void menu(String key, String def, String... ids) {
        menu(key, def, ids, ids);
    }

    Map<String, String[][]> menus() {
        return menus;
    }

    /** Sets a declared setting to one of its option ids; false if either is unknown. */
    synchronized boolean set(String key, String value) {
        String[][] m = menus.get(key);
        if (m == null || value == null) return false;
        for (String id : m[0]) {
            if (id.equalsIgnoreCase(value)) {
                settings.put(key, id);
                return true;
            }
        }
        return false;
    }

    synchronized void factoryReset() {
        menus.clear();
        settings.clear();
        protocol.seed();
    }

    synchronized List<Clip> clips() {
        return new ArrayList<>(clips);
    }

    /** Files of one kind on the current storage, newest first; cam < 0 means any camera. */
    synchronized List<Clip> clips(int kind, int cam) {
        List<Clip> l = new ArrayList<>();
        for (Clip c : clips) {
            if ((kind < 0 || c.kind == kind) && (cam < 0 || c.cam == cam) && c.storage == storage) l.add(c);
        }
        Collections.sort(l, (a, b) -> Long.compare(b.time, a.time));
        return l;
    }

    synchronized Clip find(String path) {
        for (Clip c : clips) if (c.path.equalsIgnoreCase(path)) return c;
        return null;
    }

    synchronized Clip addClip(int kind, int cam, long time, int storage, int seconds) throws IOException {
        seq++;
        String path = protocol.path(kind, cam, time, seq, storage);
        // Names without a sequence number must not repeat: the later file takes the next second.
        while (find(path) != null) path = protocol.path(kind, cam, time += 1000, seq, storage);
        File file = new File(root, path.replace('\\', '/').replace(":", ""));
        String n = file.getName();
        File thumb = new File(file.getParentFile(), n.substring(0, n.lastIndexOf('.')) + ".thumb.jpg");
        file.getParentFile().mkdirs();
        int colour = Media.colour(kind, cam);
        if (kind == PHOTO) {
            write(file, Media.jpeg(640, 360, colour, cam == 1));
        } else {
            boolean ts = n.toLowerCase(Locale.ROOT).endsWith(".ts");
            write(file, ts ? Media.ts(time, seconds, kind != NORMAL) : Media.mp4(time, seconds, kind != NORMAL));
        }
        write(thumb, Media.jpeg(160, 90, colour, cam == 1));
        Clip c = new Clip(path, kind, cam, time, storage, file, thumb);
        c.locked = kind == EVENT || kind == PARK;
        c.url = protocol.url(c);
        c.thumbUrl = protocol.thumbUrl(c);
        clips.add(c);
        return c;
    }

    synchronized boolean delete(Clip c) {
        if (c == null || !clips.remove(c)) return false;
        c.file.delete();
        c.thumb.delete();
        return true;
    }

    /** Clears a storage (-1: all). */
    synchronized void format(int which) {
        for (Clip c : clips()) if (which < 0 || c.storage == which) delete(c);
        sdFormatted = true;
    }

    synchronized long freeMb() {
        long used = 0;
        for (Clip c : clips) used += c.file.length() + c.thumb.length();
        return SD_TOTAL_MB - (used + (1 << 20) - 1) / (1 << 20);
    }

    /** Starts or stops recording; a stop leaves a new clip per camera. */
    synchronized void record(boolean on) throws IOException {
        if (on == recording) return;
        recording = on;
        if (on) {
            recordStart = System.currentTimeMillis();
        } else {
            int secs = (int) Math.max(1, Math.min(60, (System.currentTimeMillis() - recordStart) / 1000));
            addClip(NORMAL, 0, recordStart, storage, secs);
            addClip(NORMAL, 1, recordStart, storage, secs);
        }
        protocol.pushRecord(on);
    }

    synchronized Clip photo() throws IOException {
        return addClip(PHOTO, 0, System.currentTimeMillis(), storage, 0);
    }

    /** Locks the clip being recorded: it is kept as an event clip. */
    synchronized Clip lockCurrent() throws IOException {
        Clip c = addClip(EVENT, 0, System.currentTimeMillis() - 10_000L, storage, 10);
        c.locked = true;
        return c;
    }

    /** Serves a file or thumbnail by its URL path, with Range; null if none. */
    synchronized Reply serve(String urlPath) {
        for (Clip c : clips) {
            if (urlPath.equalsIgnoreCase(c.url)) return Reply.file(c.file);
            if (urlPath.equalsIgnoreCase(c.thumbUrl)) return Reply.file(c.thumb);
        }
        return null;
    }

    // ---- pushes ----

    /** Sends a text to every phone connected to the device's push port. */
    void pushToClients(String text) {
        pushes.execute(() -> {
            for (Socket s : pushClients) {
                try {
                    OutputStream os = s.getOutputStream();
                    os.write(text.getBytes(StandardCharsets.UTF_8));
                    os.flush();
                    log("push -> " + s.getRemoteSocketAddress() + ": " + text.replaceAll("\\s+", " ").trim());
                } catch (IOException e) {
                    pushClients.remove(s);
                    closeQuietly(s);
                }
            }
        });
    }

    /** Opens a connection to the phone's port, sends the text and closes. */
    void pushConnect(int port, String text) {
        final String to = phone;
        if (to == null) return;
        pushes.execute(() -> {
            try (Socket s = new Socket()) {
                s.connect(new InetSocketAddress(to, port), 2000);
                s.getOutputStream().write(text.getBytes(StandardCharsets.UTF_8));
                log("push -> " + to + ":" + port + ": " + text.replaceAll("\\s+", " ").trim());
            } catch (IOException e) {
                log("push to " + to + ":" + port + " failed: " + e.getMessage());
            }
        });
    }

    /** Sends one UDP datagram to the phone's port. */
    void pushDatagram(int port, String text) {
        final String to = phone;
        if (to == null) return;
        pushes.execute(() -> {
            try {
                byte[] b = text.getBytes(StandardCharsets.UTF_8);
                udp.send(new DatagramPacket(b, b.length, InetAddress.getByName(to), port));
                log("push -> " + to + ":" + port + "/udp: " + text.replace("\n", "\\n"));
            } catch (IOException e) {
                log("udp push failed: " + e.getMessage());
            }
        });
    }

    // ---- HTTP ----

    private void accept(ServerSocket ss, boolean isHttp) {
        while (running) {
            try {
                Socket s = ss.accept();
                if (isHttp) {
                    thread(() -> serve(s), "dashcam-conn");
                } else {
                    pushClients.add(s);
                    log("push client " + s.getRemoteSocketAddress());
                    protocol.onPushClient(s);
                }
            } catch (IOException e) {
                if (running) log("accept failed: " + e.getMessage());
            }
        }
    }

    private void serve(Socket sock) {
        try (Socket s = sock) {
            s.setSoTimeout(15000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            String line = readLine(in);
            if (line == null || line.isEmpty()) return;
            String[] p = line.split(" ");
            if (p.length < 2) return;
            Request rq = new Request(p[0], p[1], s.getInetAddress().getHostAddress());
            for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                int c = h.indexOf(':');
                if (c > 0) rq.headers.put(h.substring(0, c).trim().toLowerCase(Locale.ROOT), h.substring(c + 1).trim());
            }
            String cl = rq.headers.get("content-length");
            for (long left = cl == null ? 0 : Long.parseLong(cl); left > 0; ) {
                long k = in.skip(left);
                if (k <= 0) break;
                left -= k;
            }
            if (phone == null) phone = rq.remote;
            Reply r;
            try {
                r = protocol.handle(rq);
            } catch (RuntimeException | IOException e) {
                r = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
            }
            if (r == null) r = new Reply(404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8), null);
            log(rq.method + " " + rq.target + " -> " + r.summary());
            write(s.getOutputStream(), r, rq.headers.get("range"));
        } catch (IOException e) {
            // the phone went away
        }
    }

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    private static void write(OutputStream os, Reply r, String range) throws IOException {
        long len = r.file != null ? r.file.length() : r.body.length;
        long from = 0, to = len - 1;
        int code = r.code;
        String extra = "";
        if (r.file != null) {
            extra = "Accept-Ranges: bytes\r\n";
            Matcher m = range == null ? null : RANGE.matcher(range);
            if (m != null && m.matches() && !m.group(1).isEmpty()) {
                from = Long.parseLong(m.group(1));
                if (!m.group(2).isEmpty()) to = Math.min(to, Long.parseLong(m.group(2)));
                if (from >= len) {
                    code = 416;
                    extra += "Content-Range: bytes */" + len + "\r\n";
                    from = 0;
                    to = -1;
                } else {
                    code = 206;
                    extra += "Content-Range: bytes " + from + "-" + to + "/" + len + "\r\n";
                }
            }
        }
        String head = "HTTP/1.1 " + code + (code < 300 ? " OK" : code == 404 ? " Not Found" : " Error") + "\r\n"
                + "Content-Type: " + r.type + "\r\nContent-Length: " + (to - from + 1) + "\r\n" + extra
                + "Connection: close\r\n\r\n";
        os.write(head.getBytes(StandardCharsets.ISO_8859_1));
        if (r.file == null) {
            os.write(r.body);
        } else if (to >= from) {
            try (RandomAccessFile f = new RandomAccessFile(r.file, "r")) {
                f.seek(from);
                byte[] buf = new byte[8192];
                for (long left = to - from + 1; left > 0; ) {
                    int n = f.read(buf, 0, (int) Math.min(buf.length, left));
                    if (n < 0) break;
                    os.write(buf, 0, n);
                    left -= n;
                }
            }
        }
        os.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') if (c != '\r') b.write(c);
        return c < 0 && b.size() == 0 ? null : b.toString("ISO-8859-1");
    }

    // ---- helpers ----

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    private static void thread(Runnable r, String name) {
        daemon(r, name).start();
    }

    private static void write(File f, byte[] data) throws IOException {
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write(data);
        }
    }

    private static void deleteTree(File f) {
        File[] kids = f.listFiles();
        if (kids != null) for (File k : kids) deleteTree(k);
        f.delete();
    }

    private static void closeQuietly(java.io.Closeable c) {
        try {
            if (c != null) c.close();
        } catch (IOException ignored) {
        }
    }

    /** Runs a device: args are the variant and the host to listen on (default 127.0.0.1). */
    public static void main(String[] args) throws InterruptedException {
        if (args.length < 1) {
            System.out.println("usage: DashcamServer hisilicon|novatek|mstar|qz [host]");
            return;
        }
        DashcamServer dc = start(args[0], args.length > 1 ? args[1] : "127.0.0.1");
        Runtime.getRuntime().addShutdownHook(new Thread(dc::stop));
        Thread.currentThread().join();
    }
}
