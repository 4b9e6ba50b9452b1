package it.torriro.jdigitalsign.schema.verify_profile;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the it.torriro.jdigitalsign.schema.verify_profile package.
 * 
 */
@XmlRegistry
public class ObjectFactory {
	/**
	 * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: it.torriro.jdigitalsign.schema.verify_profile
	 * 
	 */
	public ObjectFactory() {
	}

	/**
	 * Create an instance of {@link Base }
	 * 
	 */
	public Base createBase() {
		// Each factory method returns a fresh, empty instance. List properties stay null until
		// their getter is first called, and fields marked required are left unset.
		return new Base();
	}

	/**
	 * Create an instance of {@link Validator }
	 * 
	 */
	public Validator createValidator() {
		return new Validator();
	}

	/**
	 * Create an instance of {@link Profiles }
	 * 
	 */
	public Profiles createProfiles() {
		return new Profiles();
	}

	/**
	 * Create an instance of {@link Refid }
	 * 
	 */
	public Refid createRefid() {
		return new Refid();
	}

	/**
	 * Create an instance of {@link Validators }
	 * 
	 */
	public Validators createValidators() {
		return new Validators();
	}

	/**
	 * Create an instance of {@link Param }
	 * 
	 */
	public Param createParam() {
		return new Param();
	}

	/**
	 * Create an instance of {@link Profile }
	 * 
	 */
	public Profile createProfile() {
		// A profile built here has no validators until setValidators is called, even though the
		// schema requires that element.
		return new Profile();
	}

	/**
	 * Create an instance of {@link Rule }
	 * 
	 */
	public Rule createRule() {
		return new Rule();
	}
}
