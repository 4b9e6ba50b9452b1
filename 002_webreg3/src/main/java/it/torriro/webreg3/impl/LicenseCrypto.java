package it.torriro.webreg3.impl;

import it.torriro.webreg3.WebReg3Exception;
import it.torriro.webreg3.hwid.mac.MacUuidSource;
import it.torriro.webreg3.hwid.linux.LinuxIdSource;
import it.torriro.webreg3.hwid.windows.WindowsIdSource;

import java.io.IOException;
import java.io.OutputStream;
import java.security.DigestOutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Class to perform crypto functions required by the license management protocol.
 */
public class LicenseCrypto {

	public static final int MACHINE_ID_LENGTH = 10;
	public static final int ACTIVATION_CODE_LENGTH = 10;
	public static final int HASH_LENGTH = 10;
	public static final int CHECKSUM_LENGTH = 2;
	public static final int LICENSE_ID_LENGTH = HASH_LENGTH + CHECKSUM_LENGTH;
	public static final int ENCODED_LICENSE_ID_LENGTH = 12;
	
	private final byte[] key;
	private final MachineInfoSource machineInfo;
	
	/**
	 * Constructs a license crypto object for a certain key
	 * @param key	the key
	 */
	@SuppressWarnings({ "unchecked", "serial", "rawtypes" })
	public LicenseCrypto(byte[] key) {
		this.key = key;
		
		Set knownUnixes = new HashSet();
		Collections.addAll(knownUnixes, new String[] {
			"aix", "digitalunix", "freebsd", "hpux", "irix", "linux", "netbsd",
			"openbsd", "qnx", "solaris", "sunos"});
		
		MachineInfoSource msrc = null;
		String os_name = System.getProperty("os.name").toLowerCase(); 
		if (os_name.startsWith("windows")) 
			msrc = new WindowsIdSource();
		else if (os_name.startsWith("mac")) 
			msrc = new MacUuidSource();
		else if (knownUnixes.contains(os_name)) 
			msrc = new LinuxIdSource();
		machineInfo = msrc;
	}
	
	private byte[] digest(byte[] data) 
		throws NoSuchAlgorithmException 
	{
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		md.update(data, 0, data.length - CHECKSUM_LENGTH);
		return md.digest();
	}
	
	/**
	 * Updates the last CHECKSUM_LENGTH bytes of buffer *data* to match its digest.
	 * @param data					the data buffer
	 * @throws WebReg3Exception if an error occurs
	 */
	public void addChecksum(byte[] data) throws WebReg3Exception {
		try {
			byte[] digest = digest(data);
			System.arraycopy(digest, 0, data, data.length - CHECKSUM_LENGTH, CHECKSUM_LENGTH);
		} catch (NoSuchAlgorithmException e) {
			throw new WebReg3Exception("err.crypto", e, e.getMessage());
		}
	}
	
	/**
	 * Verify the checksum of the data buffer.
	 * @param data		the data as described for addChecksum
	 * @return			true if the checksum is verified
	 * @throws WebReg3Exception if an error occurs 
	 */
	public boolean verifyChecksum(byte[] data) throws WebReg3Exception {
		try {
			byte[] digest = digest(data);
			for (int i = 0; i < CHECKSUM_LENGTH; i++)
				if (digest[i] != data[i + data.length - CHECKSUM_LENGTH])
					return false;
			return true;
		} catch (NoSuchAlgorithmException e) {
			throw new WebReg3Exception("err.crypto", e, e.getMessage());
		}
	}

	/**
	 * Crypt or decrypt the given data.
	 * @param encrypt 		true = encrypt, false = decrypt
	 * @param data 			the input data to en/decrypt
	 * @return				the crypt'ed data
	 * @throws GeneralSecurityException 	if an exception occurs
	 */
	public byte[] crypt(boolean encrypt, byte[] data) 
		throws GeneralSecurityException 
	{
		Cipher cipher = Cipher.getInstance("AES/CFB128/NoPadding");
		
		// the last two bytes (the checksum) are repeated to fill the IV
		byte[] iv = new byte[key.length];
		for (int i = 0; i < iv.length; i++) 
			iv[i] = data[data.length - CHECKSUM_LENGTH + (i % CHECKSUM_LENGTH)];

		cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, 
				new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		
		// update on all but the last two bytes
		cipher.update(data, 0, data.length - CHECKSUM_LENGTH);
		byte[] crypted = cipher.doFinal();
		
		// KEEP the last two bytes AS IS, since they are the checksum!
		byte[] result = new byte[crypted.length + 2];
		System.arraycopy(crypted, 0, result, 0, crypted.length);
		System.arraycopy(data, data.length - CHECKSUM_LENGTH, result, data.length - 2, CHECKSUM_LENGTH);
		
		return result;
	}

	/**
	 * Perform an HMAC using the key of this license crypto on the given data.
	 * 
	 * @param suffixData	optional data to put into the HMAC calculation after data (may be null)
	 * @param data			data to HMAC
	 * @return				the HMAC digest, keyed with this object's key
	 * @throws WebReg3Exception if an error occurs
	 */
	public byte[] hmac(byte[] suffixData, byte[] data) throws WebReg3Exception {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key, "HmacSHA1"));
			mac.update(data);
			if (suffixData != null)
				mac.update(suffixData);
			
			byte[] digest = mac.doFinal();
			byte[] squeezedDigest = new byte[HASH_LENGTH];
			System.arraycopy(digest, 0, squeezedDigest, 0, HASH_LENGTH);
			return squeezedDigest;
		} catch (GeneralSecurityException e) {
			throw new WebReg3Exception("err.crypto", e, e.getMessage());
		}
	}

	/**
	 * Calculate the machine ID. 
	 * 
	 * <p>The machine ID is the first HASH_LENGTH bytes of a SHA-1 digest on the machine info.
	 * @param debugOutput 	if not null, output data used to calculate the 
	 * 					machine ID to this stream
	 * @param extraText 	optional text added to the digest (may be null)
	 * @return				the machine ID digest, as a byte array
	 */
	public byte[] computeMachineId(OutputStream debugOutput, String extraText) 
		throws WebReg3Exception
	{
		if (machineInfo == null)
			throw new WebReg3Exception("err.calcMachineId");
			
		try {
			if (debugOutput == null)
				debugOutput = new DiscardOutputStream(this);
			
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			DigestOutputStream digestOut = new DigestOutputStream(debugOutput, digest);

			synchronized (machineInfo) {
				machineInfo.writeInfo(digestOut);
			}
			
			if (extraText != null) {
				try {
					digestOut.write(extraText.getBytes("UTF-8"));
				} catch (IOException e) {}
			}
			
			byte[] fullDigest = digest.digest();
			byte[] res = new byte[HASH_LENGTH];
			System.arraycopy(fullDigest, 0, res, 0, HASH_LENGTH);
			return res;
		} catch (NoSuchAlgorithmException e) {
			throw new WebReg3Exception("err.crypto", e, e.getMessage());
		}
	}
	
}
