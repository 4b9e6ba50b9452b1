/*
 * Keeps the recipient list of a document's CMS EnvelopedData as an editable model and turns it
 * back into an envelope structure. getInstance first looks for an instance cached in the
 * document's properties. Otherwise it either builds defaults from settings (buildNew) or parses
 * the detached envelope (parse), which resolves each key-transport recipient to a certificate
 * through a store collection, and then caches the result on the document. Callers can prune or
 * replace recipients with deleteUnknownRecipients or applyNewRecipients, then call makeContentInfo
 * to get an EnvelopedData whose encrypted content is left absent. The getters hand out the
 * internal lists themselves.
 */
package it.torriro.jdigitalsign.crypt2.sign.cades;

import it.torriro.jdigitalsign.crypt2.doc.detached.DocumentInfo;
import it.torriro.jdigitalsign.crypt2.doc.detached.prop.PropertyType;
import it.torriro.jdigitalsign.crypt2.store.CertStoreType;
import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.crypt2.store.CrlEx;
import it.torriro.jdigitalsign.crypt2.store.ObjectTypes;
import it.torriro.jdigitalsign.crypt2.store.impl.CertStore;
import it.torriro.jdigitalsign.crypt2.store.impl.CertStoreCollection;
import it.torriro.jdigitalsign.crypt2.store.itf.StoreCollectionEx;
import it.torriro.jdigitalsign.crypt2.store.itf.StoreEx;
import it.torriro.jdigitalsign.crypt2.verify.GlobalContext;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.UnexpectedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.ServiceName;
import it.torriro.jdigitalsign.utils.service.itf.CertStoreManagerBase;
import it.torriro.jdigitalsign.utils.service.itf.Settings;

import java.security.GeneralSecurityException;
import java.security.cert.X509CertSelector;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.cms.EnvelopedData;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.asn1.cms.OriginatorInfo;
import org.bouncycastle.asn1.cms.RecipientIdentifier;
import org.bouncycastle.asn1.cms.RecipientInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.CertificateList;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.KeyTransRecipientId;
import org.bouncycastle.cms.jcajce.JcaX509CertSelectorConverter;

/**
 * A class that parses recipients info from the existing CMS Envelope.
 * 
 * Unintended: KEKIdentifier and all kinds of recipient infos except KeyTrans.
 * 
 *
 */
public class ParsedRecipients implements Cloneable {
	/**
	 * Prefix passed with each key to Settings.getProperty2, as in "encryptionType",
	 * "useEncryptionForModified" and "addOriginatorCerts".
	 */
	private static final String OPTION_PREFIX="generalOptions.";
	
	/**
	 * After parse these are the objects that cmsStore.add returned for the originator-info
	 * certificates; after applyNewRecipients with addOriginatorCerts they are the recipients'
	 * certificates.
	 */
	private ArrayList<CertificateEx> originatorCerts;
	private ArrayList<CrlEx> originatorCrls;
	/**
	 * OID of the content-encryption algorithm, taken either from the parsed envelope or from the
	 * "encryptionType" setting.
	 */
	private ASN1ObjectIdentifier contentEncryptionAlgorithm;
	/**
	 * One entry per RecipientInfo, in envelope order; an entry's cert is null when no matching
	 * certificate was found or the recipient is not key-transport.
	 */
	private ArrayList<ParsedRecipient> parsedRecipients;
	/**
	 * Unprotected attributes of the envelope, null for a default-built instance or an envelope
	 * without them; makeContentInfo passes them through unchanged.
	 */
	private ASN1Set attributes;
	
	
	private ParsedRecipients() {
		//see the static method
	}
	
	/**
	 * Looks through document properties. If document does not have any
	 * property related to recipient info set, then calculates and sets them,
	 * attaching informations parsed from DETACHED_ENVELOPE. If document does
	 * not have envelope as well, initializes PARSED_RECIPIENTS with
	 * default "empty" settings.<br/>
	 * Advice: to check if document was encrypted, check if 
	 * {@link #getParsedRecipients()} list is empty.
	 * 
	 * @param global if not null, its cookies are used while looking up
	 * recipient certificates
	 */
	public static ParsedRecipients getInstance(ServiceFactory sf, DocumentInfo info, GlobalContext global)
			throws LocalizedException {
		ParsedRecipients result=(ParsedRecipients)
				info.getProperty(PropertyType.PARSED_RECIPIENTS);
		// The PARSED_RECIPIENTS property acts as a cache, so later calls for the same document
		// return this same mutable object, including changes made by applyNewRecipients.
		if(result==null) {
			result=new ParsedRecipients();
			ContentInfo detachedEnvelope=(ContentInfo)
					info.getProperty(PropertyType.DETACHED_ENVELOPE);
			if(detachedEnvelope==null) {
				// Without an envelope the result has no recipients and no originator data, and its
				// algorithm comes from settings.
				result.buildNew(sf);
			} else {
				try {
					CertificateEx decryptionCert=(CertificateEx)
							info.getProperty(PropertyType.DECRYPTION_CERT);
					// The decryption certificate, when the document has one, is an extra lookup
					// source, so the local recipient can be matched even if the envelope does not
					// carry its certificate.
					result.parse(sf,detachedEnvelope,decryptionCert,global);
				} catch (CMSException e) {
					throw new LocalizedException("error.failedParseRecipients",e);
				}
			}
			// Reached only when building or parsing succeeded; an exception leaves the property
			// unset, so the next call tries again.
			info.setProperty(PropertyType.PARSED_RECIPIENTS,result);
		}
		return result;
	}
	
	private void buildNew(ServiceFactory sf) {
		Settings settings=(Settings) sf.getService(ServiceName.Settings);
		// The setting must hold a dotted OID string; ASN1ObjectIdentifier rejects a malformed one.
		this.contentEncryptionAlgorithm=new ASN1ObjectIdentifier(
				settings.getProperty2(OPTION_PREFIX,"encryptionType"));
		this.originatorCerts=new ArrayList<CertificateEx>(0);
		this.originatorCrls=new ArrayList<CrlEx>(0);
		this.parsedRecipients=new ArrayList<ParsedRecipient>(0);
		this.attributes=null;
	}
	
	private void parse(ServiceFactory sf,ContentInfo ci,CertificateEx encryptionCert,GlobalContext global)
			throws CMSException,LocalizedException {
		// Supplies cookies for the certificate lookup when the caller passed no context.
		if(global==null) {
			global=new GlobalContext();
		}
		
		EnvelopedData envelope=EnvelopedData.getInstance(ci.getContent());
		contentEncryptionAlgorithm=envelope
				.getEncryptedContentInfo().getContentEncryptionAlgorithm().getAlgorithm();
		// These sizes only set list capacity; the processors below fill the lists.
		originatorCerts=new ArrayList<CertificateEx>(
				(envelope.getOriginatorInfo()==null)||(envelope.getOriginatorInfo().getCertificates()==null)
						?0:envelope.getOriginatorInfo().getCertificates().size());
		originatorCrls=new ArrayList<CrlEx>(
				(envelope.getOriginatorInfo()==null)||(envelope.getOriginatorInfo().getCRLs()==null)
						?0:envelope.getOriginatorInfo().getCRLs().size());
		
		// cmsStore collects the certificates and CRLs carried in the envelope's originator info
		// and is then searched for recipient certificates.
		final StoreEx cmsStore=new CertStore(CertStoreType.TYPE_ATTACHED);
		
		if(envelope.getOriginatorInfo()!=null) {
			processOriginatorObj(envelope.getOriginatorInfo().getCertificates(),
					new OriginatorProcessor() {
						@Override
						public void process(ASN1Primitive obj)
								throws GeneralSecurityException,LocalizedException {
							CertificateEx cert=
									new CertificateEx(Certificate.getInstance(obj));
							// The list keeps the object that the store's add returns.
							originatorCerts.add((CertificateEx)
									cmsStore.add(ObjectTypes.cert,cert));
						}
					});
			
			processOriginatorObj(envelope.getOriginatorInfo().getCRLs(),
					new OriginatorProcessor() {
						@Override
						public void process(ASN1Primitive obj)
								throws GeneralSecurityException,LocalizedException {
							CrlEx crl=new CrlEx(CertificateList.getInstance(obj));
							originatorCrls.add((CrlEx)cmsStore.add(ObjectTypes.crl,crl));
						}
					});
		}
		
		// Holds the decryption certificate, or nothing.
		StoreEx smartcardStore=new CertStore(CertStoreType.TYPE_LOCAL);
		try {
			if(encryptionCert!=null) {
				smartcardStore.add(ObjectTypes.cert,encryptionCert);
			}
		} catch(LocalizedException e) {
			//smartcardStore must just not
			//contain the one cert requested
		}
		
		// Recipient certificates are searched in the envelope's own certificates and the
		// decryption certificate, through a collection built on the CertStoreManager service.
		StoreCollectionEx parseStore=new CertStoreCollection(
				(CertStoreManagerBase) sf.getService(ServiceName.CertStoreManager));
		parseStore.add(cmsStore);
		parseStore.add(smartcardStore);
		
		ASN1Set recipientsSet=envelope.getRecipientInfos();
		parsedRecipients=new ArrayList<ParsedRecipient>(recipientsSet.size());
		
		JcaX509CertSelectorConverter converter=new JcaX509CertSelectorConverter();
		
		// Each RecipientInfo yields exactly one entry, so parsedRecipients keeps the envelope's
		// order; only KeyTrans recipients get a certificate lookup, and the others keep a null
		// cert.
		for(int i=0;i!=recipientsSet.size();i++) {
			RecipientInfo info=RecipientInfo.getInstance(recipientsSet.getObjectAt(i));
			ASN1Encodable recipInfo=info.getInfo();
			ParsedRecipient parsedRecipient=new ParsedRecipient(recipInfo);
			
			if(recipInfo instanceof KeyTransRecipientInfo) {
				KeyTransRecipientId krid=buildKrid((KeyTransRecipientInfo) recipInfo);
				// The selector matches by issuer and serial number or by subject key identifier,
				// whichever the recipient identifier carries.
				X509CertSelector selector=converter.getCertSelector(krid);
				Collection<? extends CertificateEx> recipientCerts=
						parseStore.getCertificatesEx(selector, global.getCookies());
				// With several matches the first certificate returned by the collection is used;
				// with none the cert stays null, and deleteUnknownRecipients would drop the entry.
				if(recipientCerts!=null)
					if(recipientCerts.size()>0)
						parsedRecipient.setCert(recipientCerts.iterator().next());
			}
			
			parsedRecipients.add(parsedRecipient);
		}
		
		attributes=envelope.getUnprotectedAttrs();
	}
	
	/**
	 * Turns one originator-info element into a certificate or CRL and stores it, so
	 * processOriginatorObj can run one loop for both sets.
	 */
	private interface OriginatorProcessor {
		void process(ASN1Primitive obj) throws GeneralSecurityException,LocalizedException;
	}
	
	/**
	 * A null set, such as originator info without CRLs, is a no-op. Elements that are not plain
	 * ASN.1 sequences are skipped, and a GeneralSecurityException from the processor is rethrown
	 * through UnexpectedException.makeUnexpectedException.
	 */
	private static void processOriginatorObj(ASN1Set objects, OriginatorProcessor processor)
			throws LocalizedException {
		if(objects==null) {
			return;
		}
		Enumeration en=objects.getObjects();
		while(en.hasMoreElements()) {
			ASN1Primitive obj=((ASN1Encodable)en.nextElement()).toASN1Primitive();
			if(obj instanceof ASN1Sequence) {
				try {
					processor.process(obj);
				} catch (GeneralSecurityException e) {
					throw UnexpectedException.makeUnexpectedException(e);
				}
			}
		}
	}
	
	/**
	 * Converts the CMS recipient identifier into BouncyCastle's KeyTransRecipientId, which the
	 * converter in parse turns into an X509CertSelector.
	 */
	private static KeyTransRecipientId buildKrid(KeyTransRecipientInfo recipInfo) {
		RecipientIdentifier r=recipInfo.getRecipientIdentifier();
		KeyTransRecipientId rid;
		// In CMS the subject key identifier alternative is the context-tagged choice, while
		// issuer-and-serial is an untagged sequence.
		if(r.isTagged()) {
			//subject key identifier
			ASN1OctetString octs=ASN1OctetString.getInstance(r.getId());
			rid=new KeyTransRecipientId(octs.getOctets());
		} else {
			IssuerAndSerialNumber iAnds=IssuerAndSerialNumber.getInstance(r.getId());
			
			// The certificate is identified by its issuer name plus its serial number as a
			// BigInteger.
			rid=new KeyTransRecipientId(iAnds.getName(),iAnds.getSerialNumber().getValue());
		}
		
		return rid;
	}
	
	/**
	 * Deletes all recipients whose certs were not found.
	 */
	public void deleteUnknownRecipients() {
		// Removes in place through the iterator; recipients that are not key-transport have no
		// cert either, so they are removed too.
		Iterator<ParsedRecipient> it=parsedRecipients.iterator();
		while(it.hasNext()) {
			if(it.next().getCert()==null) {
				it.remove();
			}
		}
	}
	
	public ASN1ObjectIdentifier getContentEncryptionAlgorithm() {
		return contentEncryptionAlgorithm;
	}
	
	public void setContentEncryptionAlgorithm(ASN1ObjectIdentifier contentEncryptionAlgorithm) {
		this.contentEncryptionAlgorithm = contentEncryptionAlgorithm;
	}
	
	public List<CertificateEx> getOriginatorCerts() {
		return originatorCerts;
	}
	
	/**
	 * Returns a new list with one holder per originator certificate, or an empty list when there
	 * are none.
	 */
	public List<X509CertificateHolder> convertToOriginatorCertHolders() {
		List<X509CertificateHolder> holders=
				new ArrayList<X509CertificateHolder>(originatorCerts.size());
		for(CertificateEx cert:originatorCerts) {
			holders.add(new X509CertificateHolder(cert.getCertStructure()));
		}
		return holders;
	}
	
	public List<CrlEx> getOriginatorCrls() {
		return originatorCrls;
	}
	
	/**
	 * Returns a new list with one holder per originator CRL, or an empty list when there are none.
	 */
	public List<X509CRLHolder> convertToOriginatorCrlHolders() {
		List<X509CRLHolder> holders=
				new ArrayList<X509CRLHolder>(originatorCrls.size());
		for(CrlEx crl:originatorCrls) {
			holders.add(new X509CRLHolder(crl.getCrlStructure()));
		}
		return holders;
	}
	
	public List<ParsedRecipient> getParsedRecipients() {
		return parsedRecipients;
	}
	
	public ASN1Set getAttributes() {
		//nb if this will ever be made publicly modifiable, clone it 
		return attributes;
	}
	
	/**
	 * Builds cms diagram for use as a detached_envelope property and
	 * immediate encryption.
	 */
	public ContentInfo makeContentInfo() {
		OriginatorInfo originatorInfo=null;
		// With no certificates and no CRLs the OriginatorInfo is omitted entirely; if only one of
		// the two is empty, that set is passed as null and left out.
		if( (originatorCerts.size()==0) && (originatorCrls.size()==0) ) {
			//nothing
		} else {
			DERSet certs=null,crls=null;
			
			if(originatorCerts.size()!=0) {
				ASN1EncodableVector v=new ASN1EncodableVector();
				for(CertificateEx cert:originatorCerts) {
					v.add(cert.getCertStructure());
				}
				certs=new DERSet(v);
			}
			
			if(originatorCrls.size()!=0) {
				ASN1EncodableVector v=new ASN1EncodableVector();
				for(CrlEx crl:originatorCrls) {
					v.add(crl.getCrlStructure());
				}
				crls=new DERSet(v);
			}
			
			originatorInfo=new OriginatorInfo(certs, crls);
		}
		
		ASN1EncodableVector vrecipients=new ASN1EncodableVector();
		for(ParsedRecipient recipient:parsedRecipients) {
			// Each recipient builds its own RecipientInfo, so the order of parsedRecipients
			// becomes the order in the envelope.
			vrecipients.add(recipient.buildRecipInfo());
		}
		
		// Content type is data, the algorithm identifier carries only the OID, and the encrypted
		// content is left absent.
		EncryptedContentInfo encryptedContentInfo=new EncryptedContentInfo(
				CMSObjectIdentifiers.data,
				new AlgorithmIdentifier(contentEncryptionAlgorithm),
				null);
		
		EnvelopedData envelope=new EnvelopedData(
				originatorInfo, new DERSet(vrecipients), encryptedContentInfo, attributes);
		
		return new ContentInfo(CMSObjectIdentifiers.envelopedData, envelope);
	}
	
	
	
	/**
	 * In accordance to application settings, applies new recipients to whole the collection. 
	 * Existing recipients whose certificates are present in the set of selected
	 * new recipients will remain unchanged, nonexisting recipients will be removed,
	 * and the new recipients will be added. The procedure keeps in mind the case
	 * of several recipient infos per one certificate - in this case just the
	 * first one will remain, the rest will be just removed.
	 */
	public void applyNewRecipients(ServiceFactory sf, Set<CertificateEx> modifiedRecipients) {
		// A flag is on only when its setting is exactly "true"; any other value, including null,
		// means off.
		Settings settings=(Settings) sf.getService(ServiceName.Settings);
		boolean useEncryptionForModified=
				"true".equals(settings.getProperty2(OPTION_PREFIX, "useEncryptionForModified"));
		// When on, even a previously parsed envelope switches to the configured algorithm.
		if(useEncryptionForModified) {
			contentEncryptionAlgorithm=new ASN1ObjectIdentifier(
					settings.getProperty2(OPTION_PREFIX, "encryptionType"));
		}
		boolean addOriginatorCerts=
				"true".equals(settings.getProperty2(OPTION_PREFIX, "addOriginatorCerts"));
		
		//delete nonexisting
		Iterator<ParsedRecipient> it=parsedRecipients.iterator();
		// A recipient is kept only if its cert is in the new set, and that cert is then removed
		// from the set. So a later recipient with the same cert no longer finds it and is dropped.
		// Example: recipients A, B (no cert), A again and C with the new set {A, D}: the first A
		// stays, B, the second A and C are removed, and the caller's set is left as {D}.
		while(it.hasNext()) {
			ParsedRecipient recipient=it.next();
			if((recipient.getCert()!=null) && modifiedRecipients.contains(recipient.getCert())) {
				modifiedRecipients.remove(recipient.getCert());
			} else {
				it.remove();
			}
		}
		
		//add new recipients, those still remaining in the pool
		for(CertificateEx cert:modifiedRecipients) {
			parsedRecipients.add(new ParsedRecipient(cert));
		}
		
		// Replaces the originator certificates with the current recipients' certificates;
		// originator CRLs are left as they were.
		if(addOriginatorCerts) {
			//build all certs
			originatorCerts.clear();
			for(ParsedRecipient recipient:parsedRecipients) {
				if(recipient.getCert()!=null) {
					originatorCerts.add(recipient.getCert());
				}
			}
		}
	}
	
	/**
	 * Copies the lists, not their elements.
	 */
	@Override
	public ParsedRecipients clone() {
		try {
			// super.clone shares the algorithm OID and the attributes set with the original;
			// replacing the three lists below keeps list edits, such as those by
			// applyNewRecipients, on one object from showing in the other.
			ParsedRecipients clone=(ParsedRecipients) super.clone();
			clone.originatorCerts=(ArrayList<CertificateEx>)originatorCerts.clone();
			clone.originatorCrls=(ArrayList<CrlEx>)originatorCrls.clone();
			clone.parsedRecipients=(ArrayList<ParsedRecipient>)parsedRecipients.clone();
			return clone;
		} catch(CloneNotSupportedException e) {
			throw UnexpectedException.makeUnexpectedException(e);
		}
	}
}
