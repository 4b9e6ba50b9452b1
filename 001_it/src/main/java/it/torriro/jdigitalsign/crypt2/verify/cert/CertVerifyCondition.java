package it.torriro.jdigitalsign.crypt2.verify.cert;

import it.torriro.jdigitalsign.crypt2.verify.Verifier;
import it.torriro.jdigitalsign.crypt2.verify.profile.ValidatorTarget;
import it.torriro.jdigitalsign.schema.verify.Condition;
import it.torriro.jdigitalsign.utils.KeyUsage;
import it.torriro.jdigitalsign.utils.XmlTime;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * condition wrapper for certificate verifier<br>
 * wraps the condition started the verification, plus reflecting used flags.
 *
 */
public class CertVerifyCondition {

	/**
	 * flag signalling that the certificate must be have a CA usage
	 */
	public static final int FLAG_REQUIRE_CA = 1;
	/**
	 * flag signalling that all intermediate certificates are trusted
	 */
	public static final int FLAG_TRUST_INTERMEDIATE_CERTS = 2;
	/**
	 * flag signalling that this certificate is used for verify
	 */
	public static final int FLAG_FIRMA_VERIFICATA = 4;
	/**
	 * flag signalling that the correctness of extended key usage should be ignored
	 */
	public static final int FLAG_IGNORE_EXTKU_RULE = 8;
	
	private CrlCheckingMode checkRevocation;
	private Date time;
	private KeyUsage[] allowedUsages;
	/**
	 * The target defaults to VerifyCertificate, so a condition that is never set explicitly still
	 * has a target.
	 */
	private ValidatorTarget certTarget = ValidatorTarget.VerifyCertificate;
	/**
	 * This is a bit set of FLAG_* values. Each constant is a distinct power of two, so they
	 * combine with |. For example, FLAG_REQUIRE_CA | FLAG_IGNORE_EXTKU_RULE gives 9.
	 */
	private int flags;

	/**
	 * @return the set CRL checking mode
	 */
	public CrlCheckingMode getCheckRevocation() {
		return checkRevocation;
	}

	/**
	 * modify the CRL checking mode condition
	 * @param checkRevocation the condition to set
	 */
	public void setCheckRevocation(CrlCheckingMode checkRevocation) {
		this.checkRevocation = checkRevocation;
	}

	/**
	 * @return the time of synchronized verification
	 */
	public Date getTime() {
		return time;
	}

	/**
	 * modify the time of synchronized verification
	 * @param time the time to set
	 */
	public void setTime(Date time) {
		this.time = time;
	}

	/**
	 * @return the set of allowed key usages
	 */
	public KeyUsage[] getAllowedUsages() {
		return allowedUsages;
	}

	/**
	 * modify the set of allowed usages
	 * @param allowedUsages the condition to set
	 */
	public void setAllowedUsages(KeyUsage[] allowedUsages) {
		this.allowedUsages = allowedUsages;
	}

	/**
	 * for context containing a link to a signature, return the 
	 * target details of the verification "object"
	 * @return the current target, default value is {@link ValidatorTarget#VerifyCertificate}
	 */
	public ValidatorTarget getCertTarget() {
		return certTarget;
	}

	/**
	 * for context containing a link to a signature, modify the target details
	 * of the verification "object"
	 * @param certTarget the value to set
	 */
	public void setCertTarget(ValidatorTarget certTarget) {
		this.certTarget = certTarget;
	}
	
	private int getFlags() {
		return flags;
	}
	
	/**
	 * facility for propagate flags to child condition (issuer)
	 * @param from source of copy
	 */
	public void copyFlags(CertVerifyCondition from) {
		// Copies the whole bit set, replacing any flags already set on this condition.
		flags = from.flags;
	}
	
	/**
	 * the only method for modifying flags values
	 * @param flagmask the flags to modify, one or more from <code>FLAG_*</code> constants;
	 * all others are left unchanged
	 * @param set if <code>true</code> activate, else deactivate
	 */
	public void setFlags(int flagmask, boolean set) {
		// Clearing uses the complement of the mask, so bits outside flagmask are kept. For
		// example, flags 9 with setFlags(1, false) gives 8.
		if (set)
			flags |= flagmask;
		else
			flags &= ~flagmask;
	}
	
	/**
	 * @return <code>true</code> if {@link #FLAG_REQUIRE_CA} is active
	 */
	public boolean isRequireCa() {
		return (flags & FLAG_REQUIRE_CA) != 0;
	}
	
	/**
	 * @return <code>true</code> if {@link #FLAG_TRUST_INTERMEDIATE_CERTS} is active
	 */
	public boolean isTrustIntermediateCerts() {
		return (flags & FLAG_TRUST_INTERMEDIATE_CERTS) != 0;
	}
	
	/**
	 * @return <code>true</code> if {@link #FLAG_FIRMA_VERIFICATA} is active
	 */
	public boolean isFirmaVerificata() {
		return (flags & FLAG_FIRMA_VERIFICATA) != 0;
	}
	
	/**
	 * @return <code>true</code> if {@link #FLAG_IGNORE_EXTKU_RULE} is active
	 */
	public boolean isIgnoreExtKuRule() {
		return (flags & FLAG_IGNORE_EXTKU_RULE) != 0;
	}
	
	/**
	 * Builds one Condition through the shared object factory. A null message leaves the message
	 * unset.
	 */
	public static void addCondition(List<Condition> conditions, String type, String value, String message) {
		Condition condition = Verifier.of.createCondition();
		condition.setId(type);
		condition.setValue(value);
		if (message != null)
			condition.setMessage(message);
		conditions.add(condition);
	}
	
	/**
	 * generic export of condition into XML and adding into list
	 * @param conditions list to add to
	 */
	public void toXml(List<Condition> conditions) {
		// checkRevocation and time must be set before export. name() gives a stable value, while
		// toString() gives the localized text used as the message.
		addCondition(conditions, "checkRevocation", checkRevocation.name(), checkRevocation.toString());
		XmlTime time = new XmlTime(getTime());
		addCondition(conditions, "time", time.getXml(), time.getLocaleString());
	}
	
	@Override
	public int hashCode() {
		// Uses the same fields as equals. checkRevocation and time must be non-null here; allowed
		// usages and target may be null.
		return getCheckRevocation().hashCode() ^ getTime().hashCode()
			^ (getAllowedUsages() != null ? Arrays.hashCode(getAllowedUsages()) : 0)
			^ (getCertTarget() != null ? getCertTarget().hashCode() : 0)
			^ getFlags();
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof CertVerifyCondition))
			return false;
		CertVerifyCondition o = (CertVerifyCondition) obj;
		// Arrays are compared by content with Arrays.equals, so two separately built conditions
		// with equal values match. The verification cache relies on this.
		return ( o.getCheckRevocation() == getCheckRevocation()
			|| o.getCheckRevocation().equals(getCheckRevocation()) )
			&& ( o.getTime() == getTime()
			|| (o.getTime() != null && o.getTime().equals(getTime())) )
			&& ( o.getAllowedUsages() == getAllowedUsages()
			|| (o.getAllowedUsages() != null && Arrays.equals(o.getAllowedUsages(), getAllowedUsages())) )
			&& ( o.getCertTarget() == getCertTarget()
			|| (o.getCertTarget() != null && o.getCertTarget().equals(getCertTarget())) )
			&& o.getFlags() == getFlags();
	}
	
}
