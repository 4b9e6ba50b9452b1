/*
 * A single-step hook that lets the user adjust encryption parameters, throwing on failure.
 */
package it.torriro.jdigitalsign.main2.encrypt;

import it.torriro.jdigitalsign.utils.LocalizedException;

public interface EncryptorConfigurator {
	void configure() throws LocalizedException;
}
