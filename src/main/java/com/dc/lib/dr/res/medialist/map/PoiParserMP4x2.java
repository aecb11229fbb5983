/*
 * Reads GPS track points from an MP4 file by walking only its top-level boxes with
 * readMP4CHUCKHEADER. A 'gpsa' box supplies a store frequency through readGPS_ATTRIBUTE. Each
 * 'gps0' box holds back-to-back 32-byte records that readGPSINFOCHUCK decodes and toPoi turns into
 * Poi objects. After the scan, each point's heading is rewritten from the bearing to the next
 * point when moving faster than 15, and each point is then repeated storeFrequency times. toPoi
 * reuses the shared static UTC_CALENDAR and DATE_FORMAT for every record.
 */
package com.dc.lib.dr.res.medialist.map;

import android.text.TextUtils;
import android.util.Log;

import com.dc.heijian.util.TimaUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class PoiParserMP4x2
{
	private static final String SOURCE_FILE = "PoiParserMP4x2.java";
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	private static Calendar UTC_CALENDAR = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

	private static double bearing(double lat1, double lng1, double lat2, double lng2)
	{
		double deltaLong = Math.toRadians(lng2 - lng1);
		lat1 = Math.toRadians(lat1);
		lat2 = Math.toRadians(lat2);
		double y = Math.sin(deltaLong) * Math.cos(lat2);
		double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(deltaLong);

		return (Math.toDegrees(Math.atan2(y, x)) + 360.0) % 360d;
	}

	private static Poi toPoi(GpsInfoChunk gpsInfoChunk)
	{
		final Poi poi = new Poi();
		// Year is an offset from 2000 and month is 1-12, while Calendar months run 0-11.
		UTC_CALENDAR.set(
				gpsInfoChunk.dateTime.year + 2000,
				gpsInfoChunk.dateTime.month - 1,
				gpsInfoChunk.dateTime.day,
				gpsInfoChunk.dateTime.hour,
				gpsInfoChunk.dateTime.minute,
				gpsInfoChunk.dateTime.second);
		poi.date = DATE_FORMAT.format(UTC_CALENDAR.getTime());
		// flagC is the north/south byte and flagB the east/west one: 'S' and 'W' turn the sign.
		poi.latitude = toDegrees((float) gpsInfoChunk.latitude) * (gpsInfoChunk.flagC == 'S' ? -1 : 1);
		poi.longitude = toDegrees((float) gpsInfoChunk.longitude) * (gpsInfoChunk.flagB == 'W' ? -1 : 1);
		poi.active = (gpsInfoChunk.flagA != 0);
		// Speed is copied as stored, with no unit conversion.
		poi.speed = gpsInfoChunk.speed;
		poi.angle = gpsInfoChunk.angle;
		poi.event = false;
		return poi;
	}

	// Converts an NMEA ddmm.mmmm value to decimal degrees.
	private static float toDegrees(float gps)
	{
		int intPart = (int) gps / 100;
		return intPart + (gps - intPart * 100) / 60.0f;
	}

	private static double readDouble(DataInputStream din, final ByteOrder byteOrder)
			throws IOException
	{
		byte[] b = new byte[8];
		din.readFully(b);
		// DataInputStream reads big-endian, so the raw bytes are wrapped in a ByteBuffer to apply
		// the requested byte order.
		return ByteBuffer.wrap(b).order(byteOrder).getDouble();
	}

	private static int readInt(DataInputStream din, final ByteOrder byteOrder)
			throws IOException
	{
		byte[] b = new byte[4];
		din.readFully(b);
		return ByteBuffer.wrap(b).order(byteOrder).getInt();
	}

	private static short readShort(DataInputStream din, final ByteOrder byteOrder)
			throws IOException
	{
		byte[] b = new byte[2];
		din.readFully(b);
		return ByteBuffer.wrap(b).order(byteOrder).getShort();
	}

	public static List<Poi> parseMP4File(String path)
	{
		// Only paths ending in "mp4", in any letter case, are parsed; other paths and missing or
		// empty files yield null.
		if (TextUtils.isEmpty(path) || !path.toLowerCase().endsWith("mp4")) return null;

		File file = new File(path);
		if (!file.exists()) return null;
		long flen = file.length();
		if (flen <= 0) return null;

		RandomAccessFile bin = null;
		try
		{
			List<Poi> points = new ArrayList<>();
			bin = new RandomAccessFile(file, "r");
			long position = 0;
			// This stays 1 when no 'gpsa' box is present, so points are not repeated.
			byte storeFrequency = 1;
			do
			{
				bin.seek(position);
				BoxHeader boxHeader = readMP4CHUCKHEADER(bin);
				// Calc size
				int size = BoxHeader.HEADER_SIZE;
				// The 32-bit size is held in a long so that a 64-bit size can replace it when the
				// field equals 1.
				long boxsize = boxHeader.size;
				if (boxsize == 1)
				{
					size = ExtendedBoxHeader.HEADER_SIZE;
					boxsize = bin.readLong();
				}
				if (boxsize <= 0) break;
				String boxType = new String(boxHeader.type);
				if ("gpsa".equals(boxType))
				{
					Log.d("Vkrun", "got GPSA");
					// Reads the 4 attribute bytes right after the header; the file pointer left
					// behind does not matter because the loop seeks to the next box.
					storeFrequency = readGPS_ATTRIBUTE(bin).storeFrequency;
					Log.d("Vkrun", "GPS StoreFreq:" + storeFrequency);
				}
				else if (boxType.equals("gps0"))
				{
					Log.d("Vkrun", "got GPA0");
					// Payload length is the box size minus its 8- or 16-byte header, and it must
					// fit in what is left of the file before the buffer is allocated.
					int remainBytesN = (int) (boxsize - size);
					if (remainBytesN < 0 || remainBytesN > flen - bin.getFilePointer())
						throw new IOException("Invalid gps0 box size");
					byte[] arr = new byte[remainBytesN];
					bin.readFully(arr);
					// Records are 32 bytes apart; a trailing partial record makes readGPSINFOCHUCK
					// hit end of data, and the exception turns the whole result into null.
					for (int ii = 0; ii < remainBytesN; ii += GpsInfoChunk.SIZE)
						points.add(toPoi(readGPSINFOCHUCK(arr, ii)));
				}
				// Boxes are not descended into, so 'gpsa' and 'gps0' are found only at the top
				// level.
				position += boxsize;
			}
			while (position < flen);
			float angle = 0;
			List<Poi> list = points;
			final int cnt = list.size();
			if (cnt > 0)
			{
				angle = list.get(0).angle;
			}
			// For speeds 20, 5, 30, the first point gets the bearing to the second, the second
			// inherits that value, and the last point, having no successor, keeps it too; slow
			// points before any fast one carry the first record's angle.
			for (int i = 0; i < cnt; i++)
			{
				Poi poi = list.get(i);
				Poi next = ((i + 1) < cnt) ? list.get(i + 1) : null;
				if (next != null)
					if (poi.speed > 15f)
						angle = (float) bearing(poi.latitude, poi.longitude, next.latitude, next.longitude);
				poi.angle = angle;
			}

			// Each Poi object is added storeFrequency times, the same reference each time: 3
			// points at frequency 2 become 6 entries. When no 'gps0' box was found, an empty list
			// is returned, not null.
			if (storeFrequency > 1)
			{
				List<Poi> points2 = new ArrayList<>();
				for (Poi poi : points)
				{
					for (int i = 0; i < storeFrequency; i++)
					{
						points2.add(poi);
					}
				}
				points = points2;
			}
			return points;
		}
		catch (Exception exc)
		{
			exc.printStackTrace();
		}
		finally
		{
			TimaUtils.closeIO(bin);
		}
		return null;
	}

	public static GpsInfoChunk readGPSINFOCHUCK(byte[] bb, int offset)
			throws IOException
	{
		GpsInfoChunk gpsInfoChunk = new GpsInfoChunk();
		// Reading starts at offset and takes 32 bytes per record: 8 and 8 for the coordinates, 4,
		// 2, 6 date bytes and 4 single bytes.
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bb, offset, bb.length));
		final ByteOrder byteOrder = ByteOrder.LITTLE_ENDIAN;
		gpsInfoChunk.latitude = readDouble(dis, byteOrder);
		gpsInfoChunk.longitude = readDouble(dis, byteOrder);
		gpsInfoChunk.extra = readInt(dis, byteOrder);
		gpsInfoChunk.speed = readShort(dis, byteOrder);
		gpsInfoChunk.dateTime = new GpsDateTime();
		gpsInfoChunk.dateTime.year = dis.readByte();
		gpsInfoChunk.dateTime.month = dis.readByte();
		gpsInfoChunk.dateTime.day = dis.readByte();
		gpsInfoChunk.dateTime.hour = dis.readByte();
		gpsInfoChunk.dateTime.minute = dis.readByte();
		gpsInfoChunk.dateTime.second = dis.readByte();
		// Single bytes are signed, so angle ranges from -128 to 127 as stored.
		gpsInfoChunk.angle = dis.readByte();
		gpsInfoChunk.flagA = dis.readByte();
		gpsInfoChunk.flagB = dis.readByte();
		gpsInfoChunk.flagC = dis.readByte();
		return gpsInfoChunk;
	}

	public static GpsAttribute readGPS_ATTRIBUTE(RandomAccessFile bin)
			throws IOException
	{
		GpsAttribute gpsAttribute = new GpsAttribute();
		// Layout: a frequency byte, a flags byte, then 2 more bytes, 4 in total, matching SIZE.
		gpsAttribute.storeFrequency = bin.readByte();
		gpsAttribute.flags = bin.readByte();
		gpsAttribute.data = new byte[2];
		bin.readFully(gpsAttribute.data);
		return gpsAttribute;
	}

	public static class GpsAttribute
	{
		public static int SIZE = 4;
		public byte storeFrequency;
		public byte flags;
		public byte[] data;
	}

	public static class GpsInfoChunk
	{
		/**
		 * 22 bytes for two doubles, an int and a short, plus 6 date bytes and 4 single-byte
		 * fields, gives 32.
		 */
		public static int SIZE = 22 + GpsDateTime.SIZE + 4;
		public double latitude;
		public double longitude;
		public int extra;
		public short speed;
		public GpsDateTime dateTime;
		public byte flagA;
		public byte flagB;
		public byte flagC;
		public byte angle;
	}

	public static class GpsDateTime
	{
		public static int SIZE = 6;
		public byte year, month, day, hour, minute, second;
	}

	public static class BoxHeader
	{
		public static int HEADER_SIZE = 8;
		public byte[] type;
		public int size;
	}

	public static class ExtendedBoxHeader
	{
		public static int HEADER_SIZE = 16;
		public int reserved;
		public long largeSize;
		public int size;
	}

	public static BoxHeader readMP4CHUCKHEADER(final RandomAccessFile bin)
			throws IOException
	{
		final BoxHeader header = new BoxHeader();
		header.size = bin.readInt();
		header.type = new byte[4];
		bin.readFully(header.type);
		return header;
	}
}
