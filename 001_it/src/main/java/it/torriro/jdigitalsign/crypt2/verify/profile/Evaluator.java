/*
 * Callback that receives a rule's "value" parameter together with all of its parameters by name.
 */
package it.torriro.jdigitalsign.crypt2.verify.profile;

import it.torriro.jdigitalsign.utils.LocalizedException;

import java.util.Map;

public interface Evaluator {
	void eval(RuleParam value, Map<String, RuleParam> params) throws LocalizedException;
}
