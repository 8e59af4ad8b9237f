/*
 * Checks Channel's framing: each message is a four-byte big-endian length followed by its UTF-8
 * bytes, and read gives null once the stream ends or a frame is cut short.
 */
package com.zenvania.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {

	@Test
	public void eachMessageIsFramedByItsLength() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Channel.write(out, "1®a");
		Channel.write(out, "");
		byte[] data = out.toByteArray();
		// "®" is two bytes in UTF-8
		assertArrayEquals(new byte[] { 0, 0, 0, 4, '1', (byte) 0xc2, (byte) 0xae, 'a', 0, 0, 0, 0 }, data);
		ByteArrayInputStream in = new ByteArrayInputStream(data);
		assertEquals("1®a", Channel.read(in));
		assertEquals("", Channel.read(in));
		// After the last frame, read returns null and getError reports EOF.
		assertNull(Channel.read(in));
		assertEquals("EOF", Channel.getError());
		// a frame cut short is no message either
		assertNull(Channel.read(new ByteArrayInputStream(Arrays.copyOf(data, 6))));
	}
}
