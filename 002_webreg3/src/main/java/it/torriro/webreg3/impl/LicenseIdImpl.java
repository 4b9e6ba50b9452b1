package it.torriro.webreg3.impl;

import it.torriro.webreg3.WebReg3Exception;
import it.torriro.webreg3.client.LicenseID;
import it.torriro.webreg3.client.ParsedLicenseID;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * A license ID.
 */
public class LicenseIdImpl implements LicenseID {

	private final byte[] encoded;
	private final String text;
	private final ParsedLicenseID parsed;
	
	/**
	 * Construct a parsed license ID.
	 * @param encoded		the encoded data
	 * @param text			the encrypted and encoded license ID (as User would enter it)
	 * @param parsed		the parsed license ID
	 */
	public LicenseIdImpl(byte[] encoded, String text, ParsedLicenseID parsed) {
		this.encoded = encoded;
		this.text = text;
		this.parsed = parsed;
	}
	
	/**
	 * Return the encoded data.
	 * @return	the encoded data
	 */
	public byte[] getEncoded() {
		return encoded;
	}
	
	/**
	 * @return	the text encoded license ID
	 */
	public String getText() {
		return text;
	}
	
	/**
	 * Return the parsed license ID.
	 * @return the parsed license ID
	 */
	@Override
	public ParsedLicenseID getParsed() {
		return parsed;
	}

	/**
	 * Check product ID.
	 * @param expectedProduct	expected product ID
	 * @throws WebReg3Exception if the product IDs don't match
	 */
	@Override
	public void checkProduct(short expectedProduct) throws WebReg3Exception {
		parsed.checkProduct(expectedProduct);
	}

	/** 
	 * Construct a license ID from the parsed data.
	 * 
	 * @param crypto	license crypto
	 * @param parsed	parsed data
	 * @throws WebReg3Exception if an error occurs
	 */
	public static LicenseIdImpl fromParsed(LicenseCrypto crypto, ParsedLicenseID parsed) 
		throws WebReg3Exception 
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream dOut = new DataOutputStream(out);
		try {
			dOut.writeInt(parsed.getSeq());
			dOut.writeShort(parsed.getProduct());		
			dOut.writeInt(parsed.getFeatures());
			
			// write the checksum placeholder bytes which will be updated later
			dOut.write(new byte[LicenseCrypto.CHECKSUM_LENGTH]);
		} catch (IOException e) {
			/* ignore exceptions since we are in a byte writer */
		}

		byte[] unencodedData = out.toByteArray();

		crypto.addChecksum(unencodedData);
		
		byte[] encrypted;
		try {
			encrypted = crypto.crypt(true, unencodedData);
		} catch (GeneralSecurityException e) {
			throw new WebReg3Exception("err.crypto", e, e.getMessage());
		}
		String encoded = CodeEncoding.encode(encrypted);

		return new LicenseIdImpl(unencodedData, encoded, parsed);
	}

	/**
	 * Construct a licenseID from an AES-encrypted license ID string. 
	 * @param crypto	license crypto
	 * @param licenseIdString		string representation of the license ID
	 * @throws WebReg3Exception if an error occurs
	 */
	public static LicenseIdImpl fromString(LicenseCrypto crypto, String licenseIdString) 
		throws WebReg3Exception 
	{
		byte[] decoded = CodeEncoding.decode(licenseIdString);
		if (decoded == null || decoded.length != LicenseCrypto.ENCODED_LICENSE_ID_LENGTH)
			throw new WebReg3Exception("err.licenseId");

		byte[] decrypted;
		try {
			decrypted = crypto.crypt(false, decoded);
		} catch (GeneralSecurityException e) {
			throw new WebReg3Exception("err.licenseId");
		}
		if (!crypto.verifyChecksum(decrypted))
			throw new WebReg3Exception("err.licenseId");
		
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(decrypted));
			int seq = in.readInt();
			short product = in.readShort();
			int features = in.readInt();
			ParsedLicenseID parsed = new ParsedLicenseID(seq, product, features);
			return new LicenseIdImpl(decrypted, licenseIdString, parsed);
		} catch (IOException e) {
			throw new WebReg3Exception("err.licenseId");
		}
	}
}
