/*
 * Creates the database-backed store SPI. Each newSpi call returns a fresh
 * DownloadableTrustedCertStoreSpiDb holding that call's ServiceFactory and provider. The factory
 * keeps no state, so SPI instances never share a connection field.
 */
package it.torriro.jdigitalsign.crypt2.store.impl.db;

import it.torriro.jdigitalsign.crypt2.store.itf.DownloadableTrustedCertStoreProvider;
import it.torriro.jdigitalsign.crypt2.store.itf.DownloadableTrustedCertStoreSpi;
import it.torriro.jdigitalsign.crypt2.store.itf.DownloadableTrustedCertStoreSpiFactory;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;

public class DownloadableTrustedCertStoreSpiDbFactory implements DownloadableTrustedCertStoreSpiFactory {
  
  public DownloadableTrustedCertStoreSpiDbFactory() {
  }

  @Override
  public DownloadableTrustedCertStoreSpi newSpi(ServiceFactory sf, DownloadableTrustedCertStoreProvider provider) {
    return new DownloadableTrustedCertStoreSpiDb(sf, provider);
  }
}
