/*
 * Result of loading a trusted store; `releaseCertificates` hands over its certificates.
 */
package it.torriro.jdigitalsign.crypt2.store.itf;

import it.torriro.jdigitalsign.crypt2.store.CertificateEx;

import java.util.List;

public interface TrustedStoreDescriptor {
	List<CertificateEx> releaseCertificates();
}
