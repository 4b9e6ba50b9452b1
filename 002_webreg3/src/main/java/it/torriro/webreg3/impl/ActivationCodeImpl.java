package it.torriro.webreg3.impl;

import it.torriro.webreg3.WebReg3Exception;
import it.torriro.webreg3.client.ActivationCode;
import it.torriro.webreg3.client.LicenseID;
import it.torriro.webreg3.client.MachineID;

import java.util.Arrays;

/**
 * Activation code for a license, matching the given customer ID and machine ID.
 */
public class ActivationCodeImpl implements ActivationCode {

	private final LicenseCrypto crypto;
	private final byte[] code;

	/**
	 * Construct an activation code.
	 * 
	 * @param crypto	license crypto
	 * @param code		the code bytes
	 */
	public ActivationCodeImpl(LicenseCrypto crypto, byte[] code) {
		this.crypto = crypto;
		this.code = code;
	}
	
	/**
	 * Return the code bytes.
	 * @return the code bytes
	 */
	public byte[] getCode() {
		return code;
	}

	@Override
	public void check(LicenseID licenseId, MachineID machineId) throws WebReg3Exception {
		ActivationCodeImpl generatedCode = generate(crypto, (LicenseIdImpl)licenseId, (EncodedMachineId)machineId);
		if (!Arrays.equals(code, generatedCode.code))
			throw new WebReg3Exception("err.activationCode");
	}
	
	/**
	 * Decode an activation code from a string.
	 * @param crypto	license crypto
	 * @param acString		the string
	 * @return the decoded activation code
	 * @throws WebReg3Exception on error
	 */
	public static ActivationCodeImpl fromString(LicenseCrypto crypto, String acString) 
		throws WebReg3Exception 
	{
		byte[] code = CodeEncoding.decode(acString);
		if (code == null || code.length != LicenseCrypto.ACTIVATION_CODE_LENGTH)
			throw new WebReg3Exception("err.activationCode");
		
		return new ActivationCodeImpl(crypto, code);
	}

	/**
	 * Generate an activation code for a customer ID and machine ID.
	 * 
	 * @param crypto		the crypto to use
	 * @param customerId	the customer ID
	 * @param machineId		the machine ID
	 * @return	the generated activation code
	 */
	public static ActivationCodeImpl generate(LicenseCrypto crypto, LicenseIdImpl customerId, EncodedMachineId machineId) 
		throws WebReg3Exception
	{
		byte[] acDigest = crypto.hmac(customerId.getEncoded(), machineId.getEncoded());
		
		return new ActivationCodeImpl(crypto, acDigest);
	}
}
