/*
 * Creates the file-backed store SPI. Each newSpi call returns a new
 * DownloadableTrustedCertStoreSpiFile holding that call's ServiceFactory and provider. Each
 * instance therefore has its own loaded and currentPath fields.
 */
package it.torriro.jdigitalsign.crypt2.store.impl.file;

import it.torriro.jdigitalsign.crypt2.store.itf.DownloadableTrustedCertStoreProvider;
import it.torriro.jdigitalsign.crypt2.store.itf.DownloadableTrustedCertStoreSpi;
import it.torriro.jdigitalsign.crypt2.store.itf.DownloadableTrustedCertStoreSpiFactory;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;

public class DownloadableTrustedCertStoreSpiFileFactory implements DownloadableTrustedCertStoreSpiFactory {

  public DownloadableTrustedCertStoreSpiFileFactory() {
  }

  @Override
  public DownloadableTrustedCertStoreSpi newSpi(ServiceFactory sf, DownloadableTrustedCertStoreProvider provider) {
    return new DownloadableTrustedCertStoreSpiFile(sf, provider);
  }
}
