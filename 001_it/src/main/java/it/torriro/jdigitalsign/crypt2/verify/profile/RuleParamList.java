/*
 * Holds several parameters that share a name. The scalar accessors and compare all delegate to the
 * first entry, while getAsList exposes every entry.
 */
package it.torriro.jdigitalsign.crypt2.verify.profile;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RuleParamList implements RuleParam {
	
	/**
	 * The list is never empty, because the constructor adds the first param, so getSingle always
	 * finds index 0.
	 */
	private final List<RuleParam> list = new ArrayList<>(2);
	
	public RuleParamList(RuleParam param) {
		addParam(param);
	}

	public void addParam(RuleParam param) {
		list.add(param);
	}
	
	private RuleParam getSingle() {
		return list.get(0);
	}
	
	@Override
	public String getName() {
		return getSingle().getName();
	}

	@Override
	public String getOp() {
		return getSingle().getOp();
	}

	@Override
	public String getValue() {
		return getSingle().getValue();
	}

	@Override
	public Date getAsDateTime() {
		return getSingle().getAsDateTime();
	}

	@Override
	public int getAsInt() {
		return getSingle().getAsInt();
	}

	@Override
	public boolean getAsBoolean() {
		return getSingle().getAsBoolean();
	}

	@Override
	public List<RuleParam> getAsList() {
		// Returns the internal list itself, so callers also see later additions.
		return list;
	}

	@Override
	public RuleParam getAsSingle() {
		return getSingle();
	}

	@Override
	public boolean compare(int result) {
		return getSingle().compare(result);
	}
	
	@Override
	public String printValue() {
		// Joins each entry's printed value with commas; for example, values a and b print as
		// "a,b".
		StringBuilder sb = new StringBuilder();
		for(RuleParam param : list) {
			if(sb.length()!=0) sb.append(',');
			sb.append(param.printValue());
		}
		return sb.toString();
	}
	
	@Override
	public String toString() {
		return list.toString();
	}
	
}
