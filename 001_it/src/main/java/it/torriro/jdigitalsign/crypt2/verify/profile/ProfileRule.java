/*
 * Parses one profile rule into its type and a map of parameters keyed by name, then hands both to
 * an Evaluator.
 */
package it.torriro.jdigitalsign.crypt2.verify.profile;

import it.torriro.jdigitalsign.schema.verify_profile.Param;
import it.torriro.jdigitalsign.schema.verify_profile.Rule;
import it.torriro.jdigitalsign.utils.LocalizedException;

import java.util.HashMap;
import java.util.Map;

public class ProfileRule {
	
	private final RuleType type;

	private final Map<String, RuleParam> params;
	
	public ProfileRule(Rule rule) throws LocalizedException {
		String sType = rule.getType();
		RuleType type = null;
		// A null or empty type, or a name that is not a RuleType constant, ends in the syntax
		// error below.
		if(sType!=null && !"".equals(sType)) type = RuleType.getType(sType);
		if(type==null) throw new LocalizedException("error.profileSyntax", "invalid rule type: " + sType);
		this.type = type;
		
		params = new HashMap<>(rule.getParam().size());
		for(Param param : rule.getParam()) {
			RuleParam p = new RuleParamSignle(param);
			RuleParam p0 = params.get(p.getName());
			// Repeated names are merged: the first param becomes the head of a RuleParamList and
			// later ones are appended, so two "value" params yield one list of two.
			if(p0==null) {
				params.put(p.getName(), p);
			} else {
				if(!(p0 instanceof RuleParamList)) p0 = new RuleParamList(p0);
				((RuleParamList)p0).addParam(p);
				params.put(p.getName(), p0);
			}
		}
	}
	
	public void evaluate(Evaluator evaluator) throws LocalizedException {
		// The value param is null when the rule has no unnamed or "value" param.
		evaluator.eval(params.get(RuleParam.VALUE_PARAM), params);
	}
	
	public RuleType getType() {
		return type;
	}
	
	@Override
	public String toString() {
		return type.name() + ": " + params;
	}
}
