/*
 * Converts between byte arrays and unsigned 8, 16 and 32-bit integers stored little-endian, with
 * the lowest byte first. The readers mask each byte with 0xFF so that sign extension cannot leak
 * into the result. The offset variants copy the bytes into a small buffer, reuse the fixed-offset
 * readers, and return -1 when the start index is out of range.
 */
package com.dc.heijian.util;

public class LittleEndian {
    public static int byteToUint8(byte data) {
        return (int)data & 0xFF;
    }

    public static int byteToUint8(byte[] data, int index) {
        if(0 <= index && index < data.length) {
            return byteToUint8(data[index]);
        }

        return -1;
    }

    static public int byteArrayToUint16(byte[] data) {
        int result = 0;

        // For example, {0x01, 0x02} gives 0x01 | 0x02 << 8 = 513.
        result |= byteToUint8(data[0]);
        result |= byteToUint8(data[1]) << 8;

        return result;
    }


    static public int byteArrayToUint16(byte[] data, int start) {
        if(0 <= start && start < data.length) {
            byte[] buf = new byte[2];
            System.arraycopy(data, start, buf, 0, 2);
            return byteArrayToUint16(buf);
        }

        return -1;
    }


    static public byte[] uint16ToByteArray(int num) {
        byte[] data = new byte[2];

        data[0] = (byte) (num & 0xFF);
        data[1] = (byte) (num >> 8 & 0xFF);

        return data;
    }


    /**
     * The result is a Java int, so a top byte of 0x80 or more yields a negative number.
     */
    static public int byteArrayToUint32(byte[] data) {
        int result = 0;
        result |= byteToUint8(data[0]);
        result |= byteToUint8(data[1]) << 8;
        result |= byteToUint8(data[2]) << 16;
        result |= byteToUint8(data[3]) << 24;
        return result;
    }

    static public int byteArrayToUint32(byte[] data, int start) {
        if(0 <= start && start < data.length) {
            byte[] buf = new byte[4];
            System.arraycopy(data, start, buf, 0, 4);
            return byteArrayToUint32(buf);
        }
        return -1;
    }


    static public byte uint8ToByte(int number) {
        return (byte) (number & 0xFF);
    }


    /**
     * Reverses byteArrayToUint32: 513 becomes {0x01, 0x02, 0x00, 0x00}.
     */
    static public byte[] uint32ToByteArray(int number) {
        byte[] data = new byte[4];
        data[0] = uint8ToByte(number);
        data[1] = uint8ToByte((number >> 8));
        data[2] = uint8ToByte((number >> 16));
        data[3] = uint8ToByte((number >> 24));
        return data;
    }
}
