/*
 * File-backed SPI for the downloadable trusted store. beginLoad resolves the store file from the
 * provider into currentPath, failing when none is configured. getLastUpdate, needToDownload, load
 * and download all read that field until finishLoad clears it. loaded remembers the last file
 * parsed or downloaded across sessions. download writes to a sibling temporary file, parses it,
 * then swaps it in for the store file.
 */
package it.torriro.jdigitalsign.crypt2.store.impl.file;

import it.torriro.jdigitalsign.crypt2.store.itf.DownloadableTrustedCertStoreProvider;
import it.torriro.jdigitalsign.crypt2.store.itf.DownloadableTrustedCertStoreSpi;
import it.torriro.jdigitalsign.crypt2.store.itf.TrustedStoreDescriptor;
import it.torriro.jdigitalsign.crypt2.store.itf.TrustedStoreDownloader;
import it.torriro.jdigitalsign.crypt2.store.itf.TrustedStoreLoader;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.ServiceName;
import it.torriro.jdigitalsign.utils.service.itf.DownloadProgressGui;
import it.torriro.jdigitalsign.utils.service.itf.GuiProvider;

import java.io.File;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * updatable cnipa certstore
 * supports loading from file, downloading from url (with progress window) and checking for already downloaded
 */
public class DownloadableTrustedCertStoreSpiFile implements DownloadableTrustedCertStoreSpi {
  private static final Logger logger = LoggerFactory.getLogger(DownloadableTrustedCertStoreSpiFile.class);

  private final ServiceFactory sf;
  private final DownloadableTrustedCertStoreProvider provider;
  /**
   * Survives finishLoad and stays null until the first successful load or download.
   */
  private File loaded;
  private File currentPath;

  public DownloadableTrustedCertStoreSpiFile(ServiceFactory sf, DownloadableTrustedCertStoreProvider provider) {
    this.sf = sf;
    this.provider = provider;
  }

  @Override
  public void reportDownloadException(LocalizedException downloadException) {
    GuiProvider gui = (GuiProvider)sf.getService(ServiceName.GuiProvider);
    File storePath = provider.buildStoreFilePath();
    gui.reportException(downloadException, "errordesc.openTrustedCertstore", storePath == null ? "" : storePath.getPath());
  }

  @Override
  public void beginLoad() throws Exception {
    File storePath = provider.buildStoreFilePath();
    if (storePath == null) {
      throw new LocalizedException("error.cnipaNotInitialized");
    }
    this.currentPath = storePath;
  }

  @Override
  public void finishLoad(boolean success) throws Exception {
    this.currentPath = null;
  }

  @Override
  public Date getLastUpdate() throws Exception {
    if (!currentPath.exists()) {
      return null;
    }
    // Uses the file's modification time as the update date; a missing file gives null.
    return new Date(currentPath.lastModified());
  }

  @Override
  public boolean needToDownload(Date lastUpdate, Date lastDownload) throws Exception {
    // Ignores both dates. For example, after loading a.xml the same path gives false, while a path
    // changed to b.xml gives true.
    return !currentPath.equals(loaded);
  }

  @Override
  public TrustedStoreDescriptor load(long now) throws Exception {
    TrustedStoreLoader loader = provider.createLoader(sf);
    loader.load(currentPath, now);
    this.loaded = currentPath;

    return loader.getStore();
  }

  @Override
  public TrustedStoreDescriptor download(long now) throws Exception {
    // Appends "~.tmp" to the full store path, so store.xml becomes store.xml~.tmp in the same
    // directory.
    File temp = new File(currentPath.getPath() + "~.tmp");
    try {
      GuiProvider gui = (GuiProvider) sf.getService(ServiceName.GuiProvider);
      String url = provider.getUrl();
      DownloadProgressGui progress = gui.queryDownloadTrustedDb(currentPath.getPath(), url);

      TrustedStoreLoader loader = provider.createLoader(sf);
      TrustedStoreDownloader downloader = provider.createDownloader(sf, progress, url);
      downloader.download(temp);

      // Parsing the temporary file comes before touching the existing one, so a failed download or
      // parse throws with the old file still in place.
      loader.load(temp, now);

      boolean exists = currentPath.exists();
      boolean deleted = false;
      if (exists) {
        deleted = currentPath.delete();
        if (!deleted) {
          logger.error("Failed to delete old TSL: {}", currentPath);
        }
      }
      // Renames only when the old file was absent or was deleted. If the delete fails, the old
      // file stays and the finally block removes the temp file, yet loaded and the returned store
      // reflect the new data.
      if (!exists || deleted) {
        boolean renamed = temp.renameTo(currentPath);
        if (!renamed) {
          logger.error("Failed to rename {} to {}", temp, currentPath);
        }
      }

      this.loaded = currentPath;

      return loader.getStore();
    }
    finally {
      // Runs on every path; after a successful rename the temp file no longer exists under this
      // name.
      temp.delete();
    }
  }

  @Override
  public String getDescription() {
    return provider.getDescription();
  }
}
