package it.torriro.jdigitalsign.crypt2.verify.profile;

import java.util.HashMap;
import java.util.Map;

public enum RuleType {
	
	certificateExtendedKeyUsage,
	validateCertCnipaCompliance,
	signatureAlgor,
	requireEssInfo,
	requireSigningTimeAttribute,
	enableFirmaVerificata,
	forceTimestampValidityYears,
	/**
	 * if defined, only specified trust stores will be used for trust
	 * chains verification, format is <storeType>:<storeDescription>
	 */
	trustedStores;
	
	/**
	 * Lookup is by exact constant name and is case-sensitive. An unknown name gives null, which
	 * ProfileRule rejects.
	 */
	private static final Map<String, RuleType> NAMES = new HashMap<>(values().length);
	
	static {
		for(RuleType name : values()) NAMES.put(name.name(), name);
	}
	
	public static RuleType getType(String name) {
		return NAMES.get(name);
	}
}
