/*
 * Builds a list of Poi track points from an MP4/QuickTime file by walking its box tree with a
 * RandomAccessFile. parseFile uses findBox to descend through moov, trak, mdia and hdlr. For each
 * trak whose handler type is "meta", it goes on through minf and stbl to read the audio sample
 * description in stsd and the chunk offsets in stco. Every findBox call writes its result into the
 * same three one-element arrays, so positions must be copied out before the next call. Each chunk
 * offset, shifted by a padding derived from the audio byte rate, points at a record that must
 * begin with "GPS"; readGPSINFOCHUCK decodes it little-endian and toPoi turns it into a Poi.
 */
package com.dc.lib.dr.res.medialist.map;

import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.LogUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * 解析 mp4 文件 meta 轨道中的 GPS 数据。
 */
public class PoiParserMP4x3
{
    private static final String TAG = "PoiParserMOVx1.java";
    private final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    private static Calendar UTC_CALENDAR = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    /**
     * 处理GPS数据—把原始数据（度分格式） 转为标准格式
     *
     * @param t 度分格式
     * @return 度
     */
    private static float dmToDegrees(float t)
    {
        // Integer division keeps the whole degrees and the remainder is minutes. Example: 3130.5
        // gives z = 31 and f = 31 + 30.5 / 60 ≈ 31.508.
        float z = (int) t / 100;
        float f = z + (t - z * 100) / 60;
        return f;
    }

    private static byte[] readFourBytes(InputStream in, byte[] bytes) throws IOException
    {
        return readFullyFrom(in, bytes, 0, 4);
    }

    private static double readDouble(DataInputStream din, ByteOrder byteOrder) throws IOException
    {
        byte[] buf = new byte[8];
        din.readFully(buf);
        // Reads eight bytes and interprets them in the given byte order instead of
        // DataInputStream's fixed big-endian order; readFully throws EOFException if fewer than
        // eight bytes remain.
        return ByteBuffer.wrap(buf).order(byteOrder).getDouble();
    }

    private static boolean readFully(byte[] bytes, BufferedInputStream reader) throws IOException
    {
        // Loops because read may return fewer bytes than asked for; it returns false if the stream
        // ends before the array is full, leaving the array partly filled.
        int toRead = bytes.length;
        int offset = 0;
        while (offset < toRead)
        {
            int red = reader.read(bytes, offset, toRead - offset);
            if (red < 0)
            {
                return false;
            }
            offset += red;
        }
        return true;
    }

    private static byte[] readFullyFrom(InputStream in, byte[] out, int offset, int length) throws IOException
    {
        int dataOff = 0;
        int len = 4;
        while (dataOff < len)
        {
            int n = in.read(out, offset + dataOff, length - dataOff);
            if (n < 0)
            {
                throw new EOFException("EOF while readFully");
            }
            dataOff += n;
        }
        return out;
    }

    /**
     * 查找Box
     */
    public static boolean findBox(final String wantBoxName, RandomAccessFile raf, final long fileReadStart, final long fileSize, long[] boxPos, long[] boxHeaderSize, long[] boxSize)
    {
        // Walks sibling boxes starting at fileReadStart: each header gives the box size, and start
        // jumps by that size to the next sibling. The loop ends when a size of zero or less is
        // read, so a zero-sized box cannot make it spin, or when start reaches fileSize. The
        // output arrays are written only on a match. An IOException, such as reading past the end
        // of the file, is printed and reported as not found. Example: searching for trak from 8
        // reads the header at 8, and if that box has size 108 it tries 116 next.
        long start = fileReadStart;
        long[] currHeaderSize = new long[1];
        long[] currSize = new long[1];
        try
        {
            do
            {
                raf.seek(start);
                String tag = readBoxTag(raf, currHeaderSize, currSize);
                Log.d(TAG, "findBox:TAG:" + tag);
                if (wantBoxName.equalsIgnoreCase(tag))
                {
                    boxPos[0] = start;
                    boxHeaderSize[0] = currHeaderSize[0];
                    boxSize[0] = currSize[0];
                    Log.d(TAG, "Find TAG:" + tag + ", Size:" + currSize[0]);
                    return true;
                }
                start += currSize[0];//seek过去,为即将到来的读取做好准备。
            } while (currSize[0] > 0 && start < fileSize);
            return false;
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return false;
    }

    private static int readInt(DataInputStream din, ByteOrder byteOrder) throws IOException
    {
        // Same pattern as readDouble, for four bytes; readShort below does the same for two bytes.
        byte[] buf = new byte[4];
        din.readFully(buf);
        return ByteBuffer.wrap(buf).order(byteOrder).getInt();
    }

    private static short readShort(DataInputStream din, ByteOrder byteOrder) throws IOException
    {
        byte[] buf = new byte[2];
        din.readFully(buf);
        return ByteBuffer.wrap(buf).order(byteOrder).getShort();
    }

    private static int readIntLE(ByteArrayInputStream bin, byte[] bytesForUnit) throws IOException
    {
        readFourBytes(bin, bytesForUnit);
        // Assembles the four bytes least significant first, masking each with 0xff so sign
        // extension of a negative byte cannot spill into higher bits. Example: bytes 0x10 0x27
        // 0x00 0x00 give 10000.
        return (bytesForUnit[0] & 0xff) | (bytesForUnit[1] & 0xff) << 8 | (bytesForUnit[2] & 0xff) << 16 | (bytesForUnit[3] & 0xff) << 24;
    }

    public static List<Poi> parseFile(String path)
    {
        // An empty path, a missing or empty file, no GPS records, or any IOException during the
        // walk all end in null rather than an empty list.
        if (TextUtils.isEmpty(path))
        {
            return null;
        }
        File movFile = new File(path);
        long fileLen = movFile.length();
        //定位到 本文件 moov->[trak]->mdia->hdlr->"meta" -> minf->stbl->[stsd]
        if (movFile.exists() && fileLen > 0)
        {
            RandomAccessFile raf = null;
            int chunkCount = 0;
            long soundSamplePerSecond = 0;
            // Offsets from every stco found in a meta trak are appended here, while chunkCount
            // keeps only the entry count of the last one read.
            List<Integer> offsetOfChucks = new ArrayList();
            try
            {
                raf = new RandomAccessFile(movFile, "rw");
                List<Poi> pois = new ArrayList<>();
                long[] boxPos = new long[1];
                long[] boxHeaderSize = new long[1];
                long[] boxSize = new long[1];
                //查找这样的结构:  moov->[trak]->mdia->hdlr->"meta" -> minf->stbl->[stsd]
                if (findBox("moov", raf, 0, fileLen, boxPos, boxHeaderSize, boxSize))
                {
                    // Trak searches start just after the moov header and stop at the end of moov.
                    long currReadingPosition = boxPos[0] + boxHeaderSize[0];
                    long endPosition = boxPos[0] + boxSize[0];
                    boolean findTrak;
                    //检查所有的TRAK，找出含meta的TRAK
                    do
                    {
                        findTrak = findBox("trak", raf, currReadingPosition, endPosition, boxPos, boxHeaderSize, boxSize);
                        // Taken right after the trak search and before the nested findBox calls
                        // overwrite boxPos and boxSize, so the next pass resumes at the box after
                        // this trak.
                        currReadingPosition = boxPos[0] + boxSize[0];
                        if (findTrak && findBox("mdia", raf, boxPos[0] + boxHeaderSize[0], boxPos[0] + boxSize[0], boxPos, boxHeaderSize, boxSize))
                        {
                            //找到 mdia
                            long fileSeek = boxPos[0] + boxHeaderSize[0];
                            // The mdia bounds are kept in locals because the hdlr search
                            // overwrites the shared arrays, and minf is later searched in the same
                            // mdia range.
                            long fileEnd = boxPos[0] + boxSize[0];
                            if (findBox("hdlr", raf, fileSeek, fileEnd, boxPos, boxHeaderSize, boxSize))
                            {
                                //检查有没有Meta 找到 hdlr
                                raf.seek(boxPos[0]);
                                // The seek goes to the start of hdlr because readHDLRHEADER reads
                                // the whole full-box header (size, type, version, flags) and
                                // pre_defined before the four handler type bytes.
                                HdlrHeader hdlrHeader = readHDLRHEADER(raf);
                                String name2=new String(hdlrHeader.handlerType,Charset.forName("US-ASCII"));
                                if (name2.equalsIgnoreCase("meta"))
                                {
                                    //找到 meta Type 的 Trak 。 下一步就是在这个Trak里面找[stsd]
                                    if (findBox("minf", raf, fileSeek, fileEnd, boxPos, boxHeaderSize, boxSize))
                                    {
                                        if (findBox("stbl", raf, boxPos[0] + boxHeaderSize[0], boxPos[0] + boxSize[0], boxPos, boxHeaderSize, boxSize))
                                        {
                                            long fileSeek_stbl = boxPos[0] + boxHeaderSize[0];
                                            long fileEnd_stbl = boxPos[0] + boxSize[0];
                                            boolean findSTSD = findBox("stsd", raf, fileSeek_stbl, fileEnd_stbl, boxPos, boxHeaderSize, boxSize);
                                            //定位到 stsd Box 的起始位置。
                                            raf.seek(boxPos[0]);
                                            // Loads StsdHeader.SIZE + boxSize[0] +
                                            // AudioSampleDesc.SIZE bytes starting at the stsd box.
                                            // If that range runs past the end of the file,
                                            // readBytesAsByteArrayInputStream throws EOFException
                                            // and the whole parse returns null.
                                            DataInputStream stsdDataIn = readBytesAsDataInputStream(raf, StsdHeader.SIZE + boxSize[0] + AudioSampleDesc.SIZE);
                                            //读取 StsdHeader.SIZE + boxSize[0] 后的数据、
                                            stsdDataIn.skipBytes((int) (StsdHeader.SIZE + boxSize[0]));
                                            //读取 最后的 audio 内容。
                                            AudioSampleDesc audioSampleDesc = readAUDIOSAMPLEDESC(stsdDataIn);
                                            // Bytes of audio per second: channels times bits per
                                            // sample times rate, divided by 8. sampleRate is a
                                            // signed short, so & 0xFFFF restores rates above
                                            // 32767: 44100 is stored as -21436 and comes back as
                                            // 44100. Example: 2 channels, 16 bits and 44100 give 2
                                            // * 16 * 44100 / 8 = 176400.
                                            soundSamplePerSecond = (audioSampleDesc.channelCount * audioSampleDesc.sampleSize * (audioSampleDesc.sampleRate & 0xFFFF)) / 8;
                                            //开始找STCO 。
                                            if (findSTSD)
                                            {
                                                findBox("stco", raf, fileSeek_stbl, fileEnd_stbl, boxPos, boxHeaderSize, boxSize);
                                                raf.seek(boxPos[0]);
                                                //找到了STCO，读取之 。offsetOfChucks
                                                DataInputStream stcoDin = readBytesAsDataInputStream(raf, boxSize[0]);
                                                // Reads the 12-byte full-box header and the entry
                                                // count. Each entry follows as a big-endian 32-bit
                                                // file offset, and an entry count larger than the
                                                // box holds ends in EOFException.
                                                StcoHeader stcoHeader = readSTCOHEADER(stcoDin);
                                                chunkCount = stcoHeader.entryCount;
                                                for (int j = 0; j < chunkCount; j++)
                                                {
                                                    int ioffset = stcoDin.readInt();//传输偏移量
                                                    Log.d(TAG, "Read STCO:" + ioffset);
                                                    offsetOfChucks.add(ioffset);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } while (currReadingPosition < endPosition && findTrak);
                }
                //解码GPS数据
                //音频每秒字节数向上对齐到 32768 的整数倍，作为各 chunk 偏移量之外的附加偏移
                long alignedBlocks = soundSamplePerSecond / 32768L;
                // Example: 176400 / 32768 = 5 with a remainder, so offsetMdat = 6 * 32768 =
                // 196608. An exact multiple such as 65536 stays 65536, and when no audio
                // description was read the value stays 0.
                long offsetMdat = (soundSamplePerSecond % 32768L != 0 ? alignedBlocks + 1 : alignedBlocks) * 32768L;
                Date utcTime = new Date();
                byte[] matchFileFlag = new byte[16];
                byte[] gpsChuckBuff = new byte[PoiParserMP4x2.GpsInfoChunk.SIZE];
                int currChuck = 0;
                // Bounded by both counts, so a chunkCount larger than the collected offset list
                // cannot index past its end.
                while (currChuck < chunkCount && currChuck < offsetOfChucks.size())
                {
                    int offset = offsetOfChucks.get(currChuck);
                    raf.seek(offset + offsetMdat);
                    // Each record is a 16-byte tag followed by GpsInfoChunk.SIZE bytes. The read
                    // throws EOFException when a shifted offset lies too close to the end of the
                    // file, and that discards every point already collected.
                    ByteArrayInputStream dataIn = readBytesAsByteArrayInputStream(raf, matchFileFlag.length + PoiParserMP4x2.GpsInfoChunk.SIZE);
                    dataIn.read(matchFileFlag);
                    // The tag is decoded with the platform default charset; only its "GPS" prefix
                    // is checked.
                    String mataFlag = new String(matchFileFlag);
                    //只处理以 "GPS" 开头的数据块
                    if (TextUtils.isEmpty(mataFlag) || !mataFlag.startsWith("GPS"))
                    {
                        currChuck++;
                        continue;
                    }
                    LogUtils.d("GPS\u6d4b\u8bd5", "\u5b57\u7b26\u4e32\u5305\u542bGPS");
                    dataIn.read(gpsChuckBuff);
                    PoiParserMP4x2.GpsInfoChunk chuck = readGPSINFOCHUCK(gpsChuckBuff, 0);
                    pois.add(toPoi(chuck));
                    currChuck++;
                }
                raf.close();
                //第一个poi 未定位时，用后面第一个已定位的poi 的位置补上
                if (pois.size() > 0)
                {
                    // locFrom is given the first active point, if any; when no point is active,
                    // the first point stays as it was read.
                    Poi first = pois.get(0);
                    if (!first.active)
                    {
                        for (Poi poi : pois)
                        {
                            if (poi.active)
                            {
                                first.locFrom(poi);
                                break;
                            }
                        }
                    }
                    return pois;
                }
            } catch (IOException e)
            {
                LogUtils.e("GPS\u6d4b\u8bd5", e);
                e.printStackTrace();
            } finally
            {
                try
                {
                    if (raf != null)
                    {
                        raf.close();
                    }
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    private static Poi toPoi(PoiParserMP4x2.GpsInfoChunk chuck)
    {
        Poi poi = new Poi();
        //当作UTC 处理  GPSDateTime
        UTC_CALENDAR.set(2000 + chuck.dateTime.year, chuck.dateTime.month - 1, chuck.dateTime.day, chuck.dateTime.hour, chuck.dateTime.minute, chuck.dateTime.second);
        poi.date = DATE_FORMAT.format(UTC_CALENDAR.getTime());
        // The double is narrowed to float before the degree-minute conversion; a 'S' north/south
        // or 'W' east/west byte turns the sign.
        poi.latitude = dmToDegrees((float) chuck.latitude) * (chuck.flagC == 'S' ? -1 : 1);
        poi.longitude = dmToDegrees((float) (chuck.longitude)) * (chuck.flagB == 'W' ? -1 : 1);
        // Any nonzero fix byte (flagA) counts as a fix.
        poi.active = chuck.flagA != 0;
        poi.speed = chuck.speed;
        // The heading is stored at half resolution as an unsigned byte, so 90 gives 180 degrees
        // and the range is 0 to 510.
        poi.angle = Byte.toUnsignedInt(chuck.angle) * 2;
        poi.event = false;
        return poi;
    }


    /**
     * In-memory form of the compact 8-byte box header that readMP4MDHEADER fills.
     */
    public static class BoxHeader
    {
        //每一个Box拥有的 头尺寸: Box Length:4+4 其中第一个4 表示Box的尺寸, 第二个4表示Box的Tag
        public static int SIZE = 8;
        /**
         * 4 Bytes 表示Box的长度。主要从这里根据当前偏移量获取到 下一个box的起始位置
         */
        public int size;
        /**
         * 4 Bytes 表示Box的标记
         */
        public byte[] type;
    }


    /**
     * size 字段为 1 时，使用 64 位长度的 Box 头部。
     */
    public static class LargeBoxHeader
    {
        /**
         * Only SIZE is read, by readBoxTag, as the header length when a 64-bit size follows the
         * type.
         */
        public static int SIZE = 16;
        public int size;
        public int type;
        public long largeSize;
    }


    public static BoxHeader readMP4MDHEADER(RandomAccessFile raf) throws IOException
    {
        BoxHeader mdHeader = new BoxHeader();
        mdHeader.size = raf.readInt();//这里永远都是读取4个字节 作为box的总长度。
        mdHeader.type = new byte[4];
        raf.readFully(mdHeader.type);//box 类型
        return mdHeader;
    }

    public static HdlrHeader readHDLRHEADER(RandomAccessFile raf) throws IOException
    {
        HdlrHeader hdlrHeader = new HdlrHeader();
        hdlrHeader.header = readMDHEADER(raf);
        hdlrHeader.preDefined = raf.readInt();
        hdlrHeader.handlerType = new byte[4];
        raf.readFully(hdlrHeader.handlerType);//type 。具体参考： box_type

        hdlrHeader.reserved = new byte[12];
        raf.readFully(hdlrHeader.reserved);//reserved ： unsigned 32/3字节
        return hdlrHeader;
    }

    /**
     * Reads 36 big-endian bytes in field order, matching AudioSampleDesc.SIZE. The 16.16 sample
     * rate is split into its integer half and its fraction half as two shorts.
     */
    public static AudioSampleDesc readAUDIOSAMPLEDESC(DataInputStream sStream) throws IOException
    {
        AudioSampleDesc sampleDesc = new AudioSampleDesc();
        sampleDesc.size = sStream.readInt();
        sampleDesc.format = sStream.readInt();
        byte[] reserved = new byte[6];
        sStream.readFully(reserved);
        sampleDesc.reserved = reserved;
        sampleDesc.dataReferenceIndex = sStream.readShort();
        sampleDesc.version = sStream.readShort();
        sampleDesc.revisionLevel = sStream.readShort();
        sampleDesc.vendor = sStream.readInt();
        sampleDesc.channelCount = sStream.readShort();
        sampleDesc.sampleSize = sStream.readShort();
        sampleDesc.compressionId = sStream.readShort();
        sampleDesc.packetSize = sStream.readShort();
        sampleDesc.sampleRate = sStream.readShort();
        sampleDesc.sampleRateFraction = sStream.readShort();
        return sampleDesc;
    }


    /**
     * Takes DataInput so it serves both RandomAccessFile and DataInputStream; each call consumes
     * 12 bytes.
     */
    public static MdHeader readMDHEADER(DataInput raf) throws IOException
    {
        MdHeader mdHeader = new MdHeader();
        mdHeader.size = raf.readInt();
        mdHeader.type = raf.readInt();
        mdHeader.version = raf.readByte();
        mdHeader.flags = new byte[3];
        raf.readFully(mdHeader.flags);
        return mdHeader;
    }


    public static DataInputStream readBytesAsDataInputStream(RandomAccessFile raf, long bytesLen) throws IOException
    {
        return new DataInputStream(readBytesAsByteArrayInputStream(raf, bytesLen));
    }

    public static ByteArrayInputStream readBytesAsByteArrayInputStream(RandomAccessFile raf, long bytesLen) throws IOException
    {
        // Rejects negative lengths, and lengths past the bytes remaining from the current file
        // pointer, before allocating. This way a corrupt box size cannot request an array larger
        // than the file tail.
        if (bytesLen < 0 || bytesLen > raf.length() - raf.getFilePointer())
        {
            throw new EOFException("EOF while readFully");
        }
        byte[] bytes = new byte[(int) bytesLen];
        //强制读取 bytesLen 数量的数据。
        raf.readFully(bytes);
        return new ByteArrayInputStream(bytes);
    }


    //构建StsdHeader
    public static class StsdHeader
    {
        public static int SIZE = MdHeader.SIZE + 4;
        public MdHeader header;
        public int entryCount;//	Number of entries	unsigned 32	4
    }

    //构建StcoHeader
    public static class StcoHeader
    {
        public static int SIZE;
        public MdHeader header;
        public int entryCount;//	Number of entries	unsigned 32	4

        static
        {
            MdHeader.SIZE = 4;
            SIZE = 4;
        }
    }

    public static class AudioSampleDesc
    {
        /**
         * 4 + 4 + 6 + 2 + 2 + 2 + 4 + 2 * 6 = 36, the bytes readAUDIOSAMPLEDESC consumes.
         */
        public static int SIZE = 36;//36 Bytes
        public int size;
        public int format;
        public byte[] reserved;
        public short dataReferenceIndex;//	unsigned 16	2
        public short version;//	unsigned 16	2
        public short revisionLevel;//	unsigned 16	2
        public int vendor;//	unsigned 32	4
        public short channelCount;//	unsigned 16	2
        public short sampleSize;//	unsigned 16	2
        public short compressionId;//	unsigned 16	2
        public short packetSize;//	unsigned 16	2
        public short sampleRate;//	sample rate 16.16 的整数部分
        public short sampleRateFraction;//	sample rate 16.16 的小数部分
    }

    public static class HdlrHeader
    {
        public static int SIZE = MdHeader.SIZE + 4 + 4 + 12;
        public MdHeader header;
        public int preDefined;
        public byte[] handlerType;
        public byte[] reserved;
    }

    public static class MdHeader
    {
        /**
         * Size, type, version and flags of a full box: 4 + 4 + 1 + 3 = 12 bytes.
         */
        public static int SIZE = 4 + 4 + 1 + 3;
        public int size;
        public int type;
        public byte version;
        public byte[] flags;
    }


    public static StcoHeader readSTCOHEADER(DataInputStream stcoDIn) throws IOException
    {
        StcoHeader stsdHeader = new StcoHeader();
        stsdHeader.header = readMDHEADER(stcoDIn);
        stsdHeader.entryCount = stcoDIn.readInt();
        return stsdHeader;
    }

    /**
     * 读取 Box 头部，取得头部长度和 Box 尺寸，返回 Box 类型。
     */
    public static String readBoxTag(RandomAccessFile raf, long[] length, long[] size) throws IOException
    {
        // A 32-bit size of 1 means a 64-bit size follows the type, making the header 16 bytes;
        // otherwise the header is 8 bytes and the 32-bit size is used. Example: size 1 followed by
        // 5000000000 gives length 16 and size 5000000000. The 32-bit size is signed, so values of
        // 2^31 and above come out negative, and that ends findBox's walk.
        BoxHeader header = readMP4MDHEADER(raf);

        length[0] = BoxHeader.SIZE;
        size[0] = 0;
        if (header.size == 1)
        {
            length[0] = LargeBoxHeader.SIZE;
            size[0] = raf.readLong();
        }
        else
        {
            size[0] = header.size;
        }
        String tag = "";
        try
        {
            // The type bytes are decoded as US-ASCII, and any failure falls back to the default
            // charset.
            tag = new String(header.type, Charset.forName("US-ASCII"));
        } catch (Exception e)
        {
            tag = new String(header.type);
        }
        return tag;
    }

    public static PoiParserMP4x2.GpsInfoChunk readGPSINFOCHUCK(byte[] buf, int index) throws IOException
    {
        PoiParserMP4x2.GpsInfoChunk chuck = new PoiParserMP4x2.GpsInfoChunk();
        // The record layout is 32 bytes, with all multi-byte fields little-endian: latitude and
        // longitude doubles, a 4-byte int, a 2-byte speed, six date bytes from year to second,
        // then angle and three flag bytes. A buffer shorter than that makes the reads throw
        // EOFException.
        DataInputStream din = new DataInputStream(new ByteArrayInputStream(buf, index, buf.length));
        //小端字节序
        ByteOrder order = ByteOrder.LITTLE_ENDIAN;
        chuck.latitude = readDouble(din, order);
        chuck.longitude = readDouble(din, order);
        chuck.extra = readInt(din, order);
        chuck.speed = readShort(din, order);
        chuck.dateTime = new PoiParserMP4x2.GpsDateTime();
        chuck.dateTime.year = din.readByte();
        chuck.dateTime.month = din.readByte();
        chuck.dateTime.day = din.readByte();
        chuck.dateTime.hour = din.readByte();
        chuck.dateTime.minute = din.readByte();
        chuck.dateTime.second = din.readByte();
        chuck.angle = din.readByte();
        chuck.flagA = din.readByte();
        chuck.flagB = din.readByte();
        chuck.flagC = din.readByte();
        return chuck;
    }
}
