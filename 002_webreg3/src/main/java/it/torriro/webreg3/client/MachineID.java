package it.torriro.webreg3.client;

/**
 * Obtained through WebReg3Client.machineIdFromRaw or calcMachineId.
 */
public interface MachineID {

	// binary representation
	public byte[] getEncoded();

	// encrypted string representation
	public String getEncrypted();

}
