package it.torriro.jdigitalsign.crypt2.store.impl.file;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import it.torriro.jdigitalsign.crypt2.store.CertStoreCookies;
import it.torriro.jdigitalsign.crypt2.store.CertStoreType;
import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.crypt2.store.ObjectTypes;
import it.torriro.jdigitalsign.schema.store.cert.X509Certificates;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The user certificate store (CertStore.xml) is written and read back
 * through the validation against store.xsd.
 */
class XmlStoreTest {

	@TempDir
	Path dir;

	@Test
	void savedStoreValidatesAndLoadsBack() throws Exception {
		// as the start does: certificate ids are computed with the BC provider
		Security.addProvider(new BouncyCastleProvider());
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair keys = generator.generateKeyPair();
		X500Name name = new X500Name("CN=Local CA,O=Test,C=IT");
		long now = System.currentTimeMillis();
		byte[] der = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(4242), new Date(now - 60000L),
				new Date(now + 86400000L), name, keys.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())).getEncoded();
		CertificateEx cert = new CertificateEx(der);

		XmlStore store = new XmlStore(CertStoreType.TYPE_LOCAL);
		store.add(ObjectTypes.cert, cert);
		File file = dir.resolve("CertStore.xml").toFile();
		store.saveAs(file);

		X509Certificates.X509Data data = XmlStore.validate(file).getX509Data().get(0);
		assertEquals("4242", data.getX509IssuerSerial().getX509SerialNumber());
		assertEquals("CN=Local CA,O=Test,C=IT", data.getX509SubjectName());

		XmlStore reloaded = new XmlStore(CertStoreType.TYPE_LOCAL);
		reloaded.load(file);
		assertArrayEquals(der, reloaded.getCert(cert.getId(), new CertStoreCookies()).getEncoded());
	}
}
