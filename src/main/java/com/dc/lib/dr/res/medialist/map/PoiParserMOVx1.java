/*
 * Extracts GPS points stored in the sound track of a MOV/MP4 file. parseFile walks the box tree
 * moov → trak → mdia → hdlr/minf → stbl with findBox. It reads the sound sample description to
 * derive a byte count per frame and the stco chunk offsets. It then seeks to each offset, shifted
 * by that count rounded up to 32768, and hands records that carry a GPS marker to parsePoi.
 * parsePoi fills a Date and a one-element angle array supplied by the caller, and the same ones
 * are passed for every chunk, so a stationary point inherits the previous heading.
 */
package com.dc.lib.dr.res.medialist.map;

import android.text.TextUtils;
import android.util.Log;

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

public class PoiParserMOVx1 {
	// ///////////////////////////////////////////////////////////////////////////
	// ///////////////////////////////////////////////////////////////////////////
	// ///////////////////////////////////////////////////////////////////////////
	// ///////////////////////////////////////////////////////////////////////////
	// /// HELPER STUFF ////
	// ///////////////////////////////////////////////////////////////////////////
	// ///////////////////////////////////////////////////////////////////////////
	// ///////////////////////////////////////////////////////////////////////////
	// ///////////////////////////////////////////////////////////////////////////

	private final static String LOG_TAG = "PoiParserMOVx1.java";

	/**
	 * No time zone is set, so the Date built in UTC by parsePoi is printed in the device's default
	 * zone.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
            "yyyy" + "/" + "MM" + "/" + "dd" + " " + "HH" + ":"
                    + "mm" + ":" + "ss");

	/**
	 * Splits NMEA ddmm.mmmm into degrees and minutes: the int cast happens before the division, so
	 * 4807.038 gives ideg 4807/100 = 48 and 48 + 7.038/60 ≈ 48.1173.
	 */
	private static float nmeaToDegrees(float in) {
		int ideg = (int) in / 100;
		float deg = ideg + (in - ideg * 100) / 60;

		return deg;
	}

	/**
	 * Fills the shared 4-byte buffer and returns that same array, so callers can wrap it in a
	 * ByteBuffer directly.
	 */
	private static byte[] read4Bytes(InputStream mBuffInputStream, byte[] bFourBytes) throws IOException {
		return readFully(mBuffInputStream, bFourBytes, 0, 4);
	}

	/**
	 * Loops because read may deliver fewer bytes than asked; returns false if the stream ends
	 * before b is full.
	 */
	private static boolean readFully(byte[] b, BufferedInputStream mBuffInputStream) throws IOException {
		int off = 0;
		int len = b.length;

		while (len > 0) {
			int count = mBuffInputStream.read(b, off, len);
			if (count < 0) {
				return false;
			}
			len -= count;
			off += count;
		}

		return true;
	}

	/**
	 * Keeps reading until at least four bytes have arrived and throws EOFException at end of
	 * stream; both callers pass offset 0 and len 4.
	 */
	private static byte[] readFully(InputStream mBuffInputStream, byte[] bFourBytes, int offset, int len) throws IOException {
		int readCount = 0;
		while (readCount < 4) {
			int count = mBuffInputStream.read(bFourBytes, offset + readCount, len - readCount);
			if (count < 0) {
				throw new EOFException("EOF while readFully");
			}
			readCount += count;
		}

		return bFourBytes;
	}

	/**
	 * Consumes a 44-byte little-endian record: six ints (hour, minute, second, year, month, day),
	 * four single bytes (validity, latitude side, longitude side, event), then four floats (NMEA
	 * latitude, NMEA longitude, speed, angle). The caller's date is overwritten, and
	 * rangedAngle[0] carries the last heading across calls.
	 */
	private static Poi parsePoi( ByteArrayInputStream mBuffInputStream, Date date, float[] rangedAngle) throws IOException {
		Poi poi = new Poi();

		byte[] bFourBytes = new byte[4];

		int hour = readByteAsInt(mBuffInputStream, bFourBytes);
		int min = readByteAsInt(mBuffInputStream, bFourBytes);
		int sec = readByteAsInt(mBuffInputStream, bFourBytes);
		int year = readByteAsInt(mBuffInputStream, bFourBytes);
		int month = readByteAsInt(mBuffInputStream, bFourBytes);
		int day = readByteAsInt(mBuffInputStream, bFourBytes);

		// Past the end, read returns -1, which the cast keeps as -1, so no flag byte matches.
		byte validity = (byte) mBuffInputStream.read();
		byte orientation_lat = (byte) mBuffInputStream.read();
		byte orientation_lon = (byte) mBuffInputStream.read();
		byte is_event = (byte) mBuffInputStream.read();

		float latitude = ByteBuffer.wrap(read4Bytes(mBuffInputStream, bFourBytes))
				.order(ByteOrder.LITTLE_ENDIAN).getFloat();
		float longitude = ByteBuffer.wrap(read4Bytes(mBuffInputStream, bFourBytes))
				.order(ByteOrder.LITTLE_ENDIAN).getFloat();
		float speed = ByteBuffer.wrap(read4Bytes(mBuffInputStream, bFourBytes))
				.order(ByteOrder.LITTLE_ENDIAN).getFloat();
		float angle = ByteBuffer.wrap(read4Bytes(mBuffInputStream, bFourBytes))
				.order(ByteOrder.LITTLE_ENDIAN).getFloat();

		// A stored year y becomes 2000 + y, and month m becomes m - 1 because Calendar months
		// start at 0; milliseconds are cleared so equal timestamps format identically.
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.set(Calendar.YEAR, year + 2000);
		c.set(Calendar.MONTH, month - 1);
		c.set(Calendar.DAY_OF_MONTH, day);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, min);
		c.set(Calendar.SECOND, sec);
		c.set(Calendar.MILLISECOND, 0);
		date.setTime(c.getTimeInMillis());

		poi.date = DATE_FORMAT.format(date);

		// The sign comes from the side bytes: any value other than the compared one makes the
		// coordinate negative. The fix and event flags are likewise exact single-byte matches.
		poi.latitude = nmeaToDegrees(latitude) * (orientation_lat == 78 ? 1 : -1);
		poi.longitude = nmeaToDegrees(longitude) * (orientation_lon == 69 ? 1 : -1);
		poi.active = validity == 65;
		poi.event = is_event == 1;

		poi.speed = speed * 1.852f; // The speed is given in knots. 1knots =
		// 1.852km/h
		if (poi.speed == 0) {
			poi.angle = rangedAngle[0]; // speed is 0: reuse the last valid angle
		} else {
			poi.angle = angle;
			rangedAngle[0] = angle;
		}

		return poi;
	}

	/**
	 * Assembles the four bytes little-endian, so bytes 0x17 00 00 00 give 23 and 0x01 0x01 00 00
	 * give 257.
	 */
	private static int readByteAsInt(ByteArrayInputStream inputStream, byte[] b) throws IOException {
		readFully(inputStream, b, 0, 4);
		return (b[0] & 0x0ff) | ((b[1] & 0xff) << 8) | ((b[2] & 0xff) << 16) | ((b[3] & 0xff) << 24);
	}

	// ////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////////////
	// //BASIC MP4 PARSING ////
	// ////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////////////

	public static class BoxHeader {
		/**
		 * A 4-byte big-endian size followed by a 4-byte tag.
		 */
		public static int SIZE = 8;

		public int size;
		public byte[] type; // 4bytes
	}

	public static class LargeBoxHeader {
		/**
		 * A size field of 1 means a 64-bit size follows the tag, making the header 16 bytes.
		 */
		public static int SIZE = BoxHeader.SIZE + 8;

		public int size;
		public int type;
		public long largeSize;

	}

	public static class MediaHeader {
		/**
		 * HandlerHeader and SampleDescHeader compute their SIZE from this value when their own
		 * classes initialize, and ChunkOffsetHeader's initializer lowers it to 4, so their values
		 * depend on which class loads first.
		 */
		public static int SIZE = 4 + 4 + 4;

		public byte version;
		public byte[] flags; // 3W
		public int creationTime;
		public int modificationTime;
	}

	public static class HandlerHeader {
		public static int SIZE = MediaHeader.SIZE + 4 + 4 + 3 * 4;
		public MediaHeader header;
		public int preDefined;
		public byte[] handlerType; // 4W
		public byte[] reserved; // 3W
	}

	public static class SampleDescHeader {
		public static int SIZE = MediaHeader.SIZE + 4;
		public MediaHeader header;
		public int entryCount;
	}

	public static class ChunkOffsetHeader {
		public static int SIZE;
		public MediaHeader header;
		public int entryCount;

		// Loading this class also resets MediaHeader.SIZE
		static {
			MediaHeader.SIZE = 4;
			SIZE = 4;
		}
	}

	public static class TrackHeader {
		/**
		 * parseFile reads TrackHeader.SIZE + 16 = 60 bytes per chunk: a 16-byte prefix plus the
		 * 44-byte record parsePoi consumes.
		 */
		public static int SIZE = 44;

		public int creationTime;
		public int modificationTime;
		public int trackId;
		public int reserved;
		public int duration;
		public int layer;
		public char matrixA;
		public char matrixB;
		public char matrixC;
		public char matrixD;
		public float translationX;
		public float translationY;
		public float width;
		public float height;
	}

	public static class AudioSampleDesc {
		/**
		 * Adds up to 36 bytes, matching the fields readAUDIOSAMPLEDESC reads in order.
		 */
		public static int SIZE = 4 + 4 + 6 + 2 + 2 + 2 + 4 + 2 + 2 + 2 + 2 + 2 + 2;

		public int size;
		public int type;
		public byte[] reserved; // 6W
		public short dataReferenceIndex;
		public short version;
		public short revision;
		public int vendor;
		public short channelCount;
		public short sampleSize;
		public short compressionId;
		public short packetSize;
		public short sampleRate;
		public short sampleRateFraction;

	}

	// ///READERS

	public static AudioSampleDesc readAUDIOSAMPLEDESC(DataInputStream stream) throws IOException {
		// DataInputStream reads big-endian, as the sample entry stores it; sampleRate is the
		// integer half of a 16.16 fixed-point rate and can come out negative as a short, which is
		// why parseFile masks it.
		AudioSampleDesc s = new AudioSampleDesc();
		s.size = stream.readInt();
		s.type = stream.readInt();
		s.reserved = new byte[6];
		stream.readFully(s.reserved);
		s.dataReferenceIndex = stream.readShort();
		s.version = stream.readShort();
		s.revision = stream.readShort();
		s.vendor = stream.readInt();
		s.channelCount = stream.readShort();
		s.sampleSize = stream.readShort();
		s.compressionId = stream.readShort();
		s.packetSize = stream.readShort();
		s.sampleRate = stream.readShort();
		s.sampleRateFraction = stream.readShort();
		return s;
	}

	/**
	 * Reads the box header at the current file pointer and leaves the pointer just after it;
	 * header length and total box size come back through the one-element arrays. Sizes count from
	 * the box start, so the header is included. The tag is decoded as US-ASCII, with the platform
	 * charset as a fallback.
	 */
	public static String readBoxTag(RandomAccessFile mp4file, long[] retBoxHeaderSize, long[] retBoxSize)
			throws IOException {
		BoxHeader h = readMP4MDHEADER(mp4file);
		retBoxHeaderSize[0] = BoxHeader.SIZE;
		retBoxSize[0] = 0;

		if (h.size == 1) { // Read Extended
			retBoxHeaderSize[0] = LargeBoxHeader.SIZE;
			retBoxSize[0] = mp4file.readLong();
		} else
			retBoxSize[0] = h.size;

		String tag;
		try {
			tag = new String(h.type, Charset.forName("US-ASCII"));
		} catch (Exception e) {
			tag = new String(h.type);
		}

		return tag;

	}

	/**
	 * Loads the next size bytes wholly into memory; a negative size, one beyond the bytes left in
	 * the file, or one above int range throws EOFException instead of allocating.
	 */
	public static ByteArrayInputStream readBytesAsByteArrayInputStream(RandomAccessFile mp4file, long size)
			throws IOException {
		long remaining = mp4file.length() - mp4file.getFilePointer();
		if (size < 0 || size > remaining || size > Integer.MAX_VALUE) {
			throw new EOFException("Box size " + size + " exceeds remaining " + remaining + " bytes");
		}
		byte[] b = new byte[(int) size];
		mp4file.readFully(b);
		ByteArrayInputStream buf = new ByteArrayInputStream(b);
		return buf;
	}

	public static DataInputStream readBytesAsDataInputStream(RandomAccessFile mp4file, long size) throws IOException {
		return new DataInputStream(readBytesAsByteArrayInputStream(mp4file, size));
	}

	/**
	 * parseFile calls this with the pointer at the box start, so the MediaHeader's two ints take
	 * the box size and tag, and version/flags follow. preDefined then sits at byte 12 and
	 * handlerType at byte 16, which is where hdlr stores them.
	 */
	public static HandlerHeader readHDLRHEADER(RandomAccessFile stream) throws IOException {
		HandlerHeader d = new HandlerHeader();
		d.header = readMDHEADER(stream);
		d.preDefined = stream.readInt();
		d.handlerType = new byte[4];
		stream.readFully(d.handlerType);
		d.reserved = new byte[12];
		stream.readFully(d.reserved);
		return d;
	}

	/**
	 * Also read from the box start: the same 12-byte walk puts the entry count at byte 12,
	 * followed by the 32-bit offsets parseFile reads.
	 */
	public static ChunkOffsetHeader readSTCOHEADER(DataInputStream stream) throws IOException {
		ChunkOffsetHeader d = new ChunkOffsetHeader();
		d.header = readMDHEADER(stream);
		d.entryCount = stream.readInt();
		return d;
	}

	/**
	 * Consumes exactly 12 bytes: two ints, one version byte and three flag bytes.
	 */
	public static MediaHeader readMDHEADER(DataInput stream) throws IOException {
		MediaHeader d = new MediaHeader();
		d.creationTime = stream.readInt();
		d.modificationTime = stream.readInt();
		d.version = stream.readByte();
		d.flags = new byte[3];
		stream.readFully(d.flags);
		return d;
	}

	public static BoxHeader readMP4MDHEADER(RandomAccessFile stream) throws IOException {
		BoxHeader d = new BoxHeader();
		d.size = stream.readInt();
		d.type = new byte[4];
		stream.readFully(d.type);
		return d;
	}

	// ////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////////////
	// /// MOV PARSER ////
	// ////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////////////

	public static boolean findBox(String tag, RandomAccessFile mp4file, long currentPos, long endPos, long[] retPos,
			long[] retHeaderSize, long[] retSize) {
		// Scans sibling boxes linearly from currentPos, seeking to each header and comparing tags
		// case-insensitively; the first match's position, header length and size are returned
		// through the arrays.
		long newPos = currentPos;
		long[] headSize = new long[1];
		long[] boxSize = new long[1];

		while (true) {
			try {
				mp4file.seek(newPos);
				String boxTag = readBoxTag(mp4file, headSize, boxSize);

				Log.d(LOG_TAG, "findBox:TAG:" + boxTag);
				if (tag.equalsIgnoreCase(boxTag)) {
					retPos[0] = newPos;
					retHeaderSize[0] = headSize[0];
					retSize[0] = boxSize[0];
					Log.d(LOG_TAG, "Find TAG:" + boxTag + ", Size:" + boxSize[0]);
					return true;
				} else {
					// Adding the size jumps to the next sibling: a box at 32 with size 100 leads
					// to 132. A size of 0 or less would never advance, so it ends the search, as
					// does reaching endPos.
					newPos += (boxSize[0]);
					if (boxSize[0] <= 0 || newPos >= endPos) {
						return false;
					}
				}
			} catch (IOException e) {
				// A read past the end of the file lands here, and the search reports no match.
				e.printStackTrace();
				return false;
			}
		}

	}

	/**
	 * Returns null for an empty path, a missing or empty file, any IOException, or when no GPS
	 * record is found; otherwise it returns the points in chunk order. The file is closed in
	 * finally on every path.
	 */
	public static List<Poi> parseFile(String filePath) {

		List<Poi> resultList = null;

		long[] boxPositions = null;
		long[] boxHeaderSizes = null;
		long[] boxSizes = null;
		List<Integer> chunkOffsets = null;
		int chunksCount = 0;
		long bytesPerFrame = 0;
		RandomAccessFile mp4file = null;
		try {

			if (TextUtils.isEmpty(filePath)) {
				return null;
			}
			File mp4FileObj = new File(filePath);
			long fileSize = mp4FileObj.length();
			if (!mp4FileObj.exists() || fileSize <= 0) {
				return null;
			}
			mp4file = new RandomAccessFile(mp4FileObj, "rw");

			resultList = new ArrayList<Poi>();
			boxPositions = new long[1];
			boxHeaderSizes = new long[1];
			boxSizes = new long[1];
			chunkOffsets = new ArrayList<Integer>();
			if (findBox("moov", mp4file, 0, fileSize, boxPositions, boxHeaderSizes, boxSizes)) {
				// A box's children start right after its header and end at box start + size.
				long currentPosition = boxPositions[0] + boxHeaderSizes[0];
				long lastPosition = boxPositions[0] + boxSizes[0];

				boolean findNext = false;
				// currentPosition moves past each trak before descending into it, and continue in
				// a do-while jumps to the loop condition. A track that fails any check therefore
				// just leads to a search for the next trak.
				do {
					findNext = false;
					if (findBox("trak", mp4file, currentPosition, lastPosition, boxPositions, boxHeaderSizes,
							boxSizes)) {
						findNext = true;
						currentPosition = boxPositions[0] + boxSizes[0];
						if (!findBox("mdia", mp4file, boxPositions[0] + boxHeaderSizes[0],
								boxPositions[0] + boxSizes[0], boxPositions, boxHeaderSizes, boxSizes))
							continue;

						long currentPosition2 = boxPositions[0] + boxHeaderSizes[0];
						long lastPosition2 = boxPositions[0] + boxSizes[0];

						if (!findBox("hdlr", mp4file, currentPosition2, lastPosition2, boxPositions, boxHeaderSizes,
								boxSizes))
							continue;
						// Only tracks whose handler type is the sound handler go on; others are
						// skipped.
						mp4file.seek(boxPositions[0]);
						HandlerHeader hdlrHeader = readHDLRHEADER(mp4file);
						String handlerTag = new String(hdlrHeader.handlerType, Charset.forName("US-ASCII"));
						if (!"soun".equalsIgnoreCase(handlerTag))
							continue;

						if (!findBox("minf", mp4file, currentPosition2, lastPosition2, boxPositions, boxHeaderSizes,
								boxSizes))
							continue;
						if (!findBox("stbl", mp4file, boxPositions[0] + boxHeaderSizes[0],
								boxPositions[0] + boxSizes[0], boxPositions, boxHeaderSizes, boxSizes))
							continue;

						long currentPosition3 = boxPositions[0] + boxHeaderSizes[0];
						long lastPosition3 = boxPositions[0] + boxSizes[0];

						// The sample description is read even when no stsd box was found
						boolean stsdFound = findBox("stsd", mp4file, currentPosition3, lastPosition3, boxPositions,
								boxHeaderSizes, boxSizes);
						// If SampleDescHeader.SIZE is 16, the skip covers the 8-byte box header,
						// version/flags and entry count, leaving the stream at the first sample
						// entry.
						mp4file.seek(boxPositions[0]);
						DataInputStream dataInputStream = readBytesAsDataInputStream(mp4file, boxSizes[0]);
						dataInputStream.skipBytes(SampleDescHeader.SIZE);
						AudioSampleDesc audioSampleDesc = readAUDIOSAMPLEDESC(dataInputStream);
						// The rate is masked to unsigned: 44100 Hz, 2 channels, 16-bit samples
						// give 44100 * 2 * 16 / 8 = 176400.
						bytesPerFrame = (audioSampleDesc.sampleRate & 0xffff) * audioSampleDesc.channelCount
								* audioSampleDesc.sampleSize / 8;

						if (stsdFound) {
							findBox("stco", mp4file, currentPosition3, lastPosition3, boxPositions, boxHeaderSizes,
									boxSizes);
							mp4file.seek(boxPositions[0]);
							DataInputStream stcoStream = readBytesAsDataInputStream(mp4file, boxSizes[0]);
							ChunkOffsetHeader stcoHeader = readSTCOHEADER(stcoStream);
							// chunksCount is replaced for each sound track while chunkOffsets
							// keeps appending; the read loop below stops at whichever is smaller.
							chunksCount = stcoHeader.entryCount;
							for (int i = 0; i < chunksCount; i++) {
								int offset = stcoStream.readInt();
								Log.d(LOG_TAG, "Read STCO:" + offset);
								chunkOffsets.add(offset);
							}
						}
					}
				} while (findNext && currentPosition < lastPosition);

				long mdatDataBeginPos;
				{
					// Chunk offsets are shifted by the frame size rounded up to 32768 bytes
					long alignBytes = bytesPerFrame / 32768;
					if (bytesPerFrame % 32768 != 0)
						alignBytes++;
					mdatDataBeginPos = alignBytes * 32768;
				}

				{ // Read data
					// One Date and one heading holder are shared by all parsePoi calls, so each
					// chunk sees the heading left by the previous one.
					float[] lastValidAngle = { 0 };
					Date date = new Date();
					for (int i = 0; i < chunksCount && i < chunkOffsets.size(); i++) {
						if (i < chunkOffsets.size()) {
							// For example, a chunk offset of 4096 with the 196608 shift seeks to
							// 200704.
							mp4file.seek(chunkOffsets.get(i) + mdatDataBeginPos);
						} else {
							continue;
						}
						// Of the 60 bytes, 8 are skipped, 3 are checked as the marker, 5 more are
						// skipped and parsePoi reads the last 44. A chunk too close to the end of
						// the file throws EOFException, which makes the whole parse return null.
						ByteArrayInputStream baiis = readBytesAsByteArrayInputStream(mp4file, PoiParserMOVx1.TrackHeader.SIZE + 16);
						baiis.skip(8);
						// "GPS" marker
						if (baiis.read() == 71) {
							if (baiis.read() == 80) {
								if (baiis.read() == 83) {
									baiis.skip(5);
									resultList.add(parsePoi(baiis, date, lastValidAngle));
								}
							}
						}
					}

					// If the first point has no fix, it takes location, speed and angle from the
					// earliest point that does, keeping its own time and event flag.
					if (resultList.size() > 0) {

						Poi firstPOI = resultList.get(0);
						if (!firstPOI.active) {
							for (Poi poi : resultList) {
								if (poi.active) {
									firstPOI.locFrom(poi);
									break;
								}
							}
						}
					}
				}

			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (mp4file != null) {
				try {
					mp4file.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// An empty list, including when no moov box was found, is reported as null rather than as
		// an empty list.
		if (resultList.size() > 0) {
			return resultList;
		}

		return null;
	}

}
