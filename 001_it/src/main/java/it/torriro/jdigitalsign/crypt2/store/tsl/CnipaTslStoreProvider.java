/*
 * Supplies, for one trust list definition, the downloader, the loader and the store settings that
 * a downloadable certificate store needs. The URL, database store name, file path and description
 * all come from the TslPointerDef, with the territory used as the description. The loader verifies
 * the list against the definition's identities through the validator.
 */
package it.torriro.jdigitalsign.crypt2.store.tsl;

import it.torriro.jdigitalsign.crypt2.store.itf.DownloadableTrustedCertStoreProvider;
import it.torriro.jdigitalsign.crypt2.store.itf.TrustedStoreDownloader;
import it.torriro.jdigitalsign.crypt2.store.itf.TrustedStoreLoader;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.itf.DownloadProgressGui;

import java.io.File;

public class CnipaTslStoreProvider implements DownloadableTrustedCertStoreProvider {

	private final TslPointerDef def;
	private final TslValidator validator;

	public CnipaTslStoreProvider(TslPointerDef def, TslValidator validator) {
		this.def = def;
		this.validator = validator;
	}

	@Override
	public TrustedStoreDownloader createDownloader(ServiceFactory sf, DownloadProgressGui gui, String url) {
		// The url argument is used as given, not the definition's location.
		return new CnipaTslStoreDownloader(sf, gui, url);
	}

	@Override
	public TrustedStoreLoader createLoader(ServiceFactory sf) {
		return new CnipaTslStoreLoader(sf, def.getIdentities(), validator);
	}

	@Override
	public String getUrl() {
		return def.getLocation();
	}

	@Override
	public String getDbStoreName() {
		return def.getDbName();
	}

	@Override
	public File buildStoreFilePath() {
		return def.getFilePathBuilder().buildFilePath();
	}

	@Override
	public String getDescription() {
		return def.getTerritory();
	}
}
