/*
 * Merges the Service contract with SignatureWatcher and adds no members.
 */
package it.torriro.jdigitalsign.utils.service.itf;

import it.torriro.jdigitalsign.crypt2.sign.SignatureWatcher;
import it.torriro.jdigitalsign.utils.service.Service;

public interface SignatureWatcherService extends Service, SignatureWatcher {

}
