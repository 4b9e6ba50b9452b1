package it.torriro.jdigitalsign.crypt2.store.impl.crlupd;

import it.torriro.jdigitalsign.crypt2.store.CrlEx;
import it.torriro.jdigitalsign.crypt2.store.itf.CrlUpdateHandler;
import it.torriro.jdigitalsign.utils.LocalizedException;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Runs one CRL update at a time: while one runs, other callers wait on the latch instead of
 * starting another.
 */
public class Updater {

	private int refCount = 0;
	private CountDownLatch updating;
	
	public Updater() {
	}
	
	public void addRef() {
		refCount++;
	}
	public int release() {
		return --refCount;
	}
	
	/**
	 * Returns at once when no update is pending; an interrupt also ends the wait.
	 */
	public void waitForUpdate() {
		CountDownLatch updating;
		synchronized(this) {
			updating = this.updating;
		}
		try {
			if (updating != null) {
				updating.await();
			}
		} catch(InterruptedException e) {
		}				
	}
	
	/**
	 * Returns true only for the caller that ran the update; concurrent callers block until it ends
	 * and return false.
	 */
	public boolean doUpdate(CrlUpdateHandler.CrlStoreInstance store, List<CrlEx> toDelete, DownloadWorker downloader) throws LocalizedException {
		CountDownLatch updating;
		synchronized(this) {
			// verifico se sono il primo ad arrivare.
			updating = this.updating;
			if (this.updating == null) {
				this.updating = new CountDownLatch(1);
			}
		}
		if (updating != null) {
			try {
				updating.await();
			} catch(InterruptedException e) {
			}
			// c'era qualcuno prima di me che ha fatto il lavoro, ritorno immediatamente
			return false;
		} else {
			// sono il primo, eseguo il lavoro
			try {
				// Taken before downloading, so CRLs already expired when the update starts are
				// removed.
				Date from = new Date();
				try {
					if (downloader != null) {
						downloader.download();
						toDelete.addAll(downloader.getToDelete());
					}
					for(CrlEx crl: toDelete) {
						store.deleteCrl(crl);
					}
					
					store.removeExpiredCrls(from);
				} catch(RuntimeException e) {
					
				}
			} finally {
				// mi assicuro di rimuovere la flag pending, e di segnalare la fine dell'update.
				synchronized(this) {
					// Counting down in finally releases waiters even if the update throws;
					// clearing the field lets the next call start a fresh update.
					this.updating.countDown();
					this.updating = null;
				}
			}
		}
		return true;
	}
}
