/*
 * Wraps a SunPKCS11 provider configured for one library and slot, together with the key chosen
 * from its keystore. Construction installs the provider in the JCA registry. login unlocks the
 * token and loads the PKCS11 keystore. selectKeyCertificates then filters key entries by key usage
 * and lets a KeySelector choose one, which getKey, getCert and getAlias return. Calls must follow
 * that order, because ks and keyCert stay null until login and selection. cleanup logs out and
 * unregisters the provider.
 */
package it.torriro.jdigitalsign.crypt2.signers.sunp11;

import it.torriro.jdigitalsign.crypt2.signers.KeyCertificate;
import it.torriro.jdigitalsign.crypt2.signers.KeyCertificates;
import it.torriro.jdigitalsign.crypt2.signers.KeyData;
import it.torriro.jdigitalsign.crypt2.signers.KeySelector;
import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.schema.devices.Module;
import it.torriro.jdigitalsign.utils.ExceptionUtils;
import it.torriro.jdigitalsign.utils.FileUtils;
import it.torriro.jdigitalsign.utils.KeyUsage;
import it.torriro.jdigitalsign.utils.LocalizedException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AuthProvider;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sun.security.pkcs11.SunPKCS11;

public class SunPkcs11ProviderHolder {
	private static final Logger logger = LoggerFactory.getLogger(SunPkcs11ProviderHolder.class);
	/**
	 * Provider created by initialize_; null after cleanup or after a failed initialization.
	 */
	private AuthProvider sunPkcs11; 
	/**
	 * Key chosen by selectKeyCertificates; null before that call.
	 */
	private KeyCertificate keyCert;
	/**
	 * Keystore loaded by login and read by both certificate-listing methods.
	 */
	private KeyStore ks; 
	
	/**
	 * Keeps the private key handle and alias beside the public key, so getKey and getAlias can
	 * read them back from the selected KeyCertificate.
	 */
	private static class SunPkcs11KeyData extends KeyData {
		private final PrivateKey privateKey;
		private final String alias;
		
		public SunPkcs11KeyData(PublicKey pubKey, PrivateKey privateKey, String alias) {
			super(pubKey);
			this.alias = alias;
			this.privateKey = privateKey;
		}
		
		public String getAlias() {
			return alias;
		}
		
		public PrivateKey getPrivateKey() {
			return privateKey;
		}
	}
	
	public SunPkcs11ProviderHolder(Module library, long slotID) throws LocalizedException {
		initialize(library, slotID);		
	}
	
	/**
	 * On any initialization failure, a partly installed provider is removed before
	 * error.moduleInit is reported with the library path.
	 */
	private void initialize(Module library, long slotID) throws LocalizedException {
		try {
			initialize_(library, slotID);
		} catch (Exception e) {
			cleanup();
			throw new LocalizedException("error.moduleInit", e, library.getValue());
		}
	}
	
	private void initialize_(Module library, long slotID) throws IOException, NoSuchMethodException, InvocationTargetException, IllegalAccessException, LocalizedException {
		// Configuration text in SunPKCS11 format, one setting per line.
		StringBuilder props = new StringBuilder();
		String nl = System.getProperty("line.separator");
		
		// The provider is therefore registered as SunPKCS11-SmartCard, the name cleanup removes
		// by.
		props.append("name = SmartCard").append(nl);
		String libraryPath = FileUtils.makeFullPath(library.getValue());
		props.append("library = ").append(libraryPath).append(nl);
		props.append("slot = ").append(slotID).append(nl);
		// With these digest mechanisms disabled the token does no hashing, and the MessageDigest
		// removal below keeps digests with other providers.
		props.append("disabledMechanisms = {").append(nl)
			.append("CKM_MD2").append(nl)
			.append("CKM_MD5").append(nl)
			.append("CKM_SHA_1").append(nl)
			.append("CKM_SHA256").append(nl)
			.append("CKM_SHA384").append(nl)
			.append("CKM_SHA512").append(nl)
			.append("}").append(nl);
		
		ByteArrayInputStream configStream = new ByteArrayInputStream(props.toString().getBytes());
		
		if (logger.isDebugEnabled()) {
			logger.debug(String.format("opening selected pkcs#11 '%s', slotID %d", libraryPath, slotID));
		}
		// The leading "--" makes configure treat the argument as inline configuration text rather
		// than a file name, yielding a provider for this library and slot.
		sunPkcs11 = (AuthProvider) Security.getProvider("SunPKCS11").configure("--" + props);
		// rimuovo i servizi MessageDigest del provider
		List<Provider.Service> remove = new ArrayList<Provider.Service>();
		// Services are collected first and removed in a second pass.
		for (Provider.Service service : sunPkcs11.getServices()) {
			if ("MessageDigest".equals(service.getType()))
				remove.add(service);
		}
		if (remove.size() != 0) {
			// removeService is protected, so it is invoked through reflection
			Method m = Provider.class.getDeclaredMethod("removeService", Provider.Service.class);
			// the previous accessibility is restored afterwards
			boolean accessible = m.isAccessible();
			m.setAccessible(true);
			try {
				for (Provider.Service service : remove)
					m.invoke(sunPkcs11, service);
			} finally {
				m.setAccessible(accessible);
			}
		}
		
		// Registered only after configuration and service removal have succeeded.
		Security.addProvider(sunPkcs11);	
		
	}

	/**
	 * A second call finds sunPkcs11 null and does nothing. Errors are logged rather than thrown,
	 * so it can run on failure paths.
	 */
	public void cleanup() {
		try {
			if (sunPkcs11 != null) {
				try {
					// A failed logout is logged and does not stop the provider from being
					// unregistered.
					sunPkcs11.logout();
				} catch(Exception e) {
					logger.warn("failed to logout from card", e);
				}
				Security.removeProvider(sunPkcs11.getName());
				this.ks = null;
				this.sunPkcs11 = null;
				System.gc();
			}
		} catch (Exception e) {
			logger.warn("failed to cleanup module", e);
		}
	}

	/**
	 * Requires an initialized provider. Login failures, such as a wrong PIN, become
	 * error.smartcardPin; keystore loading failures become error.moduleInit.
	 */
	public void login(final char[] password) throws LocalizedException {
		try {
			sunPkcs11.login(null, new CallbackHandler() {
				public void handle(Callback[] callbacks) {
					// Only the first PasswordCallback receives the PIN.
					for (Callback callback : callbacks) {
						if (callback instanceof PasswordCallback) {
							((PasswordCallback)callback).setPassword(password);
							break;
						}
					}
				}
			});
		} catch (Exception e) {
			throw new LocalizedException("error.smartcardPin", e);
		}
		try {
			ks = KeyStore.getInstance("PKCS11", sunPkcs11);
			// The same PIN is passed to load, and from here on ks is available to the selection
			// and listing methods.
			ks.load(null, password);
		} catch (Exception e) {
			throw new LocalizedException("error.moduleInit", e);
		}
	}

	
	/**
	 * Requires login. A null or empty allowedKeyUsages accepts every key entry. A null selector
	 * result becomes error.smartNoKey, while localized errors from the selector pass through
	 * unchanged.
	 */
	public void selectKeyCertificates(KeySelector keySelector, char[] password, KeyUsage... allowedKeyUsages) throws LocalizedException {
		try {
			KeyCertificates foundCertKeys = new KeyCertificates(allowedKeyUsages);
			for (Enumeration<String> aliases = ks.aliases(); aliases.hasMoreElements();) {
				String alias = aliases.nextElement().toString();
				logger.debug("Alias: " + alias);
				// Only entries holding a private key are candidates; certificate-only entries are
				// skipped.
				if (ks.isKeyEntry(alias)) {
					X509Certificate certificate = (X509Certificate)ks.getCertificate(alias);						
					if (!foundCertKeys.isCertificateAllowed(certificate))
						continue;
					// Get private key associated with alias (password optional)
					PrivateKey privateKey = (PrivateKey)ks.getKey(alias, password);
					// The certificate is rebuilt as a CertificateEx from its encoding, and the key
					// data keeps the public key, private key handle and alias.
					foundCertKeys.addCertificate(new CertificateEx(certificate.getEncoded()), new SunPkcs11KeyData(certificate.getPublicKey(), privateKey, alias));
				}
			}
			KeyCertificate selectedKey = keySelector.selectKey(foundCertKeys.getKeyCertificates());
			if (selectedKey == null)
				throw new LocalizedException("error.smartNoKey");
			// Replaces any earlier selection.
			this.keyCert = selectedKey;
		} catch (LocalizedException e) {
			throw e;
		} catch (Exception e) {			
			// Any other failure, including calling before login, is wrapped with the root cause's
			// message.
			throw new LocalizedException("error.moduleInit", e, ExceptionUtils.getRootCause(e).getLocalizedMessage());
		}
	}
	
	/**
	 * Lists the certificate of every key entry, with no key-usage filter and no selection;
	 * requires login.
	 */
	public List<CertificateEx> listCertificates() throws LocalizedException {
		try {
			List<CertificateEx> certificates = new ArrayList<CertificateEx>();
			for (Enumeration<String> aliases = ks.aliases(); aliases.hasMoreElements();) {
				String alias = aliases.nextElement().toString();
				if (ks.isKeyEntry(alias)) {
					X509Certificate certificate = (X509Certificate)ks.getCertificate(alias);						
					certificates.add(new CertificateEx(certificate.getEncoded()));
				}
			}
			return certificates;
		} catch (Exception e) {
			throw new LocalizedException("error.moduleInit", e, ExceptionUtils.getRootCause(e).getLocalizedMessage());
		}
	}
	
	/**
	 * Valid only after selectKeyCertificates; the generic getData yields SunPkcs11KeyData from
	 * this assignment.
	 */
	public PrivateKey getKey() {
		SunPkcs11KeyData data = keyCert.getData();
		return data.getPrivateKey();
	}
	
	public CertificateEx getCert() {
		return keyCert.getCertificate();
	}
	
	public String getAlias() {
		SunPkcs11KeyData data = keyCert.getData();
		return data.getAlias();
	}
	
	/**
	 * Null after cleanup or a failed initialization.
	 */
	public AuthProvider getSunPkcs11() {
		return sunPkcs11;
	}	
}
