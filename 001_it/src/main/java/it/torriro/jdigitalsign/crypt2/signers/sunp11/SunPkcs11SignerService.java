/*
 * Signs or decrypts with a key held on a PKCS#11 device through the SunPKCS11 provider, keeping at
 * most one selected operation at a time. select or selectForDecryption takes the lock, asks the
 * GUI for a PIN, logs in, picks a key and certificate, and stores an initialised Signature or
 * Cipher in selectedMode. The lock stays held until the matching finish call. A repeated selection
 * of the same mode only raises a reference count, and a selection of the other mode fails.
 * setServiceFactory must run before any selection or listing, because it builds the device and key
 * selectors.
 */
package it.torriro.jdigitalsign.crypt2.signers.sunp11;

import it.torriro.jdigitalsign.crypt2.sign.AlgorithmsHolder;
import it.torriro.jdigitalsign.crypt2.signers.CalculatingSignatureHandler;
import it.torriro.jdigitalsign.crypt2.signers.DecryptionHandler;
import it.torriro.jdigitalsign.crypt2.signers.DefaultKeySelector;
import it.torriro.jdigitalsign.crypt2.signers.KeySelector;
import it.torriro.jdigitalsign.crypt2.signers.SignatureHandler;
import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.schema.devices.Module;
import it.torriro.jdigitalsign.utils.KeyUsage;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.UnexpectedException;
import it.torriro.jdigitalsign.utils.bc.BouncyCastleUtils;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.ServiceName;
import it.torriro.jdigitalsign.utils.service.itf.DecryptionHandlerService;
import it.torriro.jdigitalsign.utils.service.itf.GuiProvider;
import it.torriro.jdigitalsign.utils.service.itf.Settings;
import it.torriro.jdigitalsign.utils.service.itf.SettingsDevices;
import it.torriro.jdigitalsign.utils.service.itf.SigantureHandlerService;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.Cipher;

public class SunPkcs11SignerService implements SigantureHandlerService, DecryptionHandlerService, CalculatingSignatureHandler, DecryptionHandler {

	/**
	 * Used to look up the GUI provider on every new selection.
	 */
	private ServiceFactory sf;
	private DeviceSelector deviceSelector;

	/**
	 * Shared state of the current selection; refcount starts at 1 for the selection that created
	 * it.
	 */
	private abstract static class SelectedMode {
		private final OperationMode mode;
		private final CertificateEx certificate;
		private final SunPkcs11ProviderHolder p11;
		private int refcount=1;
		public SelectedMode(OperationMode mode, CertificateEx certificate,
				SunPkcs11ProviderHolder p11) {
			this.mode = mode;
			this.certificate = certificate;
			this.p11 = p11;
		}
		public boolean isMode(final OperationMode mode) {
			return this.mode.equals(mode);
		}
		public OperationMode getMode() {
			return mode;
		}
		public CertificateEx getCertificate() {
			return certificate;
		}
		public SunPkcs11ProviderHolder getP11() {
			return p11;
		}
		/**
		 * Returns the count after adding delta; finishMode releases the device when this reaches
		 * 0.
		 */
		public int addRef(int delta) {
			refcount+= delta; 
			return refcount;
		}
	}
	
	private static class SelectedSignature extends SelectedMode {
		private final Signature signature;
		public SelectedSignature(Signature signature,
				CertificateEx certificate, SunPkcs11ProviderHolder p11) {
			super(OperationMode.sign, certificate, p11);
			this.signature = signature;
		}
		public Signature getSignature() {
			return signature;
		}
	}
	private static class SelectedDecryption extends SelectedMode {
		private final Cipher cipher;
		public SelectedDecryption(final Cipher cipher,
				CertificateEx certificate, SunPkcs11ProviderHolder p11) {
			super(OperationMode.decrypt, certificate, p11);
			this.cipher = cipher;
		}
		public Cipher getCipher() {
			return cipher;
		}
	}
	
	/**
	 * Null when nothing is selected; otherwise a SelectedSignature or SelectedDecryption, which
	 * getSignature and decrypt tell apart through the mode.
	 */
	private SelectedMode selectedMode;
	private KeySelector signatureKeySelector;
	/**
	 * Reentrant, so the thread holding a selection can select again or list certificates. Each
	 * successful select locks once and each finish unlocks once. For example, select twice then
	 * finish twice: refcount goes 1, 2, 1, 0 and the hold count goes 1, 2, 1, 0.
	 */
	private final Lock lock = new ReentrantLock();
	

	/**
	 * Constructor.
	 * 
	 * @throws ClassNotFoundException
	 *             if sun.security.pkcs11.SunPKCS11 class is not in classpath
	 */
	public SunPkcs11SignerService() throws ClassNotFoundException {
		// verifico presenza del sun pkcs11 prima di creare l'oggetto
		getClass().getClassLoader().loadClass("sun.security.pkcs11.SunPKCS11");
	}
	@Override
	public void setServiceFactory(ServiceFactory sf) {
		this.sf = sf;
		Settings settings = (Settings) sf.getService(ServiceName.Settings);
		SettingsDevices settingsDevices = (SettingsDevices) settings.getChildSettings("SettingsDevices");
		deviceSelector = new DeviceSelector(settings, settingsDevices);
		signatureKeySelector = new DefaultKeySelector(sf);
	}

	@Override
	public SignatureHandler getSignatureHandler() {
		return this;
	}

	@Override
	public DecryptionHandler getDecryptionHandler() {
		return this;
	}

	@Override
	public CertificateEx getCertificate() {
		return selectedMode == null ? null : selectedMode.getCertificate();
	}

	@Override
	public Signature getSignature() {
		if (selectedMode != null && selectedMode.isMode(OperationMode.sign))
			return ((SelectedSignature) selectedMode).getSignature();
		return null;
	}

	/**
	 * Returns null instead of throwing when no decryption is selected; a cipher failure becomes a
	 * LocalizedException.
	 */
	@Override
	public byte[] decrypt(byte[] encrypted) throws LocalizedException {
		if (selectedMode != null && selectedMode.isMode(OperationMode.decrypt))
			try {
				return ((SelectedDecryption) selectedMode).getCipher().doFinal(encrypted);
			} catch(GeneralSecurityException e) {
				throw new LocalizedException("error.faildeToDecrypt", e, e.getLocalizedMessage());
			}
		return null;
	}

	/**
	 * Returns null when the same mode is already selected, after counting the extra reference;
	 * callers then keep the existing handler. Otherwise it returns a logged-in holder with its key
	 * and certificate chosen.
	 */
	private SunPkcs11ProviderHolder prepareSelect(OperationMode mode, KeySelector keySelector, KeyUsage ... allowedKeyUsages) throws LocalizedException {
		if (selectedMode != null) {
			if (!selectedMode.isMode(mode))
				throw new LocalizedException("error.handlerAlreadyInitialized", selectedMode.getMode());
			else {
				selectedMode.addRef(1);
				return null;
			}
		}
		// The module and slot come from the device settings read in setServiceFactory.
		DeviceSelector.SelectedModule selectedModule = deviceSelector.getSelectedModule();
		Module module = selectedModule.getModule();
		final GuiProvider gui = (GuiProvider) sf.getService(ServiceName.GuiProvider);
		char[] pin = gui.loginSmartcard(module.getName());
		SunPkcs11ProviderHolder p11 = new SunPkcs11ProviderHolder(module, selectedModule.getSlotID());
		// If login or key selection throws, the holder is cleaned up and any cleanup error is
		// ignored, so the original exception is the one that propagates.
		boolean prepared = false;
		try {
			p11.login(pin);
			p11.selectKeyCertificates(keySelector, pin, allowedKeyUsages);
			prepared = true;
		} finally {
			if (!prepared)
				try {
					p11.cleanup();
				} catch(Exception e) { }
		}
		return p11;
	}

	@Override
	public void select(AlgorithmsHolder algorithms)	throws LocalizedException
	{
		// on success the lock stays held until finish()
		lock.lock();
		SunPkcs11ProviderHolder p11 = null;
		boolean success = false;
		try {
			// Signing only accepts keys with the nonRepudiation usage.
			p11 = prepareSelect(OperationMode.sign, signatureKeySelector, KeyUsage.nonRepudiation );
			// Null means a signature is already selected, so nothing new is built.
			if (p11 != null) {
				String sigAlgName = BouncyCastleUtils.getSignatureAlgName(algorithms.getSignatureAlgorId());
				Signature signature;
				try {
					signature = Signature.getInstance(sigAlgName, p11.getSunPkcs11());
				} catch (NoSuchAlgorithmException e) {
					throw new LocalizedException("error.invalidSigAlgorithm", e,
							sigAlgName);
				}
				try {
					signature.initSign(p11.getKey());
				} catch (InvalidKeyException e) {
					// An unusable key at this point is reported as an unexpected error, not a
					// localized one.
					throw UnexpectedException.makeUnexpectedException(e);
				}
				selectedMode = new SelectedSignature(signature, p11.getCert(), p11);
			}
			success = true;
		} finally {
			// On failure the partly prepared holder is released and the lock taken above is
			// dropped. On success, including the reuse case, the lock is kept for finish.
			if (!success) {
				if (p11 != null)
					try {
						p11.cleanup();
					} catch(Exception e) { }
				lock.unlock();
			}
		}
	}
	@Override
	public void selectForDecryption(String algorithm,
			KeySelector recipientSelector) throws LocalizedException {
		// on success the lock stays held until finishDecryption()
		lock.lock();
		SunPkcs11ProviderHolder p11 = null;
		boolean success = false;
		try {
			// Unlike signing, no key usage filter is passed, so the recipient selector alone
			// decides the key.
			p11 = prepareSelect(OperationMode.decrypt, recipientSelector);
			if (p11 != null) {
				Cipher cipher;
				try {
					cipher = Cipher.getInstance(algorithm, p11.getSunPkcs11());
				} catch (GeneralSecurityException e) {
					throw new LocalizedException("error.invalidAlgorithm", e,
							algorithm);
				}
				try {
					cipher.init(Cipher.DECRYPT_MODE, p11.getKey());
				} catch (InvalidKeyException e) {
					throw UnexpectedException.makeUnexpectedException(e);
				}
				selectedMode = new SelectedDecryption(cipher, p11.getCert(), p11);
			}
			success = true;
		} finally {
			if (!success) {
				if (p11 != null)
					try {
						p11.cleanup();
					} catch(Exception e) { }
				lock.unlock();
			}
		}
	}
	
	/**
	 * Only acts when the current selection has this mode; otherwise it returns without touching
	 * the lock.
	 */
	private void finishMode(OperationMode mode) {
		if (selectedMode == null || !selectedMode.isMode(mode))
			return;
		
		try {
			// The device session is released only when the last reference goes. Clearing
			// selectedMode lets the next selection start a new session.
			if (selectedMode.addRef(-1) == 0) {
				selectedMode.getP11().cleanup();
				selectedMode = null;
			}
		} finally {
			// Runs even if cleanup throws, so each finish call always gives back one lock hold.
			lock.unlock();
		}
		
	}

	@Override
	public void finish() {
		finishMode(OperationMode.sign);
	}

	@Override
	public void finishDecryption() {
		finishMode(OperationMode.decrypt);
	}
	
	@Override
	public List<CertificateEx> listCertificates(boolean logon)
			throws LocalizedException {
		// Waits while another thread holds a selection.
		lock.lock();
		try {
			DeviceSelector.SelectedModule selectedModule = deviceSelector.getSelectedModule();
			return selectedModule.getCertificates();
		} finally {
			lock.unlock();
		}
	
	}
	
	@Override
	public KeySelector getKeySelector() {
		return signatureKeySelector;
	}
	/**
	 * The new selector is used only when a later signing selection opens a new session. A
	 * selection already in progress keeps its key.
	 */
	@Override
	public void setKeySelector(KeySelector keySelector) {
		signatureKeySelector = keySelector;
	}

}
