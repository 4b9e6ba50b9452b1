/*
 * Builds machine, license and activation objects that all share one LicenseCrypto engine made from
 * the constructor's bytes. calcMachineId turns a machine-info string into raw bytes through that
 * engine, then wraps them exactly as machineIdFromRaw does.
 */
package it.torriro.webreg3.client;

import it.torriro.webreg3.WebReg3Exception;
import it.torriro.webreg3.impl.ActivationCodeImpl;
import it.torriro.webreg3.impl.EncodedMachineId;
import it.torriro.webreg3.impl.LicenseCrypto;
import it.torriro.webreg3.impl.LicenseIdImpl;

import java.net.URL;

public class WebReg3Client {

	public static final int MACHINE_ID_LENGTH = 10;

	private final LicenseCrypto engine;

	public WebReg3Client(byte[] encX) {
		this.engine = new LicenseCrypto(encX);
	}

	public MachineID machineIdFromRaw(byte[]raw)
		throws WebReg3Exception {
		return EncodedMachineId.fromBytes(engine, raw);
	}

	public MachineID calcMachineId(String infos)
		throws WebReg3Exception {
		// Passes null as the first argument; the resulting bytes get the same wrapping as raw
		// bytes a caller supplies.
		final byte[] enb = engine.computeMachineId(null, infos);
		return machineIdFromRaw(enb);
	}

	public LicenseID licenseIdFromEncrypted(String license)
		throws WebReg3Exception {
		return LicenseIdImpl.fromString(engine, license);
	}

	public ActivationCode activationCodeFromEncoded(String code)
		throws WebReg3Exception {
		return ActivationCodeImpl.fromString(engine, code);
	}

	///////////////////////////////////////

	public static URL getCertificate() {
		// Looks up 1.dat relative to this class's package; getResource returns null when the
		// resource is absent.
		return WebReg3Client.class.getResource("1.dat");
	}

}
