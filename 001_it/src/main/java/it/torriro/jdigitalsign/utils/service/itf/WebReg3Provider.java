/*
 * Service that gives out a WebReg3Client and runs crypt on one byte array or on a chain of arrays,
 * with the direction chosen by the encrypt flag. It also parses manifest URLs from a base and a
 * path.
 */
package it.torriro.jdigitalsign.utils.service.itf;

import it.torriro.jdigitalsign.utils.service.Service;
import it.torriro.webreg3.client.WebReg3Client;

import java.security.GeneralSecurityException;

public interface WebReg3Provider extends Service {
	
	WebReg3Client getClient();

	byte[] crypt(boolean encrypt, byte[] data) throws GeneralSecurityException;
	
	byte[] crypt(boolean encrypt, byte[][] chain) throws GeneralSecurityException;
	
	String[] parseManifestUrls(String base, String path);
}
