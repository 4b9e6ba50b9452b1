/*
 * Holds one InternetProtocolOptionGroup per Protocol, built with that protocol's suffix, and
 * passes init and enable calls on to them. init has to run before any group value is read or
 * written.
 */
package it.torriro.jdigitalsign.main2.option;

import java.util.HashMap;
import java.util.Map;

import org.javabuilders.BuildResult;

public class InternetProtocolsOptions {
	public enum Protocol {
		http("Http"),
		https("Https"),
		socks("Socks");

		private final String suffix;
		private Protocol(String suffix) {
			this.suffix = suffix;
		}

		/**
		 * Appended to each GroupEntry prefix to form the widget names.
		 */
		public String getSuffix() {
			return suffix;
		}
	}

	private Map<Protocol, InternetProtocolOptionGroup> options = new HashMap<Protocol, InternetProtocolOptionGroup>(Protocol.values().length);

	public InternetProtocolsOptions() {
		super();
		for (Protocol protocol : Protocol.values()) {
			options.put(protocol, new InternetProtocolOptionGroup(protocol.getSuffix()));
		}
	}

	public void init(BuildResult result) {
		for (InternetProtocolOptionGroup protocol : options.values()) {
			protocol.init(result);
		}
	}


	public InternetProtocolOptionGroup getHttp() {
		return options.get(Protocol.http);
	}

	public InternetProtocolOptionGroup getHttps() {
		return options.get(Protocol.https);
	}

	public InternetProtocolOptionGroup getSocks() {
		return options.get(Protocol.socks);
	}


	public void enable(boolean enabled) {
		for (InternetProtocolOptionGroup protocol : options.values()) {
			protocol.enable(enabled);
		}
	}

	/**
	 * Changes only the listed protocols, such as https and socks, and leaves the others as they
	 * were; with no arguments nothing changes.
	 */
	public void enable(boolean enabled, Protocol... protocols) {
		for (Protocol protocol : protocols) {
			options.get(protocol).enable(enabled);
		}
	}
}
