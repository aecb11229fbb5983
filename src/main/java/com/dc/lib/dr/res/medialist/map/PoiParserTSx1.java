/*
 * Scans a file as a sequence of fixed 188-byte packets and turns each packet that starts with one
 * of two three-byte signatures into a Poi. Packet fields are little-endian: after 10 skipped bytes
 * come six ints for the time, four status bytes, and four floats for position, speed and heading.
 * While speed is zero, the heading is carried over from the last moving point. The first point
 * borrows its location from the first valid point. No matching packet, or any exception, returns
 * null.
 */
package com.dc.lib.dr.res.medialist.map;

import android.text.TextUtils;
import android.util.Log;

import com.dc.heijian.util.TimaUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * ts 格式文件中的 POI 位置信息的 解析工具类。
 */
public class PoiParserTSx1
{
    private static final String TAG = "PoiParserTSx1.java";
    private static final int PACKET_SIZE = 188;
    /**
     * Holds exactly 30720 packets: 188 * 30720 = 5775360.
     */
    private static final int BUFFER_SIZE = 5775360;

    /* Four bytes = 32 bit field */
    private static final int UINT_SIZE = 4;
    private static final int FIELD_LENGTH = 6;
    private final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    /**
     * 处理GPS数据—把原始数据（度分格式） 转为标准格式
     *
     * @param t 度分格式
     * @return 度
     */
    private static float dmToDegrees(float t)
    {
        // Example: 12030.0 gives 120 + 30 / 60 = 120.5.
        float z = (int) t / 100;
        float f = z + (t - z * 100) / 60;
        return f;
    }

    private static byte[] readFourBytes(ByteArrayInputStream in, byte[] bytes) throws IOException
    {
        // A single read on a ByteArrayInputStream returns up to four bytes; fewer means the packet
        // is exhausted, and that is reported as EOFException.
        int red = in.read(bytes);
        if ((UINT_SIZE) != red)
        {
            throw new EOFException("EOF while readUint");
        }
        return bytes;
    }

    private static boolean readFully(byte[] bytes, BufferedInputStream reader) throws IOException
    {
        int toRead = bytes.length;
        int offset = 0;
        while (offset < toRead)
        {
            // Loops because read may return fewer bytes than asked for; a false return at end of
            // stream drops a trailing partial packet.
            int red = reader.read(bytes, offset, toRead - offset);
            if (red < 0)
            {
                return false;
            }
            offset += red;
        }
        return true;
    }

    private static int readIntLE(ByteArrayInputStream bin, byte[] bytesForUnit) throws IOException
    {
        readFourBytes(bin, bytesForUnit);
        // Least significant byte first. Example: bytes 0x17 0x00 0x00 0x00 give 23.
        return (bytesForUnit[0] & 0xff) | (bytesForUnit[1] & 0xff) << 8 | (bytesForUnit[2] & 0xff) << 16 | (bytesForUnit[3] & 0xff) << 24;
    }

    public static List<Poi> parseFile(final String path)
    {
        if (TextUtils.isEmpty(path)) return null;

        File movFile = new File(path);
        if (!movFile.exists()) return null;
        Date date = new Date();
        long fileLen = movFile.length();
        List<Poi> pois = new ArrayList<>();

        float lastValue = 0;

        BufferedInputStream bufferedInputStream = null;
        try
        {
            bufferedInputStream = new BufferedInputStream(new FileInputStream(movFile), BUFFER_SIZE);
            byte[] packet = new byte[PACKET_SIZE];
            Poi poi = null;
            while (readFully(packet, bufferedInputStream))
            {
                // Packets are read at fixed 188-byte steps from the start of the file, so only
                // records starting on such a boundary are seen, and both signatures are read with
                // the same layout.
                if ((packet[0] == 'G' && packet[1] == 'C' && packet[2] == 0) ||
                        (packet[0] == 'G' && packet[1] == 1 && (packet[2] & 0xff) == 0xe4))
                {
                    poi = new Poi();
                    ByteArrayInputStream zz = new ByteArrayInputStream(packet);
                    // Fields start at byte 10: the six ints fill bytes 10 to 33, the four status
                    // bytes fill 34 to 37, and the four floats fill 38 to 53, well inside the
                    // packet.
                    zz.skip(10);
                    byte[] bytesForUnit = new byte[UINT_SIZE];
                    int hour = readIntLE(zz, bytesForUnit);
                    int minute = readIntLE(zz, bytesForUnit);
                    int second = readIntLE(zz, bytesForUnit);
                    int year = readIntLE(zz, bytesForUnit);
                    int month = readIntLE(zz, bytesForUnit);
                    int day = readIntLE(zz, bytesForUnit);
                    byte isValid = (byte) zz.read();
                    byte ava = (byte) zz.read();
                    byte direction = (byte) zz.read();
                    byte temp = (byte) zz.read();
                    float latti = ByteBuffer.wrap(readFourBytes(zz, bytesForUnit), 0, 4).order(ByteOrder.LITTLE_ENDIAN).getFloat();
                    float longti = ByteBuffer.wrap(readFourBytes(zz, bytesForUnit), 0, 4).order(ByteOrder.LITTLE_ENDIAN).getFloat();
                    float speed = ByteBuffer.wrap(readFourBytes(zz, bytesForUnit), 0, 4).order(ByteOrder.LITTLE_ENDIAN).getFloat();
                    float angle = ByteBuffer.wrap(readFourBytes(zz, bytesForUnit), 0, 4).order(ByteOrder.LITTLE_ENDIAN).getFloat();

                    Calendar utcCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
//                    utc时间构造
                    utcCalendar.set(year + 2000, month - 1, day, hour, minute, second);
                    // Clearing milliseconds removes the leftover from getInstance, so the instant
                    // depends only on the read fields; DATE_FORMAT then renders it in the default
                    // time zone.
                    utcCalendar.set(Calendar.MILLISECOND, 0);
                    //转换为本地时间
                    date.setTime(utcCalendar.getTimeInMillis());

                    poi.date = DATE_FORMAT.format(date);
                    // Any byte other than 'N' or 'E' makes the coordinate negative, and only 'A'
                    // marks a valid fix.
                    poi.latitude = dmToDegrees(latti) * (ava == 'N' ? 1 : -1);
                    poi.longitude = dmToDegrees(longti) * (direction == 'E' ? 1 : -1);

                    poi.active = isValid == 'A';
                    poi.event = temp == 0x01;
                    // Speed is stored scaled by 1.852, while the zero test below uses the raw
                    // value.
                    poi.speed = speed * 1.852f;
                    //速度为 0 时沿用上一次的角度
                    if (speed == 0)
                    {
                        // lastValue starts at 0, so stationary points before the first moving one
                        // get angle 0.
                        poi.angle = lastValue;
                    }
                    else
                    {
                        lastValue = poi.angle = angle;
                    }

                    pois.add(poi);
                }
            }

            //第一个poi 未定位时，用后面第一个已定位的poi 的位置补上
            if (pois.size() > 0)
            {
                // locFrom is given the first active point; an empty list skips this block and the
                // method returns null.
                poi = pois.get(0);
                if (!poi.active)
                {
                    for (Poi p : pois)
                    {
                        if (p.active)
                        {
                            poi.locFrom(p);
                            break;
                        }
                    }
                }
                return pois;
            }

        } catch (Exception e)
        {
            e.printStackTrace();
            Log.d("TAG", "Parse Poi error:" + e.getMessage());
        } finally
        {
            TimaUtils.closeIO(bufferedInputStream);
        }
        return null;
    }
}
