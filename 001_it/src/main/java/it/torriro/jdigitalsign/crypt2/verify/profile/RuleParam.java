/*
 * Read-only view of one named rule parameter, or of a list sharing a name, with typed accessors
 * and an operator-based comparison.
 */
package it.torriro.jdigitalsign.crypt2.verify.profile;

import java.util.Date;
import java.util.List;

public interface RuleParam {
	String VALUE_PARAM = "value";
	
	String getName();
	String getOp();
	String getValue();
	
	Date getAsDateTime();
	int getAsInt();
	boolean getAsBoolean();
	
	List<RuleParam> getAsList();
	RuleParam getAsSingle();
	
	boolean compare(int result);
	
	String printValue();
}
