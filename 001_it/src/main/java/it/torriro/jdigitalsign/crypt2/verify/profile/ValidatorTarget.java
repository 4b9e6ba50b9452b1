/*
 * Names the verification steps a profile validator can be attached to. getTarget maps the exact
 * constant name used in the profile text to its constant and returns null for unknown names.
 */
package it.torriro.jdigitalsign.crypt2.verify.profile;

import java.util.HashMap;
import java.util.Map;

public enum ValidatorTarget {
	VerifyCmsDocumentSignature,
	VerifyCmsDocumentSignatureCertificate,
	VerifyCmsTimestampSignature,
	VerifyCmsTimestampSignatureCertificate,
	VerifyPadesSignature,
	VerifyPadesSignatureCertificate,
	VerifyXadesSignature,
	VerifyXadesSignatureCertificate,
	VerifyCertificate,
	VerifyTimestamp,
	InitCertStores;
	
	private static final Map<String, ValidatorTarget> NAMES = new HashMap<>(values().length);
	
	static {
		for(ValidatorTarget name : values()) NAMES.put(name.name(), name);
	}
	
	public static ValidatorTarget getTarget(String name) {
		return NAMES.get(name);
	}
}
