/*
 * Runs an LDAP search described by an LDAP URL on a worker thread while the progress GUI is shown,
 * and passes each result to a caller-supplied listener. The worker builds a server-only provider
 * URL from the scheme, host and port. It gets a directory context through the shared connector
 * with anonymous authentication, then searches the URL's DN using its filter, scope and attribute
 * list. Cancelling sets the shared flag and closes the context; a lock keeps that close from
 * racing with the assignment of the context. Outcomes are reported to the GUI with the same
 * canceled, failed or finished calls as the stream-based downloaders.
 */
package it.torriro.jdigitalsign.net;

import com.sun.jndi.ldap.LdapURL;

import it.torriro.jdigitalsign.utils.CancelException;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.UnexpectedException;
import it.torriro.jdigitalsign.utils.service.itf.DownloadProgressGui;
import it.torriro.jdigitalsign.utils.service.itf.InternetConnector;

import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class DownloaderLdap extends DownloaderBase {

    private class DownloaderWorker extends DownloaderWorkerBase {

        private final String uri;
        private final LdapSearchListener listener;

        /**
         * Written under lock in run and read under lock in queryCancel.
         */
        private DirContext ctx;

        private final ReentrantLock lock;

        private DownloaderWorker(final String uri, final LdapSearchListener listener) {
            this.uri = uri;
            this.listener = listener;
            lock = new ReentrantLock();
        }

        @Override
        public void run() {
            try {
                gui.initializeProgress("msg.connecting", -1);

                final LdapURL url = new LdapURL(uri);
                final StringBuilder sb = new StringBuilder();
                sb.append(url.getScheme()).append("://").append(url.getHost());
                if (url.getPort() > 0) {
                    sb.append(":").append(url.getPort());
                }
                sb.append("/");
                final String cleanUri = sb.toString();

                try {
                    final Properties props = new Properties();
                    props.setProperty(Context.BATCHSIZE, "0");
                    // Referrals are not followed, and no credentials are sent, so the bind is
                    // anonymous.
                    props.setProperty(Context.REFERRAL, "ignore");
                    props.setProperty(Context.SECURITY_AUTHENTICATION, "none");
                    props.setProperty(Context.PROVIDER_URL, cleanUri);

                    // The lock makes queryCancel see either no context or the fully created one.
                    lock.lock();
                    try {
                        ctx = connector.setupLdapContext(props);
                    } finally {
                        lock.unlock();
                    }
                } catch (final Exception e) {
                    throw new LocalizedException("error.connect", e, e.getLocalizedMessage());
                }

                try {
                    gui.initializeProgress("msg.searching", -1);

                    // Matches every entry when the URL gives no filter.
                    String filter = "(objectClass=*)";
                    if (url.getFilter() != null) {
                        filter = url.getFilter();
                    }
                    final SearchControls controls = new SearchControls();
                    // The default scope is the base object alone; a scope string other than base,
                    // one or sub also leaves it there.
                    controls.setSearchScope(SearchControls.OBJECT_SCOPE);
                    if (url.getScope() != null) {
                        if ("base".equals(url.getScope())) {
                            controls.setSearchScope(SearchControls.OBJECT_SCOPE);
                        } else if ("one".equals(url.getScope())) {
                            controls.setSearchScope(SearchControls.ONELEVEL_SCOPE);
                        } else if ("sub".equals(url.getScope())) {
                            controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
                        }
                    }
                    if (url.getAttributes() != null) {
                        // A comma-separated list such as "cn,mail" becomes the array {"cn",
                        // "mail"}; no attribute list means every attribute is returned.
                        controls.setReturningAttributes(url.getAttributes().split(","));
                    }

                    SearchResult sr;
                    final NamingEnumeration<SearchResult> results = ctx.search(url.getDN(), filter, controls);
                    while (results.hasMoreElements()) {
                        sr = results.next();
                        // The listener can stop the loop early by returning false; an exception it
                        // throws ends the search as an error.searchLdap failure.
                        if (!listener.processResult(sr)) {
                            break;
                        }
                    }
                } catch (final Exception e) {
                    throw new LocalizedException("error.searchLdap", e, e.getLocalizedMessage());
                }

            } catch (final Throwable t) {
                if (t instanceof LocalizedException) {
                    error = (LocalizedException) t;
                } else {
                    error = new LocalizedException("error.connect", t, t.getLocalizedMessage());
                }
            }
            // Cancellation is checked first, so a search failure caused by cancel closing the
            // context is reported as a cancel.
            if (canceled.get()) {
                gui.downloadCanceled();
                error = new CancelException();
            } else if (error != null) {
                gui.downloadFailed(error);
            } else {
                gui.downloadFinished(Mode.autoClose.equals(mode));
            }
        }

        @Override
        public void queryCancel() {

            // The flag is set before waiting for the lock, so run reports a cancel even if the
            // context cannot be closed here.
            canceled.set(true);
            try {
                // If run still holds the lock after 500 ms, for example while it is inside
                // setupLdapContext, the context is not closed here and only the flag takes effect.
                if (!lock.tryLock(500, TimeUnit.MILLISECONDS)) {
                    return;
                }
            } catch (final InterruptedException e) {
                return;
            }
            try {
                // Null when cancel arrives before the context has been created.
                if (ctx != null) {
                    ctx.close();
                }
            } catch (final NamingException e) {
                // can't handle
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Called on the worker thread for each search result; an exception it throws is reported as an
     * error.searchLdap failure.
     */
    public interface LdapSearchListener {

        /**
         * @return true to continue, false to break the loop
         *
         * @throws Exception
         */
        boolean processResult(SearchResult result) throws Exception;
    }

    public DownloaderLdap(final DownloadProgressGui gui, final InternetConnector connector) {
        super(gui, connector);
    }

    public void download(final String uri, final LdapSearchListener listener) throws LocalizedException {
        if (worker != null) {
            throw UnexpectedException.makeUnexpectedException(null);
        }
        super.download(uri, new DownloaderWorker(uri, listener));
    }

}
