/*
 * Mutable holder of the signer's personal details; CoSignProtocolHandler copies each field into a
 * new remote user profile and compares them with an existing one, where null and empty values
 * count as equal.
 */
package it.torriro.biosign.signature.cosign;

/**
 * No field is validated, and any field may stay null.
 */
public class SignerInfo {

	private String firstName;
	private String lastName;
	private String fiscalCode;
	private String email;
	private String country;
	private String mobilePhone;
	private String organization;

	public String getFirstName() { return this.firstName; }
	public void setFirstName(String value) { this.firstName = value; }
	public String getLastName() { return this.lastName; }
	public void setLastName(String value) { this.lastName = value; }
	/**
	 * Compared with the profile's codfisc value when deciding whether an existing profile is
	 * outdated.
	 */
	public String getFiscalCode() { return this.fiscalCode; }
	public void setFiscalCode(String value) { this.fiscalCode = value; }
	public String getEmail() { return this.email; }
	public void setEmail(String value) { this.email = value; }
	public String getCountry() { return this.country; }
	public void setCountry(String value) { this.country = value; }
	public String getMobilePhone() { return this.mobilePhone; }
	public void setMobilePhone(String value) { this.mobilePhone = value; }
	public String getOrganization() { return this.organization; }
	public void setOrganization(String value) { this.organization = value; }

}
