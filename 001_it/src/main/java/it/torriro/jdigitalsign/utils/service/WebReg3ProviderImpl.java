/*
 * Supplies a registration client and symmetric encryption built on the class's static KEY. The
 * constructor calls JarVerifier on the client class with the certificate that class exposes, then
 * creates the client with KEY. crypt runs AES in CBC mode with PKCS5 padding over one or more byte
 * chunks as a single stream. parseManifestUrls reads a comma-separated manifest attribute through
 * the Defines service, so setServiceFactory must be called before it.
 */
package it.torriro.jdigitalsign.utils.service;

import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.def.JarVerifier;
import it.torriro.jdigitalsign.utils.service.itf.Defines;
import it.torriro.jdigitalsign.utils.service.itf.WebReg3Provider;
import it.torriro.webreg3.client.WebReg3Client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class WebReg3ProviderImpl implements WebReg3Provider {

	private static final byte[] KEY = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	private ServiceFactory sf;
	private final WebReg3Client webreg;

	public WebReg3ProviderImpl() throws LocalizedException {
		JarVerifier.verify(WebReg3Client.class, WebReg3Client.getCertificate(), false);
		webreg = new WebReg3Client(KEY);
	}

	@Override
	public void setServiceFactory(ServiceFactory sf) {
		this.sf = sf;
	}

	@Override
	public WebReg3Client getClient() {
		return webreg;
	}

	@Override
	public byte[] crypt(boolean encrypt, byte[] data) throws GeneralSecurityException {
		return crypt(encrypt, new byte[][] { data });
	}

	@Override
	public byte[] crypt(boolean encrypt, byte[][] data) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The IV has the key's length, one AES block, and is rebuilt the same way on every call,
		// so a decrypt uses the same IV as the matching encrypt.
		byte[] iv = new byte[KEY.length];
		Arrays.fill(iv, (byte) 1);
		cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// Chunks are fed in order, so encrypting {a, b} gives the same bytes as encrypting a
			// and b joined.
			for (byte[] d: data) {
				baos.write(cipher.update(d));
			}
			baos.write(cipher.doFinal());
		} catch (IOException e) {
		}
		return baos.toByteArray();
	}

	@Override
	public String[] parseManifestUrls(String name, String defaultValue) {
		// sf comes from setServiceFactory; if it was never called, this dereference throws
		// NullPointerException.
		Defines defs = (Defines) sf.getService(ServiceName.Defines);
		String value = defs.getManifestAttribute(name);
		if (value == null || "".equals(value)) {
			value = defaultValue;
		}
		// A missing or empty attribute uses defaultValue. Example: " x , y " is trimmed and split
		// into "x" and "y".
		return value.trim().split("\\s*,\\s*");
	}
}
