/*
 * Keeps the activation profile as a file named BioSign_activation.dat in the settings directory.
 * load parses and verifies an existing file with ActivationProfileSerializer, using the factory
 * given to setServiceFactory. store overwrites the file with raw bytes and caches the given data
 * without parsing them.
 */
package it.torriro.biosign.activation;

import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.itf.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ActivationProfileFile implements ActivationProfile {

	private final String FILE_NAME = "BioSign_activation.dat";

	private ServiceFactory sf;
	private final File activationProfileFile;
	private ActivationProfileData data;

	public ActivationProfileFile(Settings settings) {
		activationProfileFile = new File(settings.getSettingsDir(), FILE_NAME);
	}

	@Override
	public void setServiceFactory(ServiceFactory sf) {
		this.sf = sf;
	}

	@Override
	public void load() throws LocalizedException {
		try {
			// A missing file is not an error; data keeps its previous value.
			if (!activationProfileFile.exists()) {
				return;
			}
			InputStream is = new FileInputStream(activationProfileFile);
			try {
				ActivationProfileSerializer serializer = new ActivationProfileSerializer(sf);
				serializer.load(is);
				data = serializer.getData();
			} finally {
				is.close();
			}
		} catch (Exception e) {
			// A LocalizedException passes through unchanged; any other failure is wrapped under
			// the error.apLoad key.
			if (e instanceof LocalizedException) {
				throw (LocalizedException) e;
			} else {
				throw new LocalizedException("error.apLoad", e.getLocalizedMessage(), e);
			}
		}
	}

	@Override
	public void store(byte[] binary, ActivationProfileData data) throws Exception {
		OutputStream os = new FileOutputStream(activationProfileFile);
		try {
			os.write(binary);
		} finally {
			os.close();
		}
		// Set only after the bytes were written and the stream closed without error.
		this.data = data;
	}

	@Override
	public ActivationProfileData getData() {
		return data;
	}

}
