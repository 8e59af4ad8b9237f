/*
 * write and read are inverses, so both ends of a stream use this class. read reports a failure as
 * null and keeps the reason per thread, clearing it after each successful read, so getError speaks
 * only for the last read made on the calling thread.
 */
package com.zenvania.utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * One message a call over a stream: its length in four bytes, big-endian, then its UTF-8 text.
 */
public class Channel {

	private static final ThreadLocal<String> s_error = new ThreadLocal<String>();

	public static void write(OutputStream os, String msg) throws IOException {
		byte[] data = msg.getBytes(StandardCharsets.UTF_8);
		DataOutputStream dos = new DataOutputStream(os);
		// E.g. "héllo" is 6 bytes in UTF-8, so the length 00 00 00 06 comes before them.
		dos.writeInt(data.length);
		dos.write(data);
		dos.flush();
	}

	/**
	 * @return the next message, or null at the end of the stream or on an error, which getError
	 *         then tells on this thread
	 */
	public static String read(InputStream is) {
		try {
			DataInputStream dis = new DataInputStream(is);
			int len = dis.readInt();
			// A negative length becomes an IOException instead of failing in the array allocation.
			if (len < 0) {
				throw new IOException("bad length " + len);
			}
			byte[] data = new byte[len];
			dis.readFully(data);
			s_error.remove();
			return new String(data, StandardCharsets.UTF_8);
		} catch (EOFException e) {
			// A stream that ends before a full length or a full body is reported as "EOF".
			s_error.set("EOF");
		} catch (IOException e) {
			s_error.set(e.toString());
		}
		return null;
	}

	public static String getError() {
		return s_error.get();
	}
}
