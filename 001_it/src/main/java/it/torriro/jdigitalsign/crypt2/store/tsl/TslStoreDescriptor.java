package it.torriro.jdigitalsign.crypt2.store.tsl;

import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.crypt2.store.itf.TrustedStoreDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * a loaded trusted list: its service certificates and the pointers to the other lists
 */
public class TslStoreDescriptor implements TrustedStoreDescriptor {
	private List<CertificateEx> certificates;
	private final TslStoreAdditionalInfo additionalInfo;

	public TslStoreDescriptor(List<CertificateEx> certificates, TslStoreAdditionalInfo additionalInfo) {
		// the loader reuses its list
		this.certificates = new ArrayList<CertificateEx>(certificates);
		this.additionalInfo = additionalInfo;
	}

	@Override
	public List<CertificateEx> releaseCertificates() {
		List<CertificateEx> list = certificates;
		certificates = null;
		return list;
	}

	/**
	 * @return the list's territory and its pointers to other lists, <code>null</code> when it has none
	 */
	public TslStoreAdditionalInfo getAdditionalInfo() {
		return additionalInfo;
	}
}
