/*
 * Decides whether a certificate store, identified by type and description, may be used for trust.
 * init parses the trustedStores rule values into a map from store type to allowed descriptions,
 * where a null set means any description. isTristed then looks a store up in that map.
 */
package it.torriro.jdigitalsign.crypt2.verify.profile;

import it.torriro.jdigitalsign.crypt2.store.CertStoreType;
import it.torriro.jdigitalsign.crypt2.store.itf.TrustedStoreChecker;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TrustedStoreRules implements TrustedStoreChecker {
	
	private static class ParsedRule {
		public CertStoreType type;
		public String description;
		
		public ParsedRule(CertStoreType type, String description) {
			this.type = type;
			this.description = description;
		}
	}
	
	/**
	 * A missing key means the type is not trusted; a key mapped to null means all of its
	 * descriptions are.
	 */
	private Map<CertStoreType, Set<String>> rules;
	
	public void init(RuleParam storeRules) {
		this.rules = parseRules(storeRules);
	}
	
	private static Map<CertStoreType, Set<String>> parseRules(RuleParam storeRules) {
		List<RuleParam> storeRulesList = storeRules.getAsList();
		Map<CertStoreType, Set<String>> rules = new HashMap<CertStoreType, Set<String>>(storeRulesList.size());
		for(RuleParam storeRule : storeRulesList) {
			ParsedRule rule = parseRule(storeRule.getValue());
			// A wildcard for a type wins: once the type maps to null, later specific descriptions
			// are ignored, and a later wildcard drops any set collected so far.
			if(rules.containsKey(rule.type)) {
				Set<String> descriptions = rules.get(rule.type);
				if(descriptions==null) continue; // all descriptions allowed
				if(rule.description==null) rules.put(rule.type, null); // all descriptions
				else descriptions.add(rule.description);
			} else {
				if(rule.description==null) rules.put(rule.type, null);
				else {
					Set<String> descriptions = new HashSet<String>(1);
					descriptions.add(rule.description);
					rules.put(rule.type, descriptions);
				}
			}
		}
		return rules;
	}
	
	/**
	 * Example: "TYPE:abc" gives TYPE with description abc, while "TYPE", "TYPE:", "TYPE: " and
	 * "TYPE:*" all give TYPE with a null description, meaning any. The type text is trimmed only
	 * when a colon is present.
	 */
	private static ParsedRule parseRule(String value) {
		int colon = value.indexOf(':');
		
		String storeType;
		String storeDescription = null;
		if(colon<0) {
			storeType = value;
			storeDescription = null;
		} else {
			storeType = value.substring(0, colon).trim();
			if(colon<value.length()-1) {
				storeDescription = value.substring(colon+1).trim();
				if("".equals(storeDescription) || "*".equals(storeDescription)) storeDescription = null;
			}
		}
		
		return new ParsedRule(CertStoreType.fromString(storeType), storeDescription);
	}
	
	@Override
	public boolean isTristed(CertStoreType type, String description) {
		if(!rules.containsKey(type)) return false;
		Set<String> descriptions = rules.get(type);
		if(descriptions==null) return true; // all descriptions trusted
		// Descriptions are compared by exact string equality.
		return descriptions.contains(description);
	}
}
