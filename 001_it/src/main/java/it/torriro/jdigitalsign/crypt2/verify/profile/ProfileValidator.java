/*
 * Parsed form of a profile validator: an id, optional targets, base validators it inherits from,
 * and rules grouped by type. The constructor parses targets and rules. postInit must then resolve
 * base ids into objects once every validator of the profile exists, and only after that do
 * detectCircularReferences and collectTargetValidators work on the full graph. evaluate runs the
 * rules inherited from untargeted bases before this validator's own rules of one type.
 */
package it.torriro.jdigitalsign.crypt2.verify.profile;

import it.torriro.jdigitalsign.schema.verify_profile.Refid;
import it.torriro.jdigitalsign.schema.verify_profile.Rule;
import it.torriro.jdigitalsign.schema.verify_profile.Validator;
import it.torriro.jdigitalsign.utils.LocalizedException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProfileValidator {

	private final String id;
	private final List<ValidatorTarget> targets;
	private final List<ProfileValidator> bases;
	
	private final Map<RuleType, List<ProfileRule>> rules;
	
	public ProfileValidator(Validator validator) throws LocalizedException {
		id = validator.getId();
		if(id==null || "".equals(id)) throw new LocalizedException("error.profileSyntax", "validator id is required");
		
		List<ValidatorTarget> targets = null;
		// Targets stay null when none are given, which lets evaluate tell untargeted bases apart.
		if(validator.getTarget().size()!=0) {
			targets = new ArrayList<>(validator.getTarget().size());
			for(String sTarget : validator.getTarget()) {
				ValidatorTarget target = ValidatorTarget.getTarget(sTarget);
				if(target==null) throw new LocalizedException("error.profileSyntax", "invalid target: " + sTarget);
				targets.add(target);
			}
		}
		this.targets = targets;
		
		// Only the capacity is set here: postInit adds the entries, because the referenced
		// validators may not be built yet. With no bases, postInit's loop over the same empty base
		// list never adds to the immutable empty list.
		if(validator.getBase().size()!=0) {
			bases = new ArrayList<>(validator.getBase().size());
		} else {
			bases = Collections.emptyList();
		}
		
		if(validator.getRule().size()!=0) {
			rules = new HashMap<>(validator.getRule().size());
			for(Rule rule : validator.getRule()) {
				ProfileRule parsedRule = new ProfileRule(rule);
				RuleType type = parsedRule.getType();
				List<ProfileRule> ruleList = rules.get(type);
				if(ruleList==null) {
					ruleList = new LinkedList<>();
					rules.put(type, ruleList);
				}
				ruleList.add(parsedRule);
			}
		} else {
			rules = Collections.emptyMap();
		}
	}
	
	public void postInit(Validator validator, Map<String, ProfileValidator> validators, Map<String, ProfileValidator> shared) throws LocalizedException {
		for(Refid baseValidator : validator.getBase()) {
			
			String refid = baseValidator.getRefid();
			// Blank refids are skipped. Lookup tries this profile's validators first and then the
			// shared ones, so a local id shadows a shared one.
			if(refid==null || "".equals(refid)) continue;
			
			ProfileValidator base = validators.get(refid);
			if(base==null && shared!=null) base = shared.get(refid);
			if(base==null) throw new LocalizedException("error.profileSyntax", refid);
			bases.add(base);
		}
	}
	
	public void detectCircularReferences(List<ProfileValidator> bases) throws LocalizedException {
		// Null means: start from this validator's own bases.
		if(bases==null) bases = this.bases;
		detectCircularReferences(bases, new HashSet<ProfileValidator>());
	}
	
	/**
	 * Depth-first walk in which path holds the validators on the current chain. Reaching this
	 * validator, or one already on the path, is a cycle. Example: A has base B and B has base A;
	 * checking A visits B, then B's base A equals this, and the error names A.
	 */
	private void detectCircularReferences(List<ProfileValidator> bases, Set<ProfileValidator> path) throws LocalizedException {
		for(ProfileValidator base : bases) {
			if(base==this) throw new LocalizedException("error.profileSyntax", "circular reference detected, " + id);
			if(!path.add(base)) throw new LocalizedException("error.profileSyntax", "circular reference detected, " + base.id);
			detectCircularReferences(base.bases, path);
			// Removing each base after its subtree means a base reached through two separate
			// branches (a diamond) is not reported as a cycle.
			path.remove(base);
		}
	}
	
	/**
	 * Registers this validator under each of its targets, then recurses into its bases, so a
	 * targeted base is also registered under its own targets.
	 */
	public void collectTargetValidators(Map<ValidatorTarget, Set<ProfileValidator>> targetsMap) {
		if(targets!=null) {
			for(ValidatorTarget target : targets) {
				Set<ProfileValidator> validators = targetsMap.get(target);
				if(validators==null) {
					validators = new HashSet<>(1);
					targetsMap.put(target, validators);
				}
				validators.add(this);
			}
		}
		for(ProfileValidator base : bases) base.collectTargetValidators(targetsMap);
	}
	
	public String getId() {
		return id;
	}
	
	/**
	 * Bases are evaluated first and recursively, so inherited rules run before this validator's
	 * own rules of the same type.
	 */
	public void evaluate(RuleType type, Evaluator evaluator) throws LocalizedException {
		for(ProfileValidator base : bases) {
			if(base.targets==null) base.evaluate(type, evaluator); // don't evaluate also rules of other targeted validators
		}
		List<ProfileRule> ruleList = rules.get(type);
		if(ruleList==null) return;
		for(ProfileRule rule : ruleList) {
			rule.evaluate(evaluator);
		}
	}
	
	@Override
	public String toString() {
		return id + " => " + targets;
	}
}
