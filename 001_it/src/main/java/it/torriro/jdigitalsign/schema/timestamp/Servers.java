package it.torriro.jdigitalsign.schema.timestamp;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The timestamp accounts (TimeStamp.xml).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "server" })
@XmlRootElement(name = "servers")
public class Servers {
	protected List<Server> server;

	/**
	 * Gets the value of the server property.
	 * 
	 */
	public List<Server> getServer() {
		if (server == null) {
			server = new ArrayList<Server>();
		}
		return this.server;
	}

}
