/*
 * Store whose contents can be reloaded on demand, with its download state resettable.
 */
package it.torriro.jdigitalsign.crypt2.store.impl;

import it.torriro.jdigitalsign.crypt2.store.itf.StoreEx;
import it.torriro.jdigitalsign.utils.LocalizedException;

public interface DownloadableStore extends StoreEx {
	void resetDownloadedState();
	void checkLoadStore(boolean forceUpdate) throws LocalizedException;
}
