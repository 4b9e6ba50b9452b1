/*
 * Collects validation entries into one Validations result whose overall level is the highest
 * ordinal seen. Entries come from message keys, which are localized and formatted, or from
 * VerifyException chains, which become nested causes. build() adds a success entry when nothing
 * was added and then keeps only entries at the overall level.
 */
package it.torriro.jdigitalsign.crypt2.verify;

import it.torriro.jdigitalsign.schema.verify.Condition;
import it.torriro.jdigitalsign.schema.verify.Validation;
import it.torriro.jdigitalsign.schema.verify.ValidationBase;
import it.torriro.jdigitalsign.schema.verify.ValidationResult;
import it.torriro.jdigitalsign.schema.verify.Validations;
import it.torriro.jdigitalsign.utils.LocalizationRes;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Iterator;

public class ValidationsBuilder
{
	private final Validations validations;
	private final String successMessage;
	public ValidationsBuilder() {
		this(null, null);
	}
	public ValidationsBuilder(Collection<Condition> conditions, String successMessage) {
		validations = Verifier.of.createValidations();
		if(conditions != null)
			validations.getCondition().addAll(conditions);
		this.successMessage = successMessage;
	}
	public Validation addValidationResult(ValidationResult result, String message, Object... args) {
		Validation validation = Verifier.of.createValidation();
		validation.setResult(result);
		validation.setId(message);
		// The key is stored as the id and its localized pattern is formatted with args, so a
		// pattern "{0} expired" with args ("root") gives "root expired".
		validation.setMessage(MessageFormat.format(LocalizationRes.getString(message), args));
		return addValidationResult(validation);
	}
	public Validation addValidationResult(VerifyException e) {
		return addValidationResult(ValidationResult.ERROR, e, true);
	}
	public Validation addValidationResult(ValidationResult result, VerifyException e, boolean recursive) {
		Validation validation = Verifier.of.createValidation();
		validation.setResult(result);
		if(e instanceof UnexpectedVerifyException) {
		    // add debuginfo
		    StringWriter sw = new StringWriter();
		    PrintWriter pw = new PrintWriter(sw);
		    e.printStackTrace(pw);
		    pw.flush();
		    validation.setDebuginfo(sw.toString());
		}
		ValidationBase v = validation;
		// Each VerifyException in the cause chain fills the current level, or a new nested cause
		// once that level has a message; other throwables are passed over. With recursive false
		// only e itself is used, and a null e leaves id and message unset.
		for(Throwable t = e;t != null; t = t.getCause()) {
			if(t instanceof VerifyException) {
				if(v.getMessage() != null) {
					v.setCause(Verifier.of.createValidationBase());
					v = v.getCause();
				}
				e = (VerifyException)t;
				v.setId(e.getErrid());
				v.setMessage(e.getLocalizedMessage());
			}
			if(!recursive)
				break;
		}
		return addValidationResult(validation);
	}
	public Validation addValidationResult(Validation validation) {
		if(!validations.isSetResult() || validations.getResult().ordinal() < validation.getResult().ordinal())
			validations.setResult(validation.getResult());
		validations.getValidation().add(validation);
		return validation;
	}

	public boolean isError() {
		// True before any entry is added, since no result is set yet.
		return !validations.isSetResult() || ValidationResult.ERROR.equals(validations.getResult());
	}

	public Validations build() {
		if(!validations.isSetResult()) {
			addValidationResult(ValidationResult.OK, successMessage == null ? "validation.valid" : successMessage);
		}

	Iterator<Validation> it1 = validations.getValidation().iterator();
	// Entries with ordinals 0 and 2 give an overall 2, so the 0 entry is removed.
	int ord = validations.getResult().ordinal();
	// keep only the validations at the overall result level
	while(it1.hasNext()) {
	    if(it1.next().getResult().ordinal() < ord)
		it1.remove();
	}
		return validations;
	}
}
