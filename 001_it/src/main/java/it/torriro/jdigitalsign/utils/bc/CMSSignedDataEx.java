package it.torriro.jdigitalsign.utils.bc;

import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.UnexpectedException;

import java.security.cert.CertificateParsingException;
import java.util.Enumeration;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DLSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;

/**
 * A CMS SignedData which can be changed: signatures and countersignatures are added, the content
 * attached and detached. Sets are kept in their order, so what is added comes last.
 */
public class CMSSignedDataEx {

	/**
	 * Receives the certificates carried by the SignedData.
	 */
	public interface CertificatesListener {
		public void add(CertificateEx cert) throws LocalizedException;
	}

	private SignedData signedData;

	public CMSSignedDataEx(ContentInfo contentInfo) throws CMSException {
		if (!CMSObjectIdentifiers.signedData.equals(contentInfo.getContentType())) {
			throw new CMSException("not a SignedData: " + contentInfo.getContentType());
		}
		this.signedData = SignedData.getInstance(contentInfo.getContent());
	}

	public CMSSignedDataEx(byte[] encoded) throws CMSException {
		this(new CMSSignedData(encoded).toASN1Structure());
	}

	public SignedData getSignedData() {
		return signedData;
	}

	public ContentInfo toASN1Structure() {
		return new ContentInfo(CMSObjectIdentifiers.signedData, signedData);
	}

	public String getSignedContentTypeOID() {
		return signedData.getEncapContentInfo().getContentType().getId();
	}

	/**
	 * @return the signers as they are now, countersignatures included
	 */
	public SignerInformationStore getSignerInfos() {
		try {
			return new CMSSignedData(toASN1Structure()).getSignerInfos();
		} catch (CMSException e) {
			throw UnexpectedException.makeUnexpectedException(e);
		}
	}

	public void attachContent(ASN1OctetString content) {
		setContent(content);
	}

	public void makeDetahced() {
		setContent(null);
	}

	private void setContent(ASN1OctetString content) {
		ContentInfo encap = new ContentInfo(signedData.getEncapContentInfo().getContentType(), content);
		signedData = new SignedData(signedData.getDigestAlgorithms(), encap, signedData.getCertificates(), signedData.getCRLs(), signedData.getSignerInfos());
	}

	/**
	 * Adds a signature.
	 *
	 * @param path null (or empty) for a new top-level signature; otherwise the chain of signatures from
	 * the top-level one down to the parent, which gets newInfo as countersignature
	 * @param digestAlg digest algorithm of a top-level signature, listed in the SignedData if absent
	 * @param cert the signer's certificate, added if absent
	 */
	public void addSignature(List<SignerInfo> path, AlgorithmIdentifier digestAlg, SignerInfo newInfo, Certificate cert) {
		ASN1Set digestAlgorithms = signedData.getDigestAlgorithms();
		ASN1Set signerInfos;
		if (path == null || path.isEmpty()) {
			if (!containsAlgorithm(digestAlgorithms, digestAlg)) {
				digestAlgorithms = append(digestAlgorithms, digestAlg);
			}
			signerInfos = append(signedData.getSignerInfos(), newInfo);
		} else {
			// rebuild each signature of the path, from the parent up to the top-level one
			SignerInfo child = newInfo;
			SignerInfo oldChild = null;
			for (int i = path.size() - 1; i >= 0; i--) {
				SignerInfo parent = path.get(i);
				SignerInfo rebuilt = addCounterSignature(parent, oldChild, child);
				oldChild = parent;
				child = rebuilt;
			}
			signerInfos = replace(signedData.getSignerInfos(), oldChild, child);
		}
		ASN1Set certificates = signedData.getCertificates();
		if (certificates == null || !contains(certificates, cert)) {
			certificates = append(certificates, cert);
		}
		signedData = new SignedData(digestAlgorithms, signedData.getEncapContentInfo(), certificates, signedData.getCRLs(), signerInfos);
	}

	/**
	 * @return parent with child among its countersignatures, in place of oldChild if that is not null
	 */
	private static SignerInfo addCounterSignature(SignerInfo parent, SignerInfo oldChild, SignerInfo child) {
		ASN1EncodableVector attributes = new ASN1EncodableVector();
		boolean done = false;
		ASN1Set unsigned = parent.getUnauthenticatedAttributes();
		for (int i = 0; unsigned != null && i < unsigned.size(); i++) {
			Attribute attribute = Attribute.getInstance(unsigned.getObjectAt(i));
			if (!done && PKCSObjectIdentifiers.pkcs_9_at_counterSignature.equals(attribute.getAttrType())) {
				ASN1Set values = attribute.getAttrValues();
				if (oldChild == null) {
					values = append(values, child);
					done = true;
				} else if (contains(values, oldChild)) {
					values = replace(values, oldChild, child);
					done = true;
				}
				attribute = new Attribute(attribute.getAttrType(), values);
			}
			attributes.add(attribute);
		}
		if (!done) {
			attributes.add(new Attribute(PKCSObjectIdentifiers.pkcs_9_at_counterSignature, new DLSet(child)));
		}
		return new SignerInfo(parent.getSID(), parent.getDigestAlgorithm(), parent.getAuthenticatedAttributes(),
				parent.getDigestEncryptionAlgorithm(), parent.getEncryptedDigest(), new DLSet(attributes));
	}

	private static boolean containsAlgorithm(ASN1Set algorithms, AlgorithmIdentifier algorithm) {
		for (int i = 0; i < algorithms.size(); i++) {
			if (AlgorithmIdentifier.getInstance(algorithms.getObjectAt(i)).getAlgorithm().equals(algorithm.getAlgorithm())) {
				return true;
			}
		}
		return false;
	}

	private static boolean contains(ASN1Set set, ASN1Encodable item) {
		for (int i = 0; i < set.size(); i++) {
			if (set.getObjectAt(i).toASN1Primitive().equals(item.toASN1Primitive())) {
				return true;
			}
		}
		return false;
	}

	private static ASN1Set append(ASN1Set set, ASN1Encodable item) {
		ASN1EncodableVector v = new ASN1EncodableVector();
		for (int i = 0; set != null && i < set.size(); i++) {
			v.add(set.getObjectAt(i));
		}
		v.add(item);
		return new DLSet(v);
	}

	private static ASN1Set replace(ASN1Set set, ASN1Encodable old, ASN1Encodable item) {
		ASN1EncodableVector v = new ASN1EncodableVector();
		for (int i = 0; i < set.size(); i++) {
			boolean match = set.getObjectAt(i).toASN1Primitive().equals(old.toASN1Primitive());
			v.add(match ? item : set.getObjectAt(i));
		}
		return new DLSet(v);
	}

	/**
	 * Passes every X.509 certificate of the SignedData to the listener.
	 */
	public void getCertificatesEx(CertificatesListener listener) throws LocalizedException {
		ASN1Set certificates = signedData.getCertificates();
		if (certificates == null) return;
		Enumeration<?> e = certificates.getObjects();
		while (e.hasMoreElements()) {
			Object obj = e.nextElement();
			if (obj instanceof ASN1TaggedObject) continue; // other certificate formats
			try {
				listener.add(new CertificateEx(Certificate.getInstance(obj)));
			} catch (CertificateParsingException ex) {
				throw new LocalizedException(ex);
			}
		}
	}

	/**
	 * @return the signature timestamp token (unsigned attribute) of a signer, null if none
	 */
	public static ASN1Encodable getSignatureTimestamp(SignerInformation signer) {
		if (signer.getUnsignedAttributes() == null) return null;
		Attribute attribute = signer.getUnsignedAttributes().get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken);
		return attribute == null ? null : attribute.getAttrValues().getObjectAt(0);
	}

}
