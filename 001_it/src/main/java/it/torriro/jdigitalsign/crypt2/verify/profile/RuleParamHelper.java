/*
 * Static helpers that test certificate data against verification-profile rule parameters. OID and
 * key-usage checks reduce a found or not-found outcome to 0 or 1 and pass it to the condition's
 * own compare. Trusted-store rules are gathered by evaluating the profile's store-initialisation
 * target.
 */
package it.torriro.jdigitalsign.crypt2.verify.profile;

import it.torriro.jdigitalsign.utils.KeyUsage;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.UnexpectedException;
import it.torriro.jdigitalsign.utils.bc.BouncyCastleUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class RuleParamHelper {
	
	public static boolean checkOid(String oid, RuleParam oids) {
		return checkOid(Collections.singleton(oid), oids);
	}
	
	public static boolean checkOid(Set<String> oid, RuleParam oids) {
		List<RuleParam> algorithmsList = oids.getAsList();
		boolean algorithmFound = false;
		for(RuleParam algorithm : algorithmsList) {
			// Each listed value is resolved through getKnownOid before lookup, so the set must
			// hold resolved OID strings; the loop stops at the first match.
			if(oid.contains(BouncyCastleUtils.getKnownOid(algorithm.getValue()))) {
				algorithmFound = true;
				break;
			}
		}
		return algorithmFound;
	}
	
	public static boolean checkOidCondition(Set<String> oid, RuleParam condition) {
		boolean result = checkOid(oid, condition);
		condition = condition.getAsSingle();
		// A match is passed as 0, no match as 1; compare decides which outcome satisfies the rule.
		return condition.compare(result ? 0 : 1);
	}
	
	public static boolean checkKeyUsageCondition(boolean[] ku, RuleParam condition) {
		condition = condition.getAsSingle();
		boolean result = false;
		// A null key-usage array is treated as the usage being absent.
		if(ku!=null) {
			KeyUsage required = KeyUsage.getKeyUsage(condition.getValue());
			result = ku[required.getBit()];
		}
		return condition.compare(result ? 0 : 1);
	}
	
	public static TrustedStoreRules getTrustedStoresFromProfile(VerifyProfileService profile) {
		final TrustedStoreRules trustedStores = new TrustedStoreRules();
		try {
			profile.evaluateTarget(ValidatorTarget.InitCertStores, RuleType.trustedStores, new Evaluator() {
				@Override
				public void eval(RuleParam value, Map<String, RuleParam> params) throws LocalizedException {
					trustedStores.init(value);
				}
			});
			return trustedStores;
		} catch (LocalizedException e) {
			// The method declares no checked exceptions, so profile-evaluation failures surface
			// unchecked.
			throw UnexpectedException.makeUnexpectedException(e);
		}
	}
}
