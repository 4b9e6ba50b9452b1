/*
 * Service view of a profile: its identity, plus rule evaluation for a given target and rule type.
 */
package it.torriro.jdigitalsign.crypt2.verify.profile;

import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.Service;

public interface VerifyProfileService extends Service {
	
	void evaluateTarget(ValidatorTarget target, RuleType type, Evaluator evaluator) throws LocalizedException;
	
	String getId();
	String getName();
	String getDescription();
}
