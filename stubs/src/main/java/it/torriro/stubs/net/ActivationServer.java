package it.torriro.stubs.net;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the vendor's BioSign activation service (SOAP 1.1, operation activate of
 * {http://www.torriro.it/wr/activatorBioSign}activatorBioSign). It never activates: every activation
 * request is refused with the service's fault, a serviceFaultDetail of class ActivationRefused, which the
 * client reads as ActivatorBioSignFaultMsg. Its address is {@link #getUrl()}.
 */
public class ActivationServer extends SoapServer {

	private static final String FAULT_NS = "http://www.torriro.it/te/serviceFault";

	private final List<String> refusedLicenseIds = new CopyOnWriteArrayList<>();

	public ActivationServer() throws java.io.IOException {
		port("/activator", Map.of("activate", request -> {
			String licenseId = text(request, "LICENSEID");
			refusedLicenseIds.add(String.valueOf(licenseId));
			String message = "Activation refused for licence " + licenseId;
			throw new Fault("Server", message, "<sf:serviceFaultDetail xmlns:sf=\"" + FAULT_NS + "\" clazz=\"ActivationRefused\">"
					+ element("sf:message", message) + "<sf:stack/></sf:serviceFaultDetail>");
		}));
	}

	/**
	 * @return	the address of the service, as the manifest attribute RegBioSignUrls names it
	 */
	public String getUrl() {
		return getUrl("/activator");
	}

	/**
	 * @return	the licence ids of the requests refused so far
	 */
	public List<String> getRefusedLicenseIds() {
		return refusedLicenseIds;
	}

	public static void main(String[] args) throws Exception {
		ActivationServer server = new ActivationServer();
		server.start((args.length > 0) ? Integer.parseInt(args[0]) : 0);
		System.out.println("Activation service (refuses every request): " + server.getUrl());
	}
}
