/*
 * Strategy that picks one key/certificate pair from the candidates.
 */
package it.torriro.jdigitalsign.crypt2.signers;

import it.torriro.jdigitalsign.utils.LocalizedException;

import java.util.List;

public interface KeySelector {
	public KeyCertificate selectKey(List<KeyCertificate> keys) throws LocalizedException;
}
