/*
 * Tests the TLV bean codec: an Out packet's fields are written as tagged, length-prefixed values,
 * and the bytes are decoded into the In class, whose fields have the same names. Truncated or
 * mis-sized input and List fields must raise TLVException, whether encoding or decoding.
 */
package com.renralix.appstore.commons.codec.bean;

import static org.junit.Assert.*;

import com.mellario.appstore.AppTestSupport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The TLV codec: a packet's fields out as tag-length-value and back into the packet class. */
@RunWith(RobolectricTestRunner.class)
public class CodecUtilsTest {

	@After
	public void tearDown() {
		AppTestSupport.awaitBootEnded();
	}

	@Test
	public void packetGoesOutAsTlvAndComesBackIntoItsClass() throws Exception {
		Out out = new Out();
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		out.writeTo(stream);
		byte[] bytes = stream.toByteArray();
		// Each field is a one-byte tag, a four-byte big-endian length and the value: tag 1 is data
		// {9,8}, tag 2 is id 7 as a four-byte int, and tag 3 is name "ab". The null Long big
		// writes nothing, and fields come out in the order data, id, name rather than in
		// declaration order.
		assertArrayEquals(new byte[] { 1, 0, 0, 0, 2, 9, 8, 2, 0, 0, 0, 4, 0, 0, 0, 7, 3, 0, 0, 0, 2, 'a', 'b' }, bytes);
		In in = (In) CodecUtils.decode(bytes, new BeanCodecSupportTLV(), In.class);
		assertNull(in.big);
		assertArrayEquals(new byte[] { 9, 8 }, in.data);
		assertEquals(7, in.id);
		assertEquals("ab", in.name);
	}

	@Test
	public void badInputAndUnsupportedFieldsThrow() throws Exception {
		byte[] bytes = CodecUtils.encode(new Out(), new BeanCodecSupportTLV());
		// The three inputs are: the valid bytes missing the last byte of "ab"; a tag whose length
		// field is cut off after two bytes; and tag 2 (the int id) declaring and carrying only 3
		// value bytes.
		for (byte[] bad : Arrays.asList(Arrays.copyOf(bytes, bytes.length - 1), new byte[] { 1, 0, 0 },
				new byte[] { 2, 0, 0, 0, 3, 0, 0, 7 })) {
			try {
				CodecUtils.decode(bad, new BeanCodecSupportTLV(), In.class);
				fail("decoded " + Arrays.toString(bad));
			} catch (TLVException expected) {
			}
		}
		try {
			CodecUtils.encode(new BadOut(), new BeanCodecSupportTLV());
			fail("encoded a List field");
		} catch (TLVException expected) {
		}
		try {
			// Empty input still fails, because the unsupported field type is rejected before any
			// bytes are read.
			CodecUtils.decode(new byte[0], new BeanCodecSupportTLV(), BadIn.class);
			fail("decoded into a List field");
		} catch (TLVException expected) {
		}
		try {
			// Through writeTo, the encode failure reaches the caller as an IOException.
			new BadOut().writeTo(new ByteArrayOutputStream());
			fail("wrote a List field");
		} catch (IOException expected) {
		}
		// With a null stream, writeTo must return without throwing, even for a packet that cannot
		// be encoded.
		new BadOut().writeTo(null);
	}

	static class Out extends AbsOutPacket {
		String name = "ab";
		int id = 7;
		byte[] data = { 9, 8 };
		/**
		 * Left null, so it is left out of the encoding and decodes back to null.
		 */
		Long big;
	}

	static class In extends AbsInPacket {
		String name;
		int id;
		byte[] data;
		Long big;
	}

	static class BadOut extends AbsOutPacket {
		List<String> names;
	}

	static class BadIn extends AbsInPacket {
		List<String> names;
	}
}
