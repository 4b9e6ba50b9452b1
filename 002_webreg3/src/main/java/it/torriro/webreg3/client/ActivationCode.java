/*
 * Declares the check an activation code runs against a license and machine identifier.
 */
package it.torriro.webreg3.client;

import it.torriro.webreg3.WebReg3Exception;

public interface ActivationCode {

	public void check(LicenseID licenseId, MachineID machineId)
		throws WebReg3Exception;

}
