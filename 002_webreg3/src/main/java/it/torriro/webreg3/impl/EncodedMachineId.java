package it.torriro.webreg3.impl;

import it.torriro.webreg3.WebReg3Exception;
import it.torriro.webreg3.client.MachineID;

import java.security.GeneralSecurityException;

/**
 * A machine ID.
 */
public class EncodedMachineId implements MachineID {

	private final byte[] encoded;
	private final String encrypted;
	
	private EncodedMachineId(byte[] encoded, String encrypted) {
		this.encoded = encoded;
		this.encrypted = encrypted;
	}

	@Override
	public byte[] getEncoded() {
		return encoded;
	}

	@Override
	public String getEncrypted() {
		return encrypted;
	}

	/**
	 * Construct a machineID from a byte representation.
	 * 
	 * @param crypto	license crypto
	 * @param bytes		the byte string containing the machine ID
	 * @throws WebReg3Exception if an error occurs
	 */
	public static EncodedMachineId fromBytes(LicenseCrypto crypto, byte[] bytes) 
		throws WebReg3Exception
	{
		if (bytes.length != LicenseCrypto.HASH_LENGTH)
			throw new WebReg3Exception("err.machineId");

		byte[] squeezeBuffer = new byte[LicenseCrypto.ENCODED_LICENSE_ID_LENGTH];
		System.arraycopy(bytes, 0, squeezeBuffer, 0, bytes.length);
		crypto.addChecksum(squeezeBuffer);

		byte[] encrypted;
		try {
			encrypted = crypto.crypt(true, squeezeBuffer);
		} catch (GeneralSecurityException e) {
			throw new WebReg3Exception("err.crypto", e, e.getMessage());
		}
		String encrypted64 = CodeEncoding.encode(encrypted);

		return new EncodedMachineId(squeezeBuffer, encrypted64);
	}

	/**
	 * Construct a machineID from an AES-encrypted and encoded string.
	 *  
	 * @param crypto	license crypto
	 * @param machineIdString		the encrypted encoded string representing the machine ID
	 * @throws WebReg3Exception if an error occurs
	 */
	public static EncodedMachineId fromString(LicenseCrypto crypto, String machineIdString) 
		throws WebReg3Exception 
	{
		byte[] decoded = CodeEncoding.decode(machineIdString);
		if (decoded == null || decoded.length != LicenseCrypto.ENCODED_LICENSE_ID_LENGTH)
			throw new WebReg3Exception("err.machineId");

		byte[] decrypted;
		try {
			decrypted = crypto.crypt(false, decoded);
		} catch (GeneralSecurityException e) {
			throw new WebReg3Exception("err.machineId");
		}
		if (!crypto.verifyChecksum(decrypted))
			throw new WebReg3Exception("err.machineId");
		
		return new EncodedMachineId(decrypted, machineIdString);
	}

}
