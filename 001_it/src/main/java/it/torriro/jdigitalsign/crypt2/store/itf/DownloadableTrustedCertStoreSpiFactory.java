/*
 * Creates a `DownloadableTrustedCertStoreSpi` bound to the given provider, with a
 * `ServiceFactory`.
 */
package it.torriro.jdigitalsign.crypt2.store.itf;

import it.torriro.jdigitalsign.utils.service.ServiceFactory;

public interface DownloadableTrustedCertStoreSpiFactory {
	DownloadableTrustedCertStoreSpi newSpi(ServiceFactory factory, DownloadableTrustedCertStoreProvider provider);
}
