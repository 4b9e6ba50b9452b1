/*
 * Represents one parameter from a profile rule: name, operator and value as strings. It offers
 * typed conversions and a comparison driven by the operator.
 */
package it.torriro.jdigitalsign.crypt2.verify.profile;

import it.torriro.jdigitalsign.schema.verify_profile.Param;
import it.torriro.jdigitalsign.utils.UnexpectedException;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.xml.bind.DatatypeConverter;

public class RuleParamSignle implements RuleParam {

	private final String name;
	private final String op;
	private final String value;
	
	public RuleParamSignle(Param param) {
		String name = param.getName();
		// An unnamed param becomes the "value" param that ProfileRule passes to evaluators.
		if(name==null || "".equals(name)) name = RuleParam.VALUE_PARAM;
		this.name = name;
		this.op = param.getOp();
		String value = param.getValue();
		// An empty value is stored as null, so the typed getters return their defaults: a null
		// date, 0 and false.
		if("".equals(value)) value = null;
		this.value = value;
	}
	
	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getOp() {
		return op;
	}

	@Override
	public String getValue() {
		return value;
	}
	
	@Override
	public Date getAsDateTime() {
		if(value==null) return null;
		// The value is parsed as an XML Schema dateTime through DatatypeConverter.
		return DatatypeConverter.parseDateTime(value).getTime();
	}
	
	@Override
	public int getAsInt() {
		if(value==null) return 0;
		return DatatypeConverter.parseInt(value);
	}
	
	@Override
	public boolean getAsBoolean() {
		if(value==null) return false;
		return Boolean.parseBoolean(value);
	}
	
	@Override
	public List<RuleParam> getAsList() {
		return Collections.singletonList((RuleParam)this);
	}
	
	@Override
	public RuleParam getAsSingle() {
		return this;
	}	
	
	/**
	 * Treats result like a compareTo result checked against zero. For example, with op ">=" a
	 * result of 0 or 1 passes and -1 fails. A null or unknown op throws.
	 */
	@Override
	public boolean compare(int result) {
		if("==".equals(op)) return result==0;
		if("!=".equals(op)) return result!=0;
		if(">".equals(op)) return result>0;
		if("<".equals(op)) return result<0;
		if(">=".equals(op)) return result>=0;
		if("<=".equals(op)) return result<=0;
		throw UnexpectedException.makeUnexpectedException(null);
	}
	
	@Override
	public String printValue() {
		// A null value prints as an empty string.
		return value==null ? "" : value;
	}
	
	@Override
	public String toString() {
		return name + (op==null ? "" : " " + op) + (value==null ? "" : " " + value);
	}
}
