package it.torriro.biosign.iso;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class Iso19794FullSignatureEncoderTest {

	@Test
	void encodesChannelsInMaskOrderWithSignedOffsetAndConstantChannel() throws Exception {
		SignatureChannelCollection channels = new SignatureChannelCollection(2);
		SignatureChannelData t = new SignatureChannelData(ChannelType.T, null, 0, 65535, 2);
		t.setPoint(0, 0);
		t.setPoint(1, 10);
		SignatureChannelData x = new SignatureChannelData(ChannelType.X, null, null, null, 2);
		x.setPoint(0, -1);
		x.setPoint(1, 1);
		SignatureChannelData y = new SignatureChannelData(ChannelType.Y, 1f);
		// added out of order: the encoder writes them in the inclusion field's order, X first
		channels.add(t);
		channels.add(x);
		channels.add(y);

		byte[] encoded = Iso19794FullSignatureEncoder.encodeSignature(channels);

		assertArrayEquals(new byte[] {
				0x01, 0x01, 0x00, 0x0e,                 // CBEFF header and length
				'S', 'M', 'D', 0, ' ', '0', '0', 0,     // format and version
				(byte) 0xc1, 0x00,                      // channels X | Y | T
				(byte) 0x00,                            // X: no description
				(byte) 0x84,                            // Y: scaling value, constant
				(byte) 0x80, 0x00,                      // 1.0 = 2^(16-16)
				(byte) 0x60,                            // T: min and max follow
				0x00, 0x00, (byte) 0xff, (byte) 0xff,
				0,                                      // end of the header
				0, 0, 0, 2,                             // body: zero byte, 2 sample points
				0x7f, (byte) 0xff, 0x00, 0x00,          // point 0: X=-1 shifted, T=0
				(byte) 0x80, 0x01, 0x00, 0x0a,          // point 1: X=1 shifted, T=10
		}, encoded);
	}
}
