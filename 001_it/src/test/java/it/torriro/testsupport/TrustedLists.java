package it.torriro.testsupport;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import xades4j.algorithms.EnvelopedSignatureTransform;
import xades4j.production.DataObjectReference;
import xades4j.production.SignedDataObjects;
import xades4j.production.XadesBesSigningProfile;
import xades4j.providers.impl.DirectKeyingDataProvider;

/**
 * Signed trusted lists (ETSI TS 119 612) and the known signer of the Italian list, as TslStoreCollection reads them.
 */
public final class TrustedLists {

	private TrustedLists() {
	}

	/**
	 * Writes the known signer of the Italian list as the resource next to TslStoreCollection, read by each new store.
	 *
	 * @return the written file, to be deleted by the caller
	 */
	public static Path installSigner(X509Certificate signer) throws Exception {
		Path file = Paths.get(TrustedLists.class.getProtectionDomain().getCodeSource().getLocation().toURI())
				.resolve("it/torriro/jdigitalsign/crypt2/store/tsl/TSL_IT_signer.cer");
		Files.createDirectories(file.getParent());
		Files.write(file, signer.getEncoded());
		return file;
	}

	/** A trusted list of the CA's service, signed (enveloped XAdES-BES) by the given key and certificate. */
	public static byte[] signedList(X509Certificate ca, PrivateKey key, X509Certificate signer) throws Exception {
		String ns = "http://uri.etsi.org/02231/v2#";
		Document doc = DocumentBuilderFactory.newDefaultNSInstance().newDocumentBuilder().newDocument();
		Element list = (Element) doc.appendChild(doc.createElementNS(ns, "TrustServiceStatusList"));
		list.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns", ns);
		Element scheme = append(list, ns, "SchemeInformation");
		append(scheme, ns, "SchemeTerritory").setTextContent("IT");
		append(append(scheme, ns, "NextUpdate"), ns, "dateTime").setTextContent(Instant.now().plusSeconds(86400).toString());
		Element info = append(append(append(append(append(list, ns, "TrustServiceProviderList"), ns, "TrustServiceProvider"), ns,
				"TSPServices"), ns, "TSPService"), ns, "ServiceInformation");
		append(info, ns, "ServiceTypeIdentifier").setTextContent("http://uri.etsi.org/TrstSvc/Svctype/CA/QC");
		append(append(append(info, ns, "ServiceDigitalIdentity"), ns, "DigitalId"), ns, "X509Certificate")
				.setTextContent(Base64.getEncoder().encodeToString(ca.getEncoded()));
		append(info, ns, "ServiceStatus").setTextContent("http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/granted");
		new XadesBesSigningProfile(new DirectKeyingDataProvider(signer, key)).newSigner().sign(
				new SignedDataObjects(new DataObjectReference("").withTransform(new EnvelopedSignatureTransform())), list);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
		return out.toByteArray();
	}

	private static Element append(Element parent, String ns, String name) {
		return (Element) parent.appendChild(parent.getOwnerDocument().createElementNS(ns, name));
	}
}
