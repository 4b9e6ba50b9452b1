package it.torriro.webreg3.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import it.torriro.webreg3.WebReg3Exception;
import it.torriro.webreg3.impl.LicenseCrypto;
import it.torriro.webreg3.impl.LicenseIdImpl;

import org.junit.jupiter.api.Test;

/**
 * The licence id check as the activation runs it ({@code licenseIdFromEncrypted}), under the
 * zeroed key that WebReg3ProviderImpl holds in this copy.
 */
class WebReg3ClientTest {

	private static final byte[] ZEROED_KEY = new byte[16];

	private final WebReg3Client client = new WebReg3Client(ZEROED_KEY);

	@Test
	void refusesMalformedLicenseIds() throws Exception {
		String typed = LicenseIdImpl.fromParsed(new LicenseCrypto(ZEROED_KEY), new ParsedLicenseID(7, (short) 3, 0)).getText();
		char flipped = typed.charAt(4) == 'A' ? 'B' : 'A';
		for (String id : new String[] { "", "ABCDE-FGHIJ-KLMNO-PQRST", typed.substring(1), typed + "AAAA",
				typed.substring(0, 4) + flipped + typed.substring(5) }) {
			WebReg3Exception e = assertThrows(WebReg3Exception.class, () -> client.licenseIdFromEncrypted(id), id);
			assertEquals("err.licenseId", e.getErrid());
			assertEquals("The licence ID is not valid", e.getMessage());
		}
	}

	@Test
	void readsBackAnIdWrittenUnderTheSameKey() throws Exception {
		String typed = LicenseIdImpl.fromParsed(new LicenseCrypto(ZEROED_KEY), new ParsedLicenseID(7, (short) 3, 0x55)).getText();

		LicenseID read = client.licenseIdFromEncrypted(typed.toLowerCase());

		assertEquals(20, typed.length());
		assertEquals(7, read.getParsed().getSeq());
		assertEquals(0x55, read.getParsed().getFeatures());
		read.checkProduct((short) 3);
		assertEquals("err.product", assertThrows(WebReg3Exception.class, () -> read.checkProduct((short) 4)).getErrid());
	}
}
