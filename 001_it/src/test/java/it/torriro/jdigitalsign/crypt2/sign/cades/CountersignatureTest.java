package it.torriro.jdigitalsign.crypt2.sign.cades;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.torriro.jdigitalsign.crypt2.doc.detached.ContentDataChunks;
import it.torriro.jdigitalsign.crypt2.doc.detached.ContentDigestCalculatorProvider;
import it.torriro.jdigitalsign.crypt2.doc.detached.ContentDigestsHolder;
import it.torriro.jdigitalsign.crypt2.sign.AlgorithmsHolder;
import it.torriro.jdigitalsign.crypt2.sign.SignerId;
import it.torriro.jdigitalsign.utils.bc.CMSSignedDataEx;
import it.torriro.testsupport.TestCerts;
import it.torriro.testsupport.TestCerts.KeyCert;

import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.BEROctetString;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.cms.CMSAttributeTableGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.DefaultCMSSignatureEncryptionAlgorithmFinder;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.SignerInfoGeneratorBuilder;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.jupiter.api.Test;

/**
 * Signing and countersigning a CMS block as SignerCades does: top-level signatures appended,
 * countersignatures put under the signer a SignaturePath of signer ids points to.
 */
class CountersignatureTest {

	private static final byte[] CONTENT = "contract text".getBytes(StandardCharsets.UTF_8);
	private final AlgorithmsHolder algorithms = new AlgorithmsHolder(PKCSObjectIdentifiers.sha256WithRSAEncryption, false);

	/** The SignerInfo as SignerCades.calculateSignatureWithCalculatingHandler builds it. */
	private SignerInfo sign(ContentDigestsHolder digest, ASN1ObjectIdentifier contentType, KeyCert signer) throws Exception {
		Signature signature = Signature.getInstance("SHA256withRSA", "BC");
		signature.initSign(signer.keys.getPrivate());
		return new SignerInfoGeneratorBuilder(new ContentDigestCalculatorProvider(digest, false), new DefaultCMSSignatureEncryptionAlgorithmFinder())
				.build(new SignatureContentSigner(algorithms, signature), signer.cert)
				.generate(contentType);
	}

	/**
	 * SignerCades.calculateSignatureOneTime: the digest of the signed attributes (with no signing time,
	 * so that both passes agree) is signed apart, as a PKCS#11 token does with CKM_RSA_PKCS.
	 */
	private SignerInfo signOneTime(ContentDigestsHolder digest, ASN1ObjectIdentifier contentType, KeyCert signer) throws Exception {
		CMSAttributeTableGenerator noSigningTime = new DefaultSignedAttributeTableGenerator() {
			@Override
			protected Hashtable createStandardAttributeTable(Map parameters) {
				Hashtable attributes = super.createStandardAttributeTable(parameters);
				attributes.remove(CMSAttributes.signingTime);
				return attributes;
			}
		};
		SignerInfoGeneratorBuilder builder = new SignerInfoGeneratorBuilder(new ContentDigestCalculatorProvider(digest, false),
				new DefaultCMSSignatureEncryptionAlgorithmFinder()).setSignedAttributeGenerator(noSigningTime);
		FetchDigestContentSigner fetch = new FetchDigestContentSigner(algorithms);
		builder.build(fetch, signer.cert).generate(contentType);
		Signature rsa = Signature.getInstance("NONEwithRSA", "BC");
		rsa.initSign(signer.keys.getPrivate());
		rsa.update(new DigestInfo(algorithms.getSignatureHashAlgor(), fetch.fetchDigest().digest()).getEncoded());
		return builder.build(new SignatureReadyContentSigner(algorithms.getSignatureAlgor(), rsa.sign()), signer.cert).generate(contentType);
	}

	/** SignerCades.addCounterSignature: the parent's signature value is what gets signed. */
	private void countersign(CMSSignedDataEx cms, SignaturePath path, KeyCert signer, boolean oneTime) throws Exception {
		SignerInformation parent = path.findSignature();
		ContentDigestsHolder digest = new ContentDigestsHolder(new ContentDataChunks(parent.getSignature()));
		SignerInfo info = oneTime ? signOneTime(digest, null, signer) : sign(digest, null, signer);
		cms.addSignature(path.resolvePath(), algorithms.getSignatureHashAlgorFixed(), info, signer.cert.toASN1Structure());
		path.clearCache();
	}

	@Test
	void countersignatureLandsUnderTheChosenSignerWhoseIdStaysTheSame() throws Exception {
		KeyCert alice = TestCerts.selfSigned("Alice"), bob = TestCerts.selfSigned("Bob"), carol = TestCerts.selfSigned("Carol");
		CMSSignedData empty = new CMSSignedDataGenerator().generate(new CMSProcessableByteArray(CONTENT), false);
		CMSSignedDataEx cms = new CMSSignedDataEx(empty.getEncoded());
		ContentDigestsHolder contentDigest = new ContentDigestsHolder(new ContentDataChunks(CONTENT));
		for (KeyCert signer : new KeyCert[] { alice, bob }) {
			SignerInfo info = sign(contentDigest, CMSObjectIdentifiers.data, signer);
			cms.addSignature(null, algorithms.getSignatureHashAlgorFixed(), info, signer.cert.toASN1Structure());
		}
		List<SignerInformation> signers = new ArrayList<>(cms.getSignerInfos().getSigners());
		String bobId = SignerId.calcSignerId(signers.get(1));

		// countersign Bob with a one-time handler (the path MainForm.countersignCades builds from the verify result's signid)
		SignaturePath path = new SignaturePath(cms);
		path.addHead(bobId);
		countersign(cms, path, carol, true);
		SignerInformation bobNow = path.findSignature();
		assertNotNull(bobNow, "Bob's id must not change when a countersignature is added");
		assertEquals(bobId, SignerId.calcSignerId(bobNow));
		SignerInformation carolInfo = bobNow.getCounterSignatures().getSigners().iterator().next();
		// and Alice back under Carol's countersignature, two levels down
		SignaturePath deeper = new SignaturePath(path, carolInfo);
		countersign(cms, deeper, alice, false);
		assertNotNull(deeper.findSignature());

		// what is saved (content attached as on saving, then detached again) verifies at every level
		cms.attachContent(new BEROctetString(CONTENT));
		CMSSignedData saved = new CMSSignedData(cms.toASN1Structure().getEncoded());
		cms.makeDetahced();
		assertEquals(CMSObjectIdentifiers.data.getId(), cms.getSignedContentTypeOID());
		assertEquals(1, saved.getDigestAlgorithmIDs().size());
		assertEquals(3, saved.getCertificates().getMatches(null).size());
		List<SignerInformation> top = new ArrayList<>(saved.getSignerInfos().getSigners());
		assertEquals(2, top.size());
		assertTrue(top.get(0).getCounterSignatures().size() == 0, "Alice's signature got no countersignature");
		SignerInformation bobSaved = top.get(1);
		assertTrue(bobSaved.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(bob.cert)));
		SignerInformation carolSaved = bobSaved.getCounterSignatures().getSigners().iterator().next();
		assertEquals(carol.cert.getSubject(), carolSaved.getSID().getIssuer());
		assertTrue(carolSaved.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(carol.cert)));
		SignerInformation aliceUnderCarol = carolSaved.getCounterSignatures().getSigners().iterator().next();
		assertTrue(aliceUnderCarol.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(alice.cert)));
	}
}
