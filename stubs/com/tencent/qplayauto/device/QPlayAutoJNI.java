/*
 * Stand-in for the QPlayAuto SDK (not served; the link from a car device to the QQ Music app on the
 * phone, which can't be had here). The "phone" it links to is this stand-in itself: Start connects
 * at once, the phone then asks for the car's device infos until they are answered, and it serves
 * play lists, media infos and PCM packets from its own small library: sine tones it generates
 * (local music: the 24 semitones from C4 to B5; charts "RANK.major" and "RANK.minor": a C major and
 * an A minor scale; radio "ONLINE_RADIO.low" and "ONLINE_RADIO.high": the octaves below and above),
 * 10 s each, 22050 Hz mono 16 bit. Answers go to the Handler given to SetHandler, as the SDK sends
 * them: message 4 with the connection state in arg1 (0 connected), message 1 with the command in
 * arg1 (1 device infos wanted, 2 play list, 5 media infos, 21 phone infos, 22 error) and the
 * request id in arg2. Messages sent before a Handler is set wait for it. Album art and lyrics are
 * not in the library; those requests get no answer.
 */
package com.tencent.qplayauto.device;

import android.media.AudioFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class QPlayAutoJNI {
    private static final String TAG = "QPlayAutoJNI";
    public static final int NOT_CONNECTED = -1;
    public static final int ALREADY_STARTED = -2;

    private static final int MESSAGE_RECEIVE_COMM = 1;
    private static final int MESSAGE_CONNECT_STATE = 4;
    private static final int CONNECT_STATE_SUCCESS = 0;
    private static final int COMMAND_DEVICE_INFOS = 1;
    private static final int COMMAND_PLAY_LIST = 2;
    private static final int COMMAND_MEDIA_INFOS = 5;
    private static final int COMMAND_MOBILE_INFOS = 21;
    private static final int COMMAND_ERROR = 22;
    private static final int ERROR_SONG_NOT_EXIST = 105;
    /** how often the phone asks again for the device infos while they are unanswered */
    private static final long DEVICE_INFOS_RETRY_MS = 2000;

    private static final int SAMPLE_RATE = 22050;
    private static final int SONG_SECONDS = 10;
    /** bytes of one PCM package: 4096 samples of 16 bit */
    private static final int PACKAGE_BYTES = 8192;
    private static final String[] NOTE_NAMES = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};

    /** PCM packages of the current song; an empty package marks its end */
    public static final ConcurrentLinkedQueue<byte[]> PcmQueue = new ConcurrentLinkedQueue<>();
    /** index of the last PCM package received, -1 before the first */
    public static int PCMPackageIndex = -1;

    private static Handler handler;
    private static final List<Message> pending = new ArrayList<>();
    private static Handler timer;
    private static boolean started;
    private static boolean deviceInfosAnswered;
    private static int requestId;

    public static synchronized void SetHandler(Handler messageHandler) {
        handler = messageHandler;
        if (handler != null) {
            for (Message m : pending) {
                handler.obtainMessage(m.what, m.arg1, m.arg2, m.obj).sendToTarget();
            }
            pending.clear();
        }
    }

    private static synchronized void send(int what, int arg1, int arg2, Object obj) {
        if (handler != null) {
            handler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
        } else {
            Message m = new Message();
            m.what = what;
            m.arg1 = arg1;
            m.arg2 = arg2;
            m.obj = obj;
            pending.add(m);
        }
    }

    private static void answer(int command, Object obj) {
        send(MESSAGE_RECEIVE_COMM, command, ++requestId, obj);
    }

    /** the phone connects at once and starts asking for the car's device infos */
    public static synchronized int Start(int deviceType, int connectType, String deviceId, String brand, String name) {
        if (started) {
            return ALREADY_STARTED;
        }
        started = true;
        deviceInfosAnswered = false;
        send(MESSAGE_CONNECT_STATE, CONNECT_STATE_SUCCESS, 0, null);
        timer = new Handler(Looper.getMainLooper());
        timer.post(askDeviceInfos);
        return 0;
    }

    private static final Runnable askDeviceInfos = new Runnable() {
        @Override
        public void run() {
            synchronized (QPlayAutoJNI.class) {
                if (started && !deviceInfosAnswered) {
                    answer(COMMAND_DEVICE_INFOS, null);
                    timer.postDelayed(this, DEVICE_INFOS_RETRY_MS);
                }
            }
        }
    };

    public static synchronized int Stop() {
        started = false;
        if (timer != null) {
            timer.removeCallbacks(askDeviceInfos);
        }
        pending.clear();
        PcmQueue.clear();
        PCMPackageIndex = -1;
        return 0;
    }

    public static synchronized int ResponseDeviceInfos(int requestId, QPlayAutoDeviceInfos infos) {
        if (!started) {
            return NOT_CONNECTED;
        }
        deviceInfosAnswered = true;
        Log.i(TAG, "car device: " + infos.Brand + " " + infos.Models + ", PCM buffer " + infos.PCMBufSize);
        return 0;
    }

    public static synchronized int RequestRegisterPlayState(int type) {
        return started ? 0 : NOT_CONNECTED;
    }

    public static synchronized int RequestMobileDeviceInfos() {
        if (!started) {
            return NOT_CONNECTED;
        }
        QPlayAutoMobileDeviceInfos infos = new QPlayAutoMobileDeviceInfos();
        infos.Brand = Build.BRAND;
        infos.Models = Build.MODEL;
        infos.Mac = "";
        answer(COMMAND_MOBILE_INFOS, infos);
        return 0;
    }

    /**
     * Returns 0 without disconnecting: started stays set and no connection-state message is sent,
     * unlike the SDK, where this asks the phone to end the link; here only Stop ends the session.
     */
    public static synchronized int RequestDisconnect() {
        return started ? 0 : NOT_CONNECTED;
    }

    /** shows a line of text on the phone: here, the log */
    public static int SendInfo(int type, String tag, String message) {
        Log.i(TAG, "phone shows: " + message);
        return 0;
    }

    // ---- the library ----

    private static String songId(int midi) {
        return "tone." + midi;
    }

    private static QPlayAutoSongListItem song(int midi) {
        QPlayAutoSongListItem item = new QPlayAutoSongListItem();
        item.ID = songId(midi);
        item.Name = NOTE_NAMES[midi % 12] + (midi / 12 - 1) + String.format(java.util.Locale.US, " (%.1f Hz)", frequency(midi));
        item.Artist = "Tone generator";
        item.Album = "Sine tones";
        item.Type = 1;
        item.Duration = SONG_SECONDS;
        return item;
    }

    private static QPlayAutoSongListItem folder(String id, String name, int count) {
        QPlayAutoSongListItem item = new QPlayAutoSongListItem();
        item.ID = id;
        item.Name = name;
        item.Type = 2;
        item.Duration = count;
        return item;
    }

    private static int[] range(int from, int count) {
        int[] notes = new int[count];
        for (int i = 0; i < count; i++) {
            notes[i] = from + i;
        }
        return notes;
    }

    /** the notes of a song list, or null for a folder or an unknown ID */
    private static int[] notesOf(String parentId) {
        switch (parentId) {
            case "LOCAL_MUSIC":
                return range(60, 24);
            case "RANK.major":
                return new int[]{60, 62, 64, 65, 67, 69, 71, 72};
            case "RANK.minor":
                return new int[]{57, 59, 60, 62, 64, 65, 67, 69};
            case "ONLINE_RADIO.low":
                return range(48, 12);
            case "ONLINE_RADIO.high":
                return range(84, 12);
        }
        return null;
    }

    private static List<QPlayAutoSongListItem> listOf(String parentId) {
        List<QPlayAutoSongListItem> items = new ArrayList<>();
        if ("RANK".equals(parentId)) {
            items.add(folder("RANK.major", "C major scale", 8));
            items.add(folder("RANK.minor", "A minor scale", 8));
        } else if ("ONLINE_RADIO".equals(parentId)) {
            items.add(folder("ONLINE_RADIO.low", "Low tones", 12));
            items.add(folder("ONLINE_RADIO.high", "High tones", 12));
        } else if (notesOf(parentId) != null) {
            for (int midi : notesOf(parentId)) {
                items.add(song(midi));
            }
        }
        return items;
    }

    private static double frequency(int midi) {
        return 440 * Math.pow(2, (midi - 69) / 12.0);
    }

    /** the note of a song ID, or -1 when the library has no such song */
    private static int midiOf(String songId) {
        try {
            int midi = Integer.parseInt(songId.substring("tone.".length()));
            return midi >= 0 && midi < 128 && songId.equals(songId(midi)) ? midi : -1;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    // ---- requests ----

    /** one page of a list; an unknown ID is an empty list */
    public static synchronized int RequestPlayList(String parentId, int pageIndex, int pageSize) {
        if (!started) {
            return NOT_CONNECTED;
        }
        List<QPlayAutoSongListItem> all = listOf(parentId);
        int from = Math.min(all.size(), pageIndex * pageSize);
        int to = Math.min(all.size(), from + pageSize);
        QPlayAutoArguments.ResponsePlayList list = new QPlayAutoArguments.ResponsePlayList();
        list.ParentID = parentId;
        list.PageIndex = pageIndex;
        list.Count = all.size();
        list.PlayList = all.subList(from, to).toArray(new QPlayAutoSongListItem[0]);
        answer(COMMAND_PLAY_LIST, list);
        return 0;
    }

    public static synchronized int RequestMediaInfo(String songId) {
        if (!started) {
            return NOT_CONNECTED;
        }
        if (midiOf(songId) < 0) {
            QPlayAutoArguments.CommandError error = new QPlayAutoArguments.CommandError();
            error.Command = COMMAND_MEDIA_INFOS;
            error.ErrorNo = ERROR_SONG_NOT_EXIST;
            answer(COMMAND_ERROR, error);
            return 0;
        }
        QPlayAutoArguments.ResponseMediaInfos infos = new QPlayAutoArguments.ResponseMediaInfos();
        infos.SongID = songId;
        infos.Frequency = SAMPLE_RATE;
        infos.Channel = AudioFormat.CHANNEL_OUT_MONO;
        infos.Bit = AudioFormat.ENCODING_PCM_16BIT;
        infos.SongDuration = SONG_SECONDS * 1000;
        answer(COMMAND_MEDIA_INFOS, infos);
        return 0;
    }

    public static synchronized int InitPCMData(String songId) {
        PcmQueue.clear();
        PCMPackageIndex = -1;
        return started ? 0 : NOT_CONNECTED;
    }

    /** queues the package, or the empty end marker once the song is over */
    public static synchronized int RequestPCMData(String songId, int packageIndex) {
        if (!started) {
            return NOT_CONNECTED;
        }
        // The package is built and queued before this call returns, rather than arriving later
        // from the phone over the link as in the SDK.
        int midi = midiOf(songId);
        long first = (long) packageIndex * PACKAGE_BYTES / 2;
        long total = (long) SONG_SECONDS * SAMPLE_RATE;
        if (midi < 0 || first >= total) {
            PcmQueue.add(new byte[0]);
        } else {
            int samples = (int) Math.min(PACKAGE_BYTES / 2, total - first);
            byte[] pcm = new byte[samples * 2];
            double step = 2 * Math.PI * frequency(midi) / SAMPLE_RATE;
            for (int i = 0; i < samples; i++) {
                short v = (short) (Math.sin(step * (first + i)) * 0.3 * Short.MAX_VALUE);
                pcm[2 * i] = (byte) v;
                pcm[2 * i + 1] = (byte) (v >> 8);
            }
            PcmQueue.add(pcm);
        }
        PCMPackageIndex = packageIndex;
        return 0;
    }

    public static int RequestAlbumData(String songId, int pageIndex) {
        return started ? 0 : NOT_CONNECTED;
    }

    public static int RequestLyricData(String songId, int pageIndex, int lyricType) {
        return started ? 0 : NOT_CONNECTED;
    }
}
