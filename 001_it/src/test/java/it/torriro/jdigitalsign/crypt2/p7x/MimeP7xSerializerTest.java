package it.torriro.jdigitalsign.crypt2.p7x;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/**
 * The MIME headers of P7x envelopes as the DS and Dike formats write them: a folded Content-Type,
 * quoted and unquoted parameters, the "X-Creator-Tag::" mark of DigitalSign.
 */
class MimeP7xSerializerTest {

	private final byte[] body = "signed envelope\r\n--not a boundary".getBytes(StandardCharsets.UTF_8);

	private P7xObject roundTrip(P7xFormat format) throws Exception {
		P7xObject p7x = new P7xObject(format, "/tmp/my doc.txt", new P7xBuffer("my doc.txt.p7m", body), new ArrayList<P7xTimestamp>());
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		new MimeP7xSerializer().saveStream(os, p7x);
		return new MimeP7xSerializer().loadStream(new ByteArrayInputStream(os.toByteArray()));
	}

	@Test
	void digitalSignAndDikeEnvelopesParseBack() throws Exception {
		P7xObject ds = roundTrip(P7xFormat.DS);
		assertEquals(P7xFormat.DS, ds.getFormat(), "X-Creator-Tag:: DigitalSign 2.0 marks the DS format");
		assertEquals("my doc.txt", ds.getOriginalFile());
		assertEquals("my doc.txt.p7m", ds.getContent().getFileName(), "quoted name= parameter");
		assertArrayEquals(body, ds.getContent().getBuffer());
		assertEquals(0, ds.getTimestamps().size());

		P7xObject dike = roundTrip(P7xFormat.DIKE);
		assertEquals(P7xFormat.DIKE, dike.getFormat());
		assertArrayEquals(body, dike.getContent().getBuffer(), "binary body read raw");
	}

	@Test
	void headerValueAndParameters() throws Exception {
		String mime = "Mime-Version: 1.0\r\nContent-Type: Multipart/Mixed;\r\n\tBoundary=\"Siss\"; name=x\r\n"
				+ "X-Creator-Tag:: DigitalSign 2.0\r\n\r\n--Siss\r\nContent-Type: application/octet-stream\r\n\r\nabc\r\n--Siss--\r\n";
		MimeP7xData data = new MimeP7xData(new ByteArrayInputStream(mime.getBytes(StandardCharsets.US_ASCII)));
		MimeHeader ct = data.getHeader("content-type");
		assertEquals("Multipart/Mixed", ct.getValue());
		assertEquals("Siss", ct.getParam("boundary"));
		assertEquals("x", ct.getParam("NAME"));
		assertNull(ct.getParam("charset"));
		assertEquals(": DigitalSign 2.0", data.getHeader("x-creator-tag").getValue());
		assertEquals(1, data.getPartsCount());
		assertEquals("application/octet-stream", data.getPart(0).getHeader("content-type").getValue());
		assertArrayEquals("abc".getBytes(StandardCharsets.US_ASCII), data.getPart(0).getBody());
	}
}
