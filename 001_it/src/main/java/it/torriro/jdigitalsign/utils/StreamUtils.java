/*
 * Byte stream helpers built on one chunked copy loop. copyStream moves at most length bytes, or
 * everything when length is negative, in buffer-sized reads and reports each step to an optional
 * CopyListener that can stop the copy. The read helpers wrap it or mirror its chunking.
 */
package it.torriro.jdigitalsign.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class StreamUtils {
	
	public static final int BUFFER_SIZE = 256 * 1024;

	public static byte[] readStream(InputStream is, int length) throws IOException {
		if (length < 0) {
			length = is.available();
		}

		byte[] dbytes = new byte[length];

		int len;
		int buflen = BUFFER_SIZE;

		// Reads into the fixed-size array in chunks of at most BUFFER_SIZE; if the stream ends
		// early, the remaining bytes stay zero.
		for (int at = 0; at < dbytes.length; at += len) {

			if (at + buflen > dbytes.length) {
				buflen = dbytes.length - at;
			}

			len = is.read(dbytes, at, buflen);
			if (len < 0) {
				break;
			}
		}

		return dbytes;
	}

	public static byte[] readStreamUndefSize(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		StreamUtils.copyStream(is, baos, false, -1);
		return baos.toByteArray();
	}

	public static void copyStream(InputStream is, OutputStream os,
			boolean closeStreams, int length) throws IOException {
		StreamUtils.copyStream(is, os, closeStreams, length, BUFFER_SIZE, null);
	}

	public static boolean copyStream(InputStream is, OutputStream os,
			boolean closeStreams, int length, int bufferSize, CopyListener listener)
			throws IOException {
		try {

			if (length == 0) {
				return true;
			}

			int buflen = bufferSize;
			int at = 0;
			byte[] dbytes = new byte[bufferSize];

			while (true) {
				if (length > 0) {
					if (at >= length) {
						return true;
					}

					// Caps the last read so no more than length bytes are taken: with length
					// 600000 and a 262144 buffer, the reads ask for 262144, 262144, then 75712.
					if (at + buflen > length) {
						buflen = length - at;
					}
				}

				int len = is.read(dbytes, 0, buflen);
				// afterRead also sees the -1 of end of stream and can abort the copy with a false
				// result; afterCheckEof sees only real byte counts.
				if (listener != null && !listener.afterRead(len)) {
					return false;
				}

				if (len < 0) {
					break;
				}

				if (listener != null) {
					listener.afterCheckEof(len);
				}

				at += len;

				os.write(dbytes, 0, len);
				if (listener != null && !listener.afterWrite(len)) {
					return false;
				}
			}

			return true;
		} finally {
			// Both streams close even on an exception or an early return, and close errors are
			// ignored.
			if (closeStreams) {
				try {
					is.close();
				} catch (IOException exc) {
				}
				try {
					os.close();
				} catch (IOException exc) {
				}
			}
		}
	}

	public static void readStreamDevNull(InputStream is, int length) throws IOException {
		if (length < 0) {
			length = is.available();
		}

		copyStream(is, new NullOutputStream(), true, length);
	}

	public interface CopyListener {
		public boolean afterRead(int len);

		public void afterCheckEof(int len);

		public boolean afterWrite(int len);
	}

}
