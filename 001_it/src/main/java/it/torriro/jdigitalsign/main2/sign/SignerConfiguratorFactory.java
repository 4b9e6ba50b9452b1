/*
 * Maps a signature type code to the Swing dialog that gathers options for that kind of signature.
 * Each dialog is built with the given owner window and service factory. An unknown code returns
 * null, so callers must check the result.
 */
package it.torriro.jdigitalsign.main2.sign;

import it.torriro.jdigitalsign.crypt2.sign.SignatureType;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;

import java.awt.Window;

public abstract class SignerConfiguratorFactory {
	public static SignerConfigurator createConfigurator(int signerType, Window owner, ServiceFactory sf) {
		if (signerType == SignatureType.CADES) {
			return new CadesConfigDialog(owner, sf);
		} else if (signerType == SignatureType.PADES) {
			return new PadesConfigDialog(owner, sf);
		} else if (signerType == SignatureType.BIOSIGN) {
			return new BiosignConfigDialog(owner, sf);
		} else if (signerType == SignatureType.XADES) {
			return new XadesConfigDialog(owner, sf);
		} else {
			return null;
		}
	}
}
