/*
 * Builds a verification profile from its validator definitions and answers rule lookups by target.
 * The constructor creates every validator, resolves base references against this profile and an
 * optional shared profile, then checks for cycles and indexes validators by target. evaluateTarget
 * runs, for each validator registered on a target, the rules of one type.
 */
package it.torriro.jdigitalsign.crypt2.verify.profile;

import it.torriro.jdigitalsign.schema.verify_profile.Profile;
import it.torriro.jdigitalsign.schema.verify_profile.Validator;
import it.torriro.jdigitalsign.schema.verify_profile.Validators;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VerifyProfile implements VerifyProfileService {

	private String id;
	private String name;
	private String description;
	
	private final Map<String, ProfileValidator> validators;
	private final Map<ValidatorTarget, Set<ProfileValidator>> targetValidators;
	
	public VerifyProfile(Profile profile, VerifyProfile shared) throws LocalizedException {
		// The delegated constructor runs first, so id, name and description are set only after the
		// validators are built.
		this(profile.getValidators(), shared);
		
		id = profile.getId();
		name = profile.getName();
		description = profile.getDescription();
	}
	
	@Override
	public void setServiceFactory(ServiceFactory sf) {
	}
	
	public VerifyProfile(Validators validatorsDef, VerifyProfile shared) throws LocalizedException {
		List<Validator> validatorDefs = validatorsDef.getValidator();
		
		this.validators = new HashMap<>(validatorDefs.size());
		this.targetValidators = new HashMap<>(validatorDefs.size());
		
		// Every validator is created before any postInit, so a base may refer to a validator
		// defined later in the list.
		for(Validator def : validatorDefs) {
			ProfileValidator validator = new ProfileValidator(def);
			validators.put(validator.getId(), validator);
		}
		
		for(Validator def : validatorDefs) {
			validators.get(def.getId()).postInit(def, validators, shared == null ? null : shared.validators);
		}
		
		for(ProfileValidator validator : validators.values()) {
			validator.detectCircularReferences(null);
			validator.collectTargetValidators(targetValidators);
		}
	} 
	
	@Override
	public void evaluateTarget(ValidatorTarget target, RuleType type, Evaluator evaluator) throws LocalizedException {
		// Validators are held in a HashSet, so their evaluation order is unspecified; a target
		// with no validators does nothing.
		Set<ProfileValidator> validators = targetValidators.get(target);
		if(validators==null) return;
		for(ProfileValidator validator : validators) {
			validator.evaluate(type, evaluator);
		}
	}
	
	@Override
	public String getId() {
		return id;
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public String getDescription() {
		return description;
	}
}
