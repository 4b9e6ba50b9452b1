package it.torriro.jdigitalsign.schema.devices;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * in the it.torriro.jdigitalsign.schema.devices package. 
 * 
 */
@XmlRegistry
public class ObjectFactory {

	public ObjectFactory() {
	}

	/**
	 * Create an instance of {@link Sections }
	 */
	public Sections createSections() {
		return new Sections();
	}

	/**
	 * Create an instance of {@link Section }
	 */
	public Section createSection() {
		return new Section();
	}

	/**
	 * Create an instance of {@link Modules }
	 */
	public Modules createModules() {
		return new Modules();
	}

	/**
	 * Create an instance of {@link Module }
	 */
	public Module createModule() {
		return new Module();
	}

}
