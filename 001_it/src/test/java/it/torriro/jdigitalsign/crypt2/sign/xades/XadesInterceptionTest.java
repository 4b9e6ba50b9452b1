package it.torriro.jdigitalsign.crypt2.sign.xades;

import static org.junit.jupiter.api.Assertions.assertTrue;

import it.torriro.jdigitalsign.crypt2.sign.AlgorithmsHolder;
import it.torriro.jdigitalsign.crypt2.signers.CalculatingSignatureHandler;
import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.utils.xades4j.Xades4jHacks;
import it.torriro.testsupport.TestCerts;
import it.torriro.testsupport.TestCerts.KeyCert;

import java.security.Signature;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.security.signature.SignedInfoAccess;
import org.apache.xml.security.signature.XMLSignature;
import org.apache.xml.security.utils.Constants;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import xades4j.algorithms.EnvelopedSignatureTransform;
import xades4j.production.DataObjectDescsProcessorAccess;
import xades4j.production.DataObjectReference;
import xades4j.production.SignedDataObjects;
import xades4j.production.XadesBesSigningProfile;
import xades4j.production.XadesSigningProfile;
import xades4j.providers.impl.DefaultAlgorithmsProviderEx;

/**
 * The hooks SignerXades sets on xades4j: the signing certificate comes from the signature handler,
 * xades4j gets only a placeholder key, and the signature value is computed by the handler's
 * Signature through the intercepted SignatureAlgorithmSpi.
 */
class XadesInterceptionTest {

	@Test
	void handlerComputesTheXmlSignature() throws Exception {
		KeyCert signer = TestCerts.selfSigned("Xavier");
		CertificateEx cert = new CertificateEx(signer.cert.toASN1Structure());
		Signature signature = Signature.getInstance("SHA256withRSA", "BC");
		signature.initSign(signer.keys.getPrivate());
		CalculatingSignatureHandler handler = new CalculatingSignatureHandler() {
			public void select(AlgorithmsHolder alg) {
			}
			public void finish() {
			}
			public CertificateEx getCertificate() {
				return cert;
			}
			public Signature getSignature() {
				return signature;
			}
		};

		XadesSigningProfile profile = new XadesBesSigningProfile(new XadesKeyingDataProvider(handler))
				.withAlgorithmsProviderEx(DefaultAlgorithmsProviderEx.class);
		// as SignerXades.beforeSignature
		DataObjectDescsProcessorAccess.bindToProfile(profile, xmlSignature -> {
			try {
				Xades4jHacks.wrapSignatureAlgorithmSpi(SignedInfoAccess.getAlgorithm(xmlSignature), new XadesSignInterceptorCalculating(handler));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Document doc = dbf.newDocumentBuilder().newDocument();
		doc.appendChild(doc.createElement("invoice")).setTextContent("100 EUR");
		profile.newSigner().sign(new SignedDataObjects(new DataObjectReference("").withTransform(new EnvelopedSignatureTransform())), doc.getDocumentElement());

		Element sigElement = (Element) doc.getElementsByTagNameNS(Constants.SignatureSpecNS, "Signature").item(0);
		assertTrue(new XMLSignature(sigElement, "").checkSignatureValue(cert));
	}
}
