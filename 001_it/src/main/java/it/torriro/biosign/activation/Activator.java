/*
 * Builds activation requests, sends them to the activation web service or writes them to an XML
 * stream, reads saved responses back, and keeps the license ID and activation code in settings.
 * Every method fetches the services it needs from the ServiceFactory at call time. The only shared
 * state is the JAXB context built once in the constructor, which both the marshalling and
 * unmarshalling methods use. ActivationDialog calls buildActivationRequest first, then either
 * sendActivationRequest or saveActivationRequest, and finally checkLoadActivationProfile and the
 * store methods once a response is at hand.
 */
package it.torriro.biosign.activation;

import it.torriro.biosign.schema.webreg.Activate;
import it.torriro.biosign.schema.webreg.ActivateResponse;
import it.torriro.biosign.schema.webreg.ActivatorBioSign;
import it.torriro.biosign.schema.webreg.ActivatorBioSign_Service;
import it.torriro.biosign.schema.webreg.ObjectFactory;
import it.torriro.jdigitalsign.net.InternetConnector;
import it.torriro.jdigitalsign.net.SoapAsyncCaller;
import it.torriro.jdigitalsign.net.SoapAsyncInvoker;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.SecurityUtils;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.ServiceName;
import it.torriro.jdigitalsign.utils.service.itf.Defines;
import it.torriro.jdigitalsign.utils.service.itf.DownloadProgressGui;
import it.torriro.jdigitalsign.utils.service.itf.GuiProvider;
import it.torriro.jdigitalsign.utils.service.itf.Settings;
import it.torriro.jdigitalsign.utils.service.itf.SettingsModifable;
import it.torriro.jdigitalsign.utils.service.itf.WebReg3Provider;
import it.torriro.webreg3.client.WebReg3Client;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.concurrent.Future;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.namespace.QName;
import javax.xml.ws.AsyncHandler;

public class Activator {

	public static final String PRODUCT_NAME = "BioSign Client";

	/**
	 * Shared factory for the generated schema classes; buildActivationRequest uses it to create
	 * the Activate message.
	 */
	public static final ObjectFactory of = new ObjectFactory();
	/**
	 * Prefix under which both the license ID and the activation code keys are stored in settings,
	 * so the store and load pairs must use the same value.
	 */
	private static final String PROP_PREFIX = "biosignOptions.";

	private final ServiceFactory sf;
	/**
	 * Covers the whole package of the generated schema classes, so one context can write an
	 * Activate and read an ActivateResponse.
	 */
	private final JAXBContext context;

	public Activator(ServiceFactory sf) throws JAXBException {
		this.sf = sf;
		// A JAXB context built from a package name needs that package to hold an ObjectFactory or
		// a jaxb.index, which the generated schema package supplies.
		context = JAXBContext.newInstance(Activate.class.getPackage().getName());
	}

	public Activate buildActivationRequest(String licenseID, String workstationName, String workstationDescription, String channel) throws Exception {
		WebReg3Provider wp = (WebReg3Provider) sf.getService(ServiceName.WebReg3Provider);
		WebReg3Client webreg = wp.getClient();
		Defines defs = (Defines) sf.getService(ServiceName.Defines);

		// If the local host cannot be resolved, the exception is swallowed and localMachine stays
		// null, so WSNAME falls back to "localhost" below.
		InetAddress localMachine = null;
		try {
			localMachine = InetAddress.getLocalHost(); 
		} catch (UnknownHostException e) {
		}
		Activate activate = of.createActivate();
		activate.setWSNAME(localMachine == null ? "localhost" : localMachine.getHostName()); 
		activate.setWSUSER(workstationName);
		activate.setWSDESCRIPTION(workstationDescription);
		// The result of licenseIdFromEncrypted is not kept; the request carries the license ID
		// exactly as the caller passed it.
		webreg.licenseIdFromEncrypted(licenseID);
		activate.setLICENSEID(licenseID);
		// The machine ID is derived from the product name and sent in its encrypted form.
		activate.setMACHINEID(webreg.calcMachineId(PRODUCT_NAME).getEncrypted());
		activate.setPRODUCTVERSION(defs.getVersion());
		activate.setCHANNEL(channel);

		return activate;
	}

	public void saveActivationRequest(Activate activate, OutputStream os) throws Exception {
		Marshaller marshaller = context.createMarshaller();
		marshaller.marshal(activate, os);
	}

	public ActivateResponse sendActivationRequest(final Activate activate) throws Exception {
		InternetConnector connector = (InternetConnector) sf.getService(ServiceName.InternetConnector);
		GuiProvider guiProvider = (GuiProvider) sf.getService(ServiceName.GuiProvider);
		WebReg3Provider wp = (WebReg3Provider) sf.getService(ServiceName.WebReg3Provider);

		DownloadProgressGui gui = guiProvider.querySoapCall();

		// The service is bound to a WSDL bundled as a class-path resource next to the generated
		// service class, not fetched over the network.
		URL wsdlLocation = ActivatorBioSign_Service.class.getResource("activatorBioSign.wsdl");
		ActivatorBioSign_Service service = new ActivatorBioSign_Service(wsdlLocation, new QName("http://www.torriro.it/wr/activatorBioSign", "activatorBioSign"));
		ActivatorBioSign activator = service.getActivatorBioSign();

		// Endpoint addresses come from parseManifestUrls, given the manifest key and a default
		// address; the caller receives the whole list.
		String[] urls = wp.parseManifestUrls("RegBioSignUrls", "https://activation.example/processes/activator");
		SoapAsyncCaller<ActivatorBioSign, ActivateResponse> caller = new SoapAsyncCaller<ActivatorBioSign, ActivateResponse>(gui, connector);
		// The anonymous invoker lets SoapAsyncCaller start the asynchronous activate call with its
		// own handler while the progress GUI is shown; "activate" is passed as the operation name.
		ActivateResponse activateResponse = caller.invoke(activator, urls, new SoapAsyncInvoker<ActivatorBioSign, ActivateResponse>() {
			@Override
			public Future<?> invoke(ActivatorBioSign bp, AsyncHandler<ActivateResponse> handler) {
				return bp.activateAsync(activate, handler);
			}
		}, "activate");
		return activateResponse;
	}

	/**
	 * Any XML whose root is not an ActivateResponse is rejected with the localized error. A
	 * request file written by saveActivationRequest, for example, unmarshals to an Activate and
	 * fails here.
	 */
	public ActivateResponse loadActivateResponse(InputStream is) throws Exception {
		Unmarshaller unmarshaller = context.createUnmarshaller();
		Object response = unmarshaller.unmarshal(is);
		if ( !(response instanceof ActivateResponse)) {
			throw new LocalizedException("error.apInvalid0");
		}
		return (ActivateResponse) response;
	}

	/**
	 * Loads and checks the activation profile contained in the response.
	 */
	public ActivationProfileData checkLoadActivationProfile(String licenseId, ActivateResponse activateResponse) throws Exception {
		// The profile bytes are checked against the license ID and the activation code from the
		// response. ActivationDialog passes a null licenseId when the response comes from a file.
		ActivationProfileSerializer serializer = new ActivationProfileSerializer(sf);
		serializer.load(new ByteArrayInputStream(activateResponse.getACTIVATIONPROFILE()), licenseId, activateResponse.getACTIVATIONCODE());
		return serializer.getData();
	}

	/**
	 * The license ID is stored encrypted and loadLicenseId decrypts it. Neither store method saves
	 * the settings; ActivationDialog calls saveSettings after storing.
	 */
	public void storeLicenseID(String licenseID) throws Exception {
		SettingsModifable settings = (SettingsModifable) sf.getService(ServiceName.Settings);
		settings.setProperty2(PROP_PREFIX, "licenseID", SecurityUtils.encryptString(licenseID));
	}

	public static String loadLicenseId(Settings settings) throws Exception {
		return SecurityUtils.decryptString(settings.getProperty2(PROP_PREFIX, "licenseID"));
	}

	/**
	 * Unlike the license ID, the activation code is stored as plain text.
	 */
	public void storeActivationCode(String activationCode) throws Exception {
		SettingsModifable settings = (SettingsModifable) sf.getService(ServiceName.Settings);
		settings.setProperty2(PROP_PREFIX, "activationCode", activationCode);
	}

	/**
	 * Reads back the value written by storeActivationCode, with no decryption.
	 */
	public static String loadActivatuionCode(Settings settings) throws Exception {
		return settings.getProperty2(PROP_PREFIX, "activationCode");
	}

}
