/*
 * Replaces the algorithm implementation held inside a SignatureAlgorithm with a
 * SignatureAlgorithmSpiWrapper that holds both the old implementation and an interceptor. The
 * field is read and written through reflection helpers from Hacks, so no subclass or factory
 * change is needed.
 */
package it.torriro.jdigitalsign.utils.xades4j;

import it.torriro.jdigitalsign.utils.Hacks;
import it.torriro.jdigitalsign.wrap.XadesSignInterceptor;

import org.apache.xml.security.algorithms.SignatureAlgorithm;
import org.apache.xml.security.algorithms.SignatureAlgorithmSpi;
import org.apache.xml.security.algorithms.SignatureAlgorithmSpiWrapper;

public class Xades4jHacks extends Hacks {
	@SuppressWarnings("unchecked")
	public static void wrapSignatureAlgorithmSpi(
		SignatureAlgorithm algorithm,
		XadesSignInterceptor interceptor
	) throws Exception {
		// Reads the field by its name through Hacks.getField, so the name is checked only at run
		// time.
		SignatureAlgorithmSpi old = (SignatureAlgorithmSpi)Hacks.getField(algorithm, SignatureAlgorithm.class, "signatureAlgorithm");
		// Writes the wrapper into the same field, so later use of this SignatureAlgorithm goes
		// through the wrapper, which keeps the old implementation.
		Hacks.setField(algorithm, SignatureAlgorithm.class, "signatureAlgorithm", new SignatureAlgorithmSpiWrapper(old, interceptor));
	}

}
