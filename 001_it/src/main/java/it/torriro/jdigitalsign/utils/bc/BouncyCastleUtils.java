package it.torriro.jdigitalsign.utils.bc;

import it.torriro.jdigitalsign.utils.SecurityUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.esf.ESFAttributes;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.X509ObjectIdentifiers;
import org.bouncycastle.asn1.x509.qualified.ETSIQCObjectIdentifiers;
import org.bouncycastle.asn1.x509.qualified.RFC3739QCObjectIdentifiers;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.operator.AlgorithmNameFinder;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;

/**
 * Names of algorithms and other object identifiers.
 */
public abstract class BouncyCastleUtils {

	private static final AlgorithmNameFinder ALGORITHM_NAMES = new DefaultAlgorithmNameFinder();

	/** names of CMS attributes, extensions, QC statements, key purposes... by dotted OID */
	private static final Map<String, String> OID_NAMES = new HashMap<>();
	/** the reverse, by upper-case name */
	private static final Map<String, String> NAME_OIDS = new HashMap<>();

	static {
		Class<?>[] sources = { PKCSObjectIdentifiers.class, CMSObjectIdentifiers.class, ESFAttributes.class, Extension.class,
				KeyPurposeId.class, X509ObjectIdentifiers.class, ETSIQCObjectIdentifiers.class, RFC3739QCObjectIdentifiers.class };
		for (Class<?> source : sources) {
			for (Field field : source.getFields()) {
				if (!Modifier.isStatic(field.getModifiers())) continue;
				try {
					Object value = field.get(null);
					String oid = value instanceof KeyPurposeId ? ((KeyPurposeId) value).getId()
							: value instanceof ASN1ObjectIdentifier ? ((ASN1ObjectIdentifier) value).getId() : null;
					if (oid == null) continue;
					OID_NAMES.putIfAbsent(oid, field.getName());
					NAME_OIDS.putIfAbsent(field.getName().toUpperCase(Locale.US), oid);
				} catch (IllegalAccessException e) {
					// not a public constant
				}
			}
		}
	}

	/**
	 * @return the JCA name of a signature algorithm, usable on BouncyCastle and SunPKCS11
	 */
	public static String getSignatureAlgName(ASN1ObjectIdentifier oid) {
		return SecurityUtils.getSigAlorName(oid);
	}

	public static String getSignatureAlgName(String oid) {
		return getSignatureAlgName(new ASN1ObjectIdentifier(oid));
	}

	/**
	 * @param oid a digest algorithm or a signature algorithm
	 * @return the digest name, e.g. "SHA256"; the dotted OID if unknown
	 */
	public static String getDigestAlgName(ASN1ObjectIdentifier oid) {
		String name = ALGORITHM_NAMES.getAlgorithmName(oid);
		int with = name.indexOf("WITH");
		return with < 0 ? name : name.substring(0, with);
	}

	public static String getDigestAlgName(String oid) {
		return getDigestAlgName(new ASN1ObjectIdentifier(oid));
	}

	/**
	 * @param oid a public key algorithm or a signature algorithm
	 * @return "RSA", "DSA", "ECDSA"...; the dotted OID if unknown
	 */
	public static String getEncryptionAlgName(ASN1ObjectIdentifier oid) {
		if (X9ObjectIdentifiers.id_ecPublicKey.equals(oid)) return "ECDSA";
		String name = ALGORITHM_NAMES.getAlgorithmName(oid);
		int with = name.indexOf("WITH");
		return with < 0 ? name : name.substring(with + 4);
	}

	public static String getEncryptionAlgName(String oid) {
		return getEncryptionAlgName(new ASN1ObjectIdentifier(oid));
	}

	/**
	 * @param withOid whether an unknown identifier is given as its dotted OID (else null)
	 * @return a readable name of the identifier
	 */
	public static String getKnownOidName(ASN1ObjectIdentifier oid, boolean withOid) {
		if (ALGORITHM_NAMES.hasAlgorithmName(oid)) return ALGORITHM_NAMES.getAlgorithmName(oid);
		String name = OID_NAMES.get(oid.getId());
		return name != null ? name : withOid ? oid.getId() : null;
	}

	public static String getKnownOidName(String oid, boolean withOid) {
		return getKnownOidName(new ASN1ObjectIdentifier(oid), withOid);
	}

	/**
	 * @param nameOrOid a dotted OID or a name as getKnownOidName gives it (ignoring case)
	 * @return the dotted OID; the argument itself if unknown
	 */
	public static String getKnownOid(String nameOrOid) {
		if (nameOrOid.matches("[0-2](\\.[0-9]+)+")) return nameOrOid;
		String oid = NAME_OIDS.get(nameOrOid.toUpperCase(Locale.US));
		if (oid != null) return oid;
		try {
			return new DefaultSignatureAlgorithmIdentifierFinder().find(nameOrOid).getAlgorithm().getId();
		} catch (IllegalArgumentException e) {
			// not a signature algorithm
		}
		try {
			AlgorithmIdentifier digest = new DefaultDigestAlgorithmIdentifierFinder().find(nameOrOid);
			if (digest != null && digest.getAlgorithm() != null) return digest.getAlgorithm().getId();
		} catch (IllegalArgumentException e) {
			// not a digest algorithm
		}
		return nameOrOid;
	}

	/**
	 * @return the JCA name of the key of a content encryption algorithm: "AES", "DESede", "RC2"
	 */
	public static String getSymmetricKeyAlgorithmName(ASN1ObjectIdentifier oid) {
		if (oid.on(NISTObjectIdentifiers.aes)) return "AES";
		if (PKCSObjectIdentifiers.des_EDE3_CBC.equals(oid)) return "DESede";
		if (PKCSObjectIdentifiers.RC2_CBC.equals(oid)) return "RC2";
		return ALGORITHM_NAMES.getAlgorithmName(oid);
	}

}
