/*
 * Backs a downloadable trusted certificate store with a database. beginLoad wraps a connection
 * from the DbConnectionFactory service in a TransactedConnection and keeps it in conn.
 * getLastUpdate, load and download all use that conn until finishLoad ends the session, so every
 * call must fall between the two. load rebuilds the store from bytes that StoreDbUtils reads from
 * the tables. download fetches fresh bytes from the provider URL, parses them and writes them
 * back.
 */
package it.torriro.jdigitalsign.crypt2.store.impl.db;

import it.torriro.jdigitalsign.crypt2.store.itf.DownloadableTrustedCertStoreProvider;
import it.torriro.jdigitalsign.crypt2.store.itf.DownloadableTrustedCertStoreSpi;
import it.torriro.jdigitalsign.crypt2.store.itf.TrustedStoreDescriptor;
import it.torriro.jdigitalsign.crypt2.store.itf.TrustedStoreDownloader;
import it.torriro.jdigitalsign.crypt2.store.itf.TrustedStoreLoader;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.db.TransactedConnection;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.ServiceName;
import it.torriro.jdigitalsign.utils.service.itf.DbConnectionFactory;
import it.torriro.jdigitalsign.utils.service.itf.DownloadProgressGui;
import it.torriro.jdigitalsign.utils.service.itf.GuiProvider;

import java.io.ByteArrayOutputStream;
import java.sql.Timestamp;
import java.util.Date;

public class DownloadableTrustedCertStoreSpiDb implements DownloadableTrustedCertStoreSpi {
  private final ServiceFactory sf;
  private final DownloadableTrustedCertStoreProvider provider;
  /**
   * Null outside a beginLoad/finishLoad pair; any method reading it before beginLoad or after
   * finishLoad gets a null connection.
   */
  private TransactedConnection conn;

  public DownloadableTrustedCertStoreSpiDb(ServiceFactory sf, DownloadableTrustedCertStoreProvider provider) {
    this.sf = sf;
    this.provider = provider;
  }

  @Override
  public void reportDownloadException(LocalizedException downloadException) {
    GuiProvider gui = (GuiProvider)sf.getService(ServiceName.GuiProvider);
    gui.reportException(downloadException, "errordesc.openTrustedCertstore0");
  }

  @Override
  public void beginLoad() throws Exception {
    DbConnectionFactory factory = (DbConnectionFactory)sf.getService(ServiceName.DbConnectionFactory);
    conn = new TransactedConnection(factory.getConnection());
  }

  @Override
  public void finishLoad(boolean success) throws Exception {
    // Commit is requested only on success; on failure finalizeSession runs without it, and conn is
    // cleared either way.
    if(success) {
      conn.setCommit(true);
    }

    conn.finalizeSession();
    conn = null;
  }

  @Override
  public Date getLastUpdate() throws Exception {
    Timestamp lastUpdate = StoreDbUtils.getStoreProperties(conn, provider.getDbStoreName());
    return lastUpdate == null ? null : new Date(lastUpdate.getTime());
  }
  
  @Override
  public boolean needToDownload(Date lastUpdate, Date lastDownload) throws Exception {
    // Dates are compared by value. For example, no stored timestamp means download; a stored
    // timestamp with a null lastDownload also means download, since equals(null) is false.
    return lastUpdate == null || !lastUpdate.equals(lastDownload);
  }

  @Override
  public TrustedStoreDescriptor load(long now) throws Exception {
    TrustedStoreLoader loader = provider.createLoader(sf);
    loader.load(StoreDbUtils.loadStore(conn, provider.getDbStoreName()), now);
    return loader.getStore();
  }

  @Override
  public TrustedStoreDescriptor download(long now) throws Exception {
    GuiProvider gui = (GuiProvider)sf.getService(ServiceName.GuiProvider);
    String url = provider.getUrl();
    // Passes null where the file variant passes the local store path, as there is no file here.
    DownloadProgressGui progress = gui.queryDownloadTrustedDb(null, url);
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    TrustedStoreLoader loader = provider.createLoader(sf);
    TrustedStoreDownloader downloader = provider.createDownloader(sf, progress, url);
    downloader.download(baos);
    baos.flush();
    byte[] storeData = baos.toByteArray();
    // Parsing comes before saveStore, so data the loader rejects throws before the stored rows are
    // deleted and rewritten.
    loader.load(storeData, now);
    StoreDbUtils.saveStore(conn, provider.getDbStoreName(), storeData);
    return loader.getStore();
  }

  @Override
  public String getDescription() {
    return provider.getDescription();
  }
}
