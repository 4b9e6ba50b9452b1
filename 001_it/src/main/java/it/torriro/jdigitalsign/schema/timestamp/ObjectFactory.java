package it.torriro.jdigitalsign.schema.timestamp;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * in the it.torriro.jdigitalsign.schema.timestamp package. 
 * 
 */
@XmlRegistry
public class ObjectFactory {

	public ObjectFactory() {
	}

	/**
	 * Create an instance of {@link Servers }
	 */
	public Servers createServers() {
		return new Servers();
	}

	/**
	 * Create an instance of {@link Server }
	 */
	public Server createServer() {
		return new Server();
	}

}
