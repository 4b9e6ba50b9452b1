/*
 * Finds a PKCS#11 token slot to use and caches it as a SelectedModule. Each configured library is
 * loaded through the PKCS#11 wrapper and its slots with a token present are enumerated. Each
 * slot's certificates are read in a session without login and scored, with non-repudiation
 * certificates counting more. Selection is manual when both a module name and a slot description
 * are set in the device settings; otherwise the highest score wins. The cached choice is checked
 * again on every getSelectedModule call by card serial and re-scored, and any deviceOptions
 * settings change discards it.
 */
package it.torriro.jdigitalsign.crypt2.signers.sunp11;

import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.schema.devices.Module;
import it.torriro.jdigitalsign.utils.FileUtils;
import it.torriro.jdigitalsign.utils.KeyUsage;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.itf.Settings;
import it.torriro.jdigitalsign.utils.service.itf.SettingsDevices;
import it.torriro.jdigitalsign.utils.service.itf.SettingsListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sun.security.pkcs11.wrapper.CK_ATTRIBUTE;
import sun.security.pkcs11.wrapper.CK_SLOT_INFO;
import sun.security.pkcs11.wrapper.CK_TOKEN_INFO;
import sun.security.pkcs11.wrapper.PKCS11;
import sun.security.pkcs11.wrapper.PKCS11Constants;
import sun.security.pkcs11.wrapper.PKCS11Exception;

public class DeviceSelector implements SettingsListener {
	/**
	 * Result for one slot: the library entry, slot, token serial and certificates read, plus a
	 * weight used both for ranking and for deciding whether the cached slot is still usable.
	 */
	public static class SelectedModule {
		private final Module module;
		private final long slotID;
		/**
		 * Compared with the token serial on later calls to detect that a different card was
		 * inserted.
		 */
		private final char[] cardSerial;//CK_TOKEN, serialNumber
		private final List<CertificateEx> certificates;
		/**
		 * Certificates with a key-usage extension add 3 if they allow non-repudiation and 1
		 * otherwise. For example, one signing and one other certificate give 4. Zero means the
		 * slot has nothing scored.
		 */
		private int weight;
		
		private SelectedModule(Module module, long slotID, char[] cardSerial) {
			this.module = module;
			this.slotID = slotID;
			this.cardSerial = cardSerial;
			this.certificates = new ArrayList<CertificateEx>();
		}
		
		public Module getModule() {
			return module;
		}
		
		public long getSlotID() {
			return slotID;
		}
		
		public char[] getCardSerial() {
			return cardSerial;
		}
		
		public List<CertificateEx> getCertificates() {
			return certificates;
		}
		
		/**
		 * Reset before re-reading, so revalidation does not duplicate certificates or inflate the
		 * weight.
		 */
		private void clear() {
			this.certificates.clear();
			this.weight = 0;
		}
	}
	
	private static final Logger logger = LoggerFactory.getLogger(DeviceSelector.class);
	private final SettingsDevices settingsDevices;
	/**
	 * Cached selection; null forces a fresh search on the next getSelectedModule call.
	 */
	private SelectedModule module;
	
	public DeviceSelector(Settings settings, SettingsDevices settingsDevices) {
		// Any deviceOptions change then reaches onSettingsChanged, which drops the cached choice.
		settings.addSettingListener(SettingsListener.Topic.deviceOptions, this);
		this.settingsDevices = settingsDevices;
	}
	
	/**
	 * Returns the revalidated cached slot or a newly selected one. It throws error.smartNoDevice
	 * when nothing qualifies.
	 */
	public SelectedModule getSelectedModule() throws LocalizedException {
		if (module != null) {
			try {
				String moduleValue = FileUtils.makeFullPath(module.getModule().getValue());
				// The library is reopened on every call to query the slot's current state.
				PKCS11 p11 = PKCS11.getInstance(moduleValue, "C_GetFunctionList", null, false);
				CK_SLOT_INFO info = p11.C_GetSlotInfo(module.getSlotID());
				// Cleared before the token check, so a removed card leaves weight 0 and the cache
				// is dropped below.
				module.clear();
				if ((info.flags & PKCS11Constants.CKF_TOKEN_PRESENT) != 0) {
					CK_TOKEN_INFO token = p11.C_GetTokenInfo(module.getSlotID());
					// A serial mismatch means another card is inserted; certificates are not
					// re-read, the weight stays 0 and a new search follows.
					if (Arrays.equals(module.getCardSerial(), token.serialNumber)) {
						updateSlot(p11, module);
					}
				}
				if (module.weight == 0)
					module = null;
			} catch (Exception e) {
				// Any failure, such as an unloadable library or a vanished slot, only discards the
				// cache and falls through to a fresh search.
				module = null;
			}
		}
		
		if (module == null) {
			try {
				// Manual selection only when both modulesel and slotsel are set; otherwise
				// automatic ranking.
				if ((settingsDevices.getModules().getModulesel() == null)||(settingsDevices.getModules().getSlotsel() == null)) {
					module = selectModule();
				}
				else {
					module = manualSelectModule();
				}
			} catch (LocalizedException e) {
				// Already-localized errors pass through unchanged; any other failure is wrapped as
				// error.smartNoDevice.
				throw e;
			} catch (Exception e) {
				throw new LocalizedException("error.smartNoDevice", e);	
			}

		}
		
		return module;
	}
	
	/**
	 * Automatic choice over all enabled modules and their token slots. It fails when no slot was
	 * read or when even the best weight is 0.
	 */
	private SelectedModule selectModule() throws LocalizedException {
		List<SelectedModule> moduleInfos = new ArrayList<SelectedModule>();
		for (Module module : settingsDevices.getModules().getModule()) {
			// A null disabled flag counts as enabled.
			if (module.isDisabled() != null && module.isDisabled().booleanValue())
				continue;
			readModule(module, moduleInfos);
		}
		Collections.sort(moduleInfos, new Comparator<SelectedModule>() {
			public int compare(SelectedModule o1, SelectedModule o2) {
				// Descending weight; Collections.sort is stable, so on ties the earlier configured
				// module and slot win.
				return o2.weight - o1.weight;
			}
		});
		// Weights [4, 1, 0] select the slot with 4, while [0, 0] or no slots at all raise
		// error.smartNoDevice.
		if (moduleInfos.size() == 0 || moduleInfos.get(0).weight == 0)
			throw new LocalizedException("error.smartNoDevice");
		SelectedModule module = moduleInfos.get(0);
		return module;
	}
/**
 * Takes the first enabled module whose name equals modulesel, then the first token slot whose
 * trimmed description equals slotsel. The match is returned without a weight check, even if it has
 * no certificates.
 */
private SelectedModule manualSelectModule() throws Exception {
	Module selectedModule = null;
	for (Module module : settingsDevices.getModules().getModule()) {
		if (module.isDisabled() != null && module.isDisabled().booleanValue()) {
			continue;
		}
		if (settingsDevices.getModules().getModulesel().equals(module.getName())) {
			selectedModule = module;	
			break;
		}
	}
	if (selectedModule == null) {
		throw new LocalizedException("error.smartNoDevice");
	}
	PKCS11 p11 = PKCS11.getInstance(FileUtils.makeFullPath(selectedModule.getValue()), "C_GetFunctionList", null, false);
	// Passing true limits the list to slots with a token present.
	for (long slotID : p11.C_GetSlotList(true)) {
		try {
			CK_SLOT_INFO slotInfo = p11.C_GetSlotInfo(slotID);
			CK_TOKEN_INFO token = p11.C_GetTokenInfo(slotID);
			// The slot description is a fixed-length, space-padded field, so it is trimmed before
			// comparison.
			String slotName = new String(slotInfo.slotDescription).trim();
			if (!settingsDevices.getModules().getSlotsel().equals(slotName)) {
				continue;
			}
			SelectedModule moduleInfo = new SelectedModule(selectedModule, slotID, token.serialNumber);
			updateSlot(p11, moduleInfo);
			return moduleInfo;
		} catch (Exception e) {
			// A slot that cannot be read is skipped, and the search continues with the next one.
			logger.debug("Error getting slot info", e);
			
		}
		
	}
	// Reached when no slot description matches slotsel.
	throw new LocalizedException("error.smartNoDevice");
	
	
}
	
	
	/**
	 * Adds an entry for every token slot whose token info can be read, even one with weight 0.
	 * Library or slot failures are only logged, so a broken module just contributes nothing.
	 */
	private static void readModule(Module module, List<SelectedModule> moduleInfos) {
		try {
			PKCS11 p11 = PKCS11.getInstance(FileUtils.makeFullPath(module.getValue()), "C_GetFunctionList", null, false);
			long[] slots = p11.C_GetSlotList(true);
			logger.debug(module.getValue() + ": slots count = " + slots.length);
			for (long slotID : slots) {
				try {
					CK_TOKEN_INFO token = p11.C_GetTokenInfo(slotID);
					SelectedModule moduleInfo = new SelectedModule(module, slotID, token.serialNumber);
					updateSlot(p11, moduleInfo);
					moduleInfos.add(moduleInfo);
				} catch (PKCS11Exception e) {
					logger.debug("Failed to read slot ID " + slotID, e);
				}
			}
		} catch (PKCS11Exception e) {
			logger.debug("Exception with " + module.getValue(), e);
		} catch (IOException e) {
			logger.debug("Not found " + module.getValue(), e);
		} catch (LocalizedException e) {
			logger.debug("Not found " + module.getValue(), e);
		}
	}
	
	private static void updateSlot(PKCS11 p11, SelectedModule module) throws PKCS11Exception {
		String moduleValue = module.getModule().getValue();
		// A serial session without CKF_RW_SESSION is read-only and needs no PIN for public
		// certificate objects.
		long hSession = p11.C_OpenSession(module.getSlotID(), PKCS11Constants.CKF_SERIAL_SESSION, null, null);
		try {
			CK_ATTRIBUTE[] attribute = { new CK_ATTRIBUTE(PKCS11Constants.CKA_CLASS, PKCS11Constants.CKO_CERTIFICATE) };
			p11.C_FindObjectsInit(hSession, attribute);
			// At most 10 handles are fetched, so certificates beyond the tenth are neither listed
			// nor weighted.
			long[] hCerts = p11.C_FindObjects(hSession, 10);
			logger.debug(moduleValue + ": certificates count = " + hCerts.length);
			// Ends the find operation before the attribute reads below.
			p11.C_FindObjectsFinal(hSession);
			for (long hCert : hCerts) {
				CertificateEx cert = readCertificate(p11, hSession, hCert);
				if (cert != null) {
					module.certificates.add(cert);
					// se il certificato e' di firma allora aggiungo il peso maggiore al modulo
					boolean[] ku = cert.getKeyUsage();
					// Certificates without a key-usage extension are kept in the list but add no
					// weight.
					if (ku != null) {
						if (ku[KeyUsage.nonRepudiation.getBit()])
							module.weight += 3;
						else
							module.weight += 1;
					}
				}
					
			}
		} finally {
			// The session is closed even when reading certificates throws.
			p11.C_CloseSession(hSession);
		}
	}
	
	/**
	 * Reads the object's CKA_VALUE as an encoded certificate. It returns null on any failure, so
	 * one bad object does not abort the slot.
	 */
	private static CertificateEx readCertificate(PKCS11 p11, long hSession, long hCert) {
		try {
			CK_ATTRIBUTE[] temp = { new CK_ATTRIBUTE(PKCS11Constants.CKA_VALUE) };
			p11.C_GetAttributeValue(hSession, hCert, temp);
			byte[] encoded = (byte[])temp[0].pValue;
			return new CertificateEx(encoded);
		} catch (Exception e) {
			logger.debug("Exception with certificate " + hCert, e);
			return null;
		}
	}

	/**
	 * Drops the cached choice; the next getSelectedModule call searches again.
	 */
	public void onSettingsChanged(Topic topic) {
		this.module = null;		
	}
}
