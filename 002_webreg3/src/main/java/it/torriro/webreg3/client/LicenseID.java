/*
 * Exposes a license identifier's parsed fields and checks that it belongs to a given product.
 */
package it.torriro.webreg3.client;

import it.torriro.webreg3.WebReg3Exception;

public interface LicenseID {

	public ParsedLicenseID getParsed();

	public void checkProduct(short productId)
		throws WebReg3Exception;

}
