/*
 * Reads GPS track points from an MP4 file by walking its box tree. parseFile scans top-level boxes
 * with readBoxTag until it finds a 'moov' box holding a 'gps ' child. That child's payload lists
 * (offset, size) pairs that point at data chunks elsewhere in the file, and parsePoi decodes each
 * chunk into a Poi. Headings are then rewritten from the bearing between consecutive fast-moving
 * points. Box headers are read big-endian through RandomAccessFile, while chunk fields are
 * little-endian and go through readInt32 and readFully4, which reuse one caller-supplied 4-byte
 * buffer.
 */
package com.dc.lib.dr.res.medialist.map;

import android.text.TextUtils;
import android.util.Log;

import com.dc.heijian.util.TimaUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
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

public class PoiParserMP4x1
{
	private static final String SOURCE_FILE = "PoiParserMP4x1.java";
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	private static Calendar UTC_CALENDAR = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

	/**
	 * Initial bearing between two points, in degrees clockwise from north, in [0, 360).
	 */
	private static double bearing(double lat1, double lng1, double lat2, double lng2)
	{
		// Worked example: from (0, 0) to (0, 1) gives y = sin(1°) and x = 0, so atan2 yields 90;
		// heading due west yields -90, and adding 360 before the modulo maps it to 270.
		double deltaLong = Math.toRadians(lng2 - lng1);
		lat1 = Math.toRadians(lat1);
		lat2 = Math.toRadians(lat2);
		double y = Math.sin(deltaLong) * Math.cos(lat2);
		double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(deltaLong);

		return (Math.toDegrees(Math.atan2(y, x)) + 360.0) % 360d;
	}


	// Converts an NMEA ddmm.mmmm value to decimal degrees.
	private static float toDegrees(float gps)
	{
		// The cast binds to gps before the division, so 3130.5 becomes 3130 / 100 = 31 whole
		// degrees, and the result is 31 + 30.5 / 60 ≈ 31.508.
		int intPart = (int) gps / 100;
		return intPart + (gps - intPart * 100) / 60.0f;
	}

	// After a 16-byte header: hour, minute, second, year, month, day (int32 LE),
	// status, latitude hemisphere, longitude hemisphere and event bytes,
	// then latitude, longitude, speed (knots) and angle (float LE).
	private static Poi parsePoi(byte[] buff, Date d)
			throws IOException
	{
		final Poi poi = new Poi();
		final ByteArrayInputStream bin = new ByteArrayInputStream(buff);
		// A chunk shorter than 60 bytes (16 header, 24 for six ints, 4 flag bytes, 16 for four
		// floats) ends in EOFException, which parseFile turns into a null result.
		long skiped = bin.skip(16);
		if (skiped != 16)
			throw new EOFException("EOF while parsePoi skip header");

		final byte[] tmp = new byte[4];
		int hr = readInt32(bin, tmp);
		int min = readInt32(bin, tmp);
		int sec = readInt32(bin, tmp);
		int year = readInt32(bin, tmp);
		int month = readInt32(bin, tmp);
		int day = readInt32(bin, tmp);
		byte fl0 = (byte) bin.read();
		byte lat_c = (byte) bin.read();
		byte lng_c = (byte) bin.read();
		byte bf = (byte) bin.read();
		// tmp is overwritten by every read, so each float must be decoded before the next
		// readFully4 call.
		final float lat = ByteBuffer.wrap(readFully4(bin, tmp), 0, 4).order(ByteOrder.LITTLE_ENDIAN).getFloat();
		final float lng = ByteBuffer.wrap(readFully4(bin, tmp), 0, 4).order(ByteOrder.LITTLE_ENDIAN).getFloat();
		final float speed = ByteBuffer.wrap(readFully4(bin, tmp), 0, 4).order(ByteOrder.LITTLE_ENDIAN).getFloat();
		final float angle = ByteBuffer.wrap(readFully4(bin, tmp), 0, 4).order(ByteOrder.LITTLE_ENDIAN).getFloat();
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// Year is stored as an offset from 2000 and month as 1-12, while Calendar months run 0-11.
		calendar.set(Calendar.YEAR, year + 2000);
		calendar.set(Calendar.MONTH, month - 1);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		calendar.set(Calendar.HOUR_OF_DAY, hr);
		calendar.set(Calendar.MINUTE, min);
		calendar.set(Calendar.SECOND, sec);
		calendar.set(Calendar.MILLISECOND, 0);
		// The caller's Date is reused for every point, so only the formatted string in poi.date
		// keeps this point's time.
		d.setTime(calendar.getTimeInMillis());
		poi.date = DATE_FORMAT.format(d);
		// The sign comes from the byte read into lat_c: value 78 keeps latitude positive and any
		// other value negates it; longitude uses 69 the same way.
		poi.latitude = toDegrees(lat) * ((lat_c == 78) ? 1 : -1);//78
		poi.longitude = toDegrees(lng) * ((lng_c == 69) ? 1 : -1);//69
		poi.active = (fl0 == 65);//65
		poi.event = (bf == 1);
		// For example, 10 knots becomes 18.52 km/h.
		poi.speed = speed * 1.852f;//km/h
		poi.angle = angle;
		return poi;
	}

	private static byte[] readFully4(final ByteArrayInputStream bin, final byte[] tmp)
			throws IOException
	{
		// A short read at the end of the chunk throws, instead of leaving bytes from the previous
		// field in tmp.
		if (4 != bin.read(tmp))
			throw new EOFException("EOF while readUint");
		return tmp;
	}

	private static int readInt32(final ByteArrayInputStream bin, final byte[] b)
			throws IOException
	{
		readFully4(bin, b);
		// Little-endian assembly: bytes 01 02 00 00 give 0x0201 = 513.
		return (b[0] & 0xFF)
				| ((b[1] & 0xFF) << 8)
				| ((b[2] & 0xFF) << 16)
				| ((b[3] & 0xFF) << 24);
	}

	public static List<Poi> parseFile(String path)
	{
		// Null is returned for an empty path, a missing or empty file, a file without GPS chunks,
		// and any exception during reading.
		if (TextUtils.isEmpty(path)) return null;
		File file = new File(path);
		if (!file.exists()) return null;
		long flen = file.length();
		if (flen <= 0) return null;
		RandomAccessFile bin = null;

		try
		{
			Date d = new Date();
			final List<Poi> points = new ArrayList<>();
			final List<GpsChunkEntry> gpsEntries = new ArrayList<>();
			bin = new RandomAccessFile(file, "r");
			long position = 0;
			// These one-element arrays act as out-parameters for readBoxTag: the box's total size
			// and its header length (8, or 16 when a 64-bit size follows).
			long[] sizeArr = new long[1];
			long[] boxHeaderSizeArr = new long[1];
			int gpsCount = 0;
			do
			{
				bin.seek(position);
				String boxType = readBoxTag(bin, boxHeaderSizeArr, sizeArr);
				Log.d(SOURCE_FILE, "Found tag:" + boxType + ", size:" + sizeArr[0]);
				// A size of 0, or a negative 64-bit size, would never advance position, so
				// scanning stops there.
				if (sizeArr[0] <= 0) break;
				if ("moov".equals(boxType))
				{
					// 'moov' -> ['gps ']+
					long gpsContainerEndPos = position + sizeArr[0];
					// Child boxes of 'moov' start right after its header; the inner loop walks
					// them until the end of 'moov' or until a 'gps ' box yields entries.
					long gpsPosition = position + boxHeaderSizeArr[0];
					do
					{
						bin.seek(gpsPosition);
						boxType = readBoxTag(bin, boxHeaderSizeArr, sizeArr);
						if (sizeArr[0] <= 0) break;
						if ("gps ".equals(boxType))
						{
							final long gpsPayloadPos = gpsPosition + boxHeaderSizeArr[0];
							final long gpsPayloadSize = sizeArr[0] - boxHeaderSizeArr[0];
							// The payload must fit inside the file before a buffer of that size is
							// allocated.
							if (gpsPayloadSize < 0 || gpsPayloadSize > flen - gpsPayloadPos)
								throw new EOFException("EOF while reading gps box");
							bin.seek(gpsPayloadPos);
							byte[] gpsBuffer = new byte[(int) gpsPayloadSize];
							bin.readFully(gpsBuffer);
							DataInputStream gpsdata = new DataInputStream(new ByteArrayInputStream(gpsBuffer));
							// Payload layout, big-endian: one int that is skipped, an entry count,
							// then count pairs of absolute file offset and byte size.
							gpsdata.readInt();
							gpsCount = gpsdata.readInt();
							for (int i = 0; i < gpsCount; i++)
							{
								gpsEntries.add(new GpsChunkEntry(gpsdata.readInt(), gpsdata.readInt()));
							}
						}
						gpsPosition += sizeArr[0];
					}
					while (gpsPosition < gpsContainerEndPos && gpsCount == 0);
				}
				position += sizeArr[0];
			}
			while (position < flen && gpsCount == 0);

			float lastAngle = 0;
			for (int i = 0; i < gpsCount; i++)
			{
				final GpsChunkEntry gpsChunkEntry = gpsEntries.get(i);
				final int pos = gpsChunkEntry.position;
				final int size = gpsChunkEntry.size;
				// Offsets and sizes come from the file, so each is checked against the file length
				// before seeking and allocating.
				if (pos < 0 || size < 0 || (long) size > flen - pos)
					throw new EOFException("EOF while reading gps chunk");
				bin.seek(pos);
				final byte[] chunk = new byte[size];
				bin.readFully(chunk);
				final Poi poi = parsePoi(chunk, d);
				// stationary points keep the last known heading
				if (poi.speed == 0f)
					poi.angle = lastAngle;
				else
					lastAngle = poi.angle;
				points.add(poi);
			}
			float angle = 0;
			List<Poi> list = points;
			final int cnt = list.size();
			if (cnt > 0)
			{
				// if the 1st point is not active - take the location of the first active one
				Poi poi = list.get(0);
				if (!poi.active)
					for (Poi p : list)
						if (p.active)
						{
							poi.locFrom(p);
							break;
						}
				angle = poi.angle;

				// A point faster than 15 km/h that has a successor gets the bearing to it; slower
				// points and the last point inherit the most recent value, starting from the first
				// point's angle. For speeds 20, 5, 30, p0 gets bearing(p0, p1), and p1 and p2 both
				// inherit it.
				for (int i = 0; i < cnt; i++)
				{
					poi = list.get(i);
					Poi next = ((i + 1) < cnt) ? list.get(i + 1) : null;
					if (next != null)
						if (poi.speed > 15f)
							angle = (float) bearing(poi.latitude, poi.longitude, next.latitude, next.longitude);
					poi.angle = angle;
				}
			}
			return cnt > 0 ? points : null;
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


	public static String readBoxTag(final RandomAccessFile bin, long[] out_HeaderSize, long[] out_boxsize)
			throws IOException
	{
		BoxHeader header = readMP4CHUCKHEADER(bin);
		out_HeaderSize[0] = BoxHeader.HEADER_SIZE;
		out_boxsize[0] = 0;
		// Size 1 marks a 64-bit size stored in the next 8 bytes, which makes the header 16 bytes
		// long.
		if (header.size == 1)
		{
			out_HeaderSize[0] = ExtendedBoxHeader.HEADER_SIZE;
			out_boxsize[0] = bin.readLong();
		}
		else
		{
			out_boxsize[0] = header.size;
		}
		String boxType = null;
		try
		{
			// The 4 type bytes are compared as text with tags such as "moov" and "gps ", including
			// the trailing space.
			boxType = new String(header.type, Charset.forName("US-ASCII"));
		}
		catch (Exception exc)
		{
			boxType = new String(header.type);
		}
		return boxType;
	}

	public static class GpsChunkEntry
	{
		public static int HEADER_SIZE = 8;
		public int position;
		public int size;

		public GpsChunkEntry(int pos, int size)
		{
			this.position = pos;
			this.size = size;
		}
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
		// Reads the big-endian 32-bit size and then the 4 type bytes, leaving the file pointer
		// just past them.
		header.size = bin.readInt();
		header.type = new byte[4];
		bin.readFully(header.type);
		return header;
	}
}
