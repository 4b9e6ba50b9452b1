/*
 * Signs digests and decrypts data with an RSA private key held on a PKCS#11 token, driving the
 * token through the SunPKCS11 wrapper. A caller first selects a mode (sign or decrypt). That step
 * opens and logs into a session on the selected module's slot, picks an RSA mechanism the slot
 * supports, pairs token private keys with certificates by public key, and lets a key selector
 * choose one. The chosen session lives in a shared, reference-counted field guarded by a lock that
 * stays held from a successful select until the matching finish or finishDecryption. When the
 * chosen mechanism is raw RSA, PKCS#1 padding is added before signing and removed after decryption
 * by the code here.
 */
package it.torriro.jdigitalsign.crypt2.signers.sunp11;

import it.torriro.jdigitalsign.crypt2.sign.AlgorithmsHolder;
import it.torriro.jdigitalsign.crypt2.signers.DecryptionHandler;
import it.torriro.jdigitalsign.crypt2.signers.DefaultKeySelector;
import it.torriro.jdigitalsign.crypt2.signers.KeyCertificate;
import it.torriro.jdigitalsign.crypt2.signers.KeyCertificates;
import it.torriro.jdigitalsign.crypt2.signers.KeyData;
import it.torriro.jdigitalsign.crypt2.signers.KeySelector;
import it.torriro.jdigitalsign.crypt2.signers.OneTimeSignatureHandler;
import it.torriro.jdigitalsign.crypt2.signers.SignatureHandler;
import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.schema.devices.Module;
import it.torriro.jdigitalsign.utils.FileUtils;
import it.torriro.jdigitalsign.utils.KeyUsage;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.ServiceName;
import it.torriro.jdigitalsign.utils.service.itf.DecryptionHandlerService;
import it.torriro.jdigitalsign.utils.service.itf.GuiProvider;
import it.torriro.jdigitalsign.utils.service.itf.Settings;
import it.torriro.jdigitalsign.utils.service.itf.SettingsDevices;
import it.torriro.jdigitalsign.utils.service.itf.SigantureHandlerService;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.bouncycastle.asn1.x509.DigestInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sun.security.pkcs11.wrapper.CK_ATTRIBUTE;
import sun.security.pkcs11.wrapper.CK_MECHANISM;
import sun.security.pkcs11.wrapper.CK_MECHANISM_INFO;
import sun.security.pkcs11.wrapper.PKCS11;
import sun.security.pkcs11.wrapper.PKCS11Constants;
import sun.security.pkcs11.wrapper.PKCS11Exception;

public class SunPkcs11SignerServiceOneTime implements SigantureHandlerService, DecryptionHandlerService, OneTimeSignatureHandler, DecryptionHandler 
{
	private final static Logger logger = LoggerFactory.getLogger(SunPkcs11ProviderHolder.class);
	private ServiceFactory sf;
	private DeviceSelector deviceSelector;
	/**
	 * The one open token session shared by all operations, or null when none is open; only one
	 * mode can be active at a time.
	 */
	private SelectedSession session;
	private KeySelector keySelector;
	
	/**
	 * Taken in select and released only in finishMode, so one thread owns the token between those
	 * calls; being reentrant, nested selects on the same thread stack up holds.
	 */
	private final Lock lock = new ReentrantLock();
	
	
	/**
	 * Pairs a public key with the token's private key object handle and the modulus size in bits,
	 * which sets the padded block length for raw RSA.
	 */
	private static class OneTimeKeyData extends KeyData
	{
		private final long hkey;
		private final int bits;

		public OneTimeKeyData(PublicKey pubKey, long hkey, int bits)
		{
			super(pubKey);
			this.hkey = hkey;
			this.bits = bits;
		}

		public long getHkey() {
			return hkey;
		}

		public int getBits() {
			return bits;
		}
		
	}

	/**
	 * Starts with a reference count of 1 for the select that created it; later selects in the same
	 * mode add to the count.
	 */
	private static class SelectedSession {
		private final OperationMode mode;
		private final PKCS11 p11;
		private final long hsession;
		private final KeyCertificate selectedKey;
		private AlgorithmsHolder algorithms;
		private long mechanism;
		private int refcount = 1;
		
		public SelectedSession(OperationMode mode, PKCS11 p11, long hsession, KeyCertificate selectedKey) {
			super();
			this.mode = mode;
			this.p11 = p11;
			this.hsession = hsession;
			this.selectedKey = selectedKey;
		}

		public boolean isMode(OperationMode mode)
		{
			return this.mode.equals(mode);
		}
		
		public OperationMode getMode() {
			return mode;
		}

		public PKCS11 getP11() {
			return p11;
		}

		public long getHsession() {
			return hsession;
		}

		public KeyCertificate getSelectedKey() {
			return selectedKey;
		}

		public AlgorithmsHolder getAlgorithms() {
			return algorithms;
		}

		public void setAlgorithms(AlgorithmsHolder algorithms) {
			this.algorithms = algorithms;
		}

		public long getMechanism() {
			return mechanism;
		}

		public void setMechanism(long mechanism) {
			this.mechanism = mechanism;
		}
		
		/**
		 * Returns the updated count; finishMode closes the session when a release brings it to 0.
		 */
		public int addRef(int delta)
		{
			refcount+=delta;
			return refcount;
		}
	}
	
	/**
	 * Fails construction with ClassNotFoundException when the SunPKCS11 provider class cannot be
	 * loaded, so the service is never built without it.
	 */
	public SunPkcs11SignerServiceOneTime() throws ClassNotFoundException {
		//Load the SunPKCS11 provider class dynamically (fails if it is not available)
		this.getClass().getClassLoader().loadClass("sun.security.pkcs11.SunPKCS11");
	}

	/**
	 * Must run before any select or listCertificates call, since the device selector and the
	 * default key selector are built here from the settings.
	 */
	@Override
	public void setServiceFactory(ServiceFactory sf) {
		this.sf = sf;
		Settings settings = (Settings) sf.getService(ServiceName.Settings);
		SettingsDevices settingsDevices = (SettingsDevices) settings.getChildSettings("SettingsDevices");
		deviceSelector = new DeviceSelector(settings, settingsDevices);
		keySelector = new DefaultKeySelector(sf);
	}

	@Override
	public SignatureHandler getSignatureHandler() {
		return this;
	}

	@Override
	public DecryptionHandler getDecryptionHandler() {
		return this;
	}
	
	/**
	 * The flag is matched against the mechanism info flags. The key usages limit which
	 * certificates are offered to the key selector.
	 */
	private static class SelectParams
	{
		public final OperationMode mode;
		public final long flag;
		public final KeySelector keySelector;
		public final KeyUsage[] allowedKeyUsages;
		
		public SelectParams(OperationMode mode, long flag, KeySelector keySelector, KeyUsage... allowedKeyUsages) {
			super();
			this.mode = mode;
			this.flag = flag;
			this.keySelector = keySelector;
			this.allowedKeyUsages = allowedKeyUsages;
		}
	}
	
	//Flag is CKF_SIGN or CKF_DECRYPT
	private SelectedSession prepareSelect(SelectParams params) throws LocalizedException
	{
		// A session already open in the same mode is reused without asking for the PIN again; a
		// request in the other mode is refused.
		if (session!=null)
		{
			if (!session.isMode(params.mode))
				throw new LocalizedException("error.handlerAlreadyInitialized", session.getMode());
			session.addRef(1);
			return session;
		}
		
		DeviceSelector.SelectedModule selectedModule = deviceSelector.getSelectedModule();
		
		Module module = selectedModule.getModule();
		
		GuiProvider gui = (GuiProvider) sf.getService(ServiceName.GuiProvider);
		// The PIN is requested before the library is loaded, so a wrong library path is reported
		// only after the prompt.
		char[] pin = gui.loginSmartcard(module.getName());
		
		
		String libraryPath = FileUtils.makeFullPath(selectedModule.getModule().getValue());

		try
		{
			/*
			 * CK_RV C_GetFunctionList(CK_FUNCTION_LIST **ppFunctionList);
			 * CK_RV C_Initialize(CK_VOID_PTR pReserved);
			 * 
			 * CK_RV C_GetSlotList(CK_BBOOL bTokenPresent, CK_SLOT_ID_PTR pSlotList, CK_ULONG_PTR pulCount);
			 * CK_RV C_GetTokenInfo(CK_SLOT_ID slotID, CK_TOKEN_INFO_PTR pInfo);
			 * CK_RV C_OpenSession(CK_SLOT_ID slotID, CK_FLAGS flags,CK_VOID_PTR pApplication, CK_NOTIFY Notify, CK_SESSION_HANDLE_PTR phSession);
			 * CK_RV C_Login(CK_SESSION_HANDLE hSession, CK_USER_TYPE userType, CK_CHAR_PTR pPin, CK_ULONG ulPinLen);
			 * CK_RV C_FindObjectsInit(CK_SESSION_HANDLE hSession, CK_ATTRIBUTE_PTR pTemplate, CK_ULONG ulCount);
			 * CK_RV C_FindObjects(CK_SESSION_HANDLE hSession, CK_OBJECT_HANDLE_PTR phObject, CK_ULONG ulMaxObjectCount, CK_ULONG_PTR pulObjectCount);
			 * CK_RV C_Sign(CK_SESSION_HANDLE hSession, CK_BYTE_PTR pData, CK_ULONG ulDataLen, CK_BYTE_PTR pSignature, CK_ULONG_PTR pulSignatureLen);
			 * CK_RV C_FindObjectsFinal(CK_SESSION_HANDLE hSession);
			 * CK_RV C_Logout(CK_SESSION_HANDLE hSession);
			 * CK_RV C_CloseSession(CK_SESSION_HANDLE hSession);
			 * CK_RV C_Finalize(CK_VOID_PTR pReserved);
			 */
			PKCS11 p11 = PKCS11.getInstance(libraryPath, "C_GetFunctionList", null, false);
			
			// The mechanism is checked before a session is opened, so an unsupported slot fails
			// with nothing to close.
			long mechanism = selectMechanism(p11, selectedModule.getSlotID(), params.flag ); 
			
			long hsession = p11.C_OpenSession(selectedModule.getSlotID(), PKCS11Constants.CKF_SERIAL_SESSION, null, null);
			
			// Tracks whether login succeeded, so that cleanup calls logout only for a logged-in
			// session.
			boolean loggedIn = false;
			try
			{
				try
				{
					p11.C_Login(hsession, PKCS11Constants.CKU_USER, pin);
					loggedIn = true;
				}
				catch ( PKCS11Exception e)
				{
					throw new LocalizedException("error.smartcardPin", e);
				}
				
				SelectedSession session = prepareDevice(p11, hsession, params);
				session.setMechanism(mechanism);
				return session;
			}
			catch (Exception e)
			{
				// On any failure after the session opened, logout errors are ignored while the
				// session is still closed, and the original exception is rethrown.
				if (loggedIn)
				{
					try
					{
						p11.C_Logout(hsession);
					}
					catch (PKCS11Exception e2) {
					}
				}
				p11.C_CloseSession(hsession);
				throw e; //On failure ensure the session is closed.
			}
		}
		catch (Exception e)
		{
			// Localized errors such as a bad PIN or no key pass through unchanged; anything else
			// is wrapped as a module initialization error that names the library path.
			if (e instanceof LocalizedException)
				throw (LocalizedException) e;
			throw new LocalizedException("error.moduleInit", e, libraryPath);
		}
	}


	/**
	 * On success the lock stays held for the later finish call; it is released here only when
	 * preparation throws, so a failed select never leaves the lock taken.
	 */
	private void select(SelectParams params) throws LocalizedException
	{
		lock.lock();
		boolean success = false;
		try
		{
			session = prepareSelect(params);
			success = true;
		}
		finally 
		{
			if (!success)
				lock.unlock();
		}
	}
	
	@Override
	public void select(AlgorithmsHolder algorithms) throws LocalizedException
	{
		// Signing uses the instance key selector and offers only certificates allowed for
		// non-repudiation.
		select(new SelectParams(OperationMode.sign, PKCS11Constants.CKF_SIGN, keySelector, KeyUsage.nonRepudiation));
		// Set after select returns, so on a reused session the algorithms of the latest call
		// replace earlier ones.
		session.setAlgorithms(algorithms);
	}
	
	@Override
	public void selectForDecryption(String algorithm, KeySelector recipientSelector) throws LocalizedException
	{
		// Decryption uses the caller's recipient selector and passes no key usages.
		select(new SelectParams(OperationMode.decrypt, PKCS11Constants.CKF_DECRYPT, recipientSelector));
	}
	
	/**
	 * Walks the slot's mechanism list in the order the token reports it and returns the first of
	 * CKM_RSA_PKCS or CKM_RSA_X_509 whose info flags include the requested operation flag.
	 */
	private static long selectMechanism(PKCS11 p11, long slotId, long flag) throws Exception {
		long[] mechs = p11.C_GetMechanismList(slotId);
		for (long mech: mechs) {
			if ((mech==PKCS11Constants.CKM_RSA_PKCS) || 
				(mech==PKCS11Constants.CKM_RSA_X_509)) {
				CK_MECHANISM_INFO info = p11.C_GetMechanismInfo(slotId, mech);
				if ( (info.flags & flag) != 0 )
					return mech;
			}
		}
		
		throw new LocalizedException("error.moduleInit");
	}

	/**
	 * Each search reads at most 200 objects. Private keys that are not RSA are skipped. The public
	 * key of each remaining key is rebuilt from its modulus and exponent, and certificates are
	 * kept only when their public key finds a match in that map.
	 */
	private static SelectedSession prepareDevice(PKCS11 p11, long hsession, SelectParams params) throws Exception
	{
		// Problem is to match private keys with certificates (through the public key).
		CK_ATTRIBUTE[] attribute;
		attribute = new CK_ATTRIBUTE[] { new CK_ATTRIBUTE(PKCS11Constants.CKA_CLASS, PKCS11Constants.CKO_PRIVATE_KEY) }; 
		p11.C_FindObjectsInit(hsession,attribute);
		long[] hkeys=p11.C_FindObjects(hsession, 200);
		p11.C_FindObjectsFinal(hsession);
		
		
		Map<PublicKey, OneTimeKeyData> keys = new HashMap<PublicKey, OneTimeKeyData>();
		
		KeyFactory keyFactory = KeyFactory.getInstance("RSA", "BC");
		
		for (final long hkey: hkeys)
		{
			CK_ATTRIBUTE[] temp;
			temp = new CK_ATTRIBUTE[] { new CK_ATTRIBUTE(PKCS11Constants.CKA_KEY_TYPE) }; 
		    p11.C_GetAttributeValue(hsession, hkey, temp);
		        if ( temp[0].getLong() != PKCS11Constants.CKK_RSA ) {
		            continue; //Only RSA keys are used
		        }
		    temp = new CK_ATTRIBUTE[] { new CK_ATTRIBUTE(PKCS11Constants.CKA_MODULUS), new CK_ATTRIBUTE(PKCS11Constants.CKA_PUBLIC_EXPONENT) };
		    p11.C_GetAttributeValue(hsession, hkey, temp);
		    BigInteger mod =  temp[0].getBigInteger();
		    BigInteger exp =  temp[1].getBigInteger();

		    RSAPublicKeySpec pubKeySpec = new RSAPublicKeySpec(mod, exp);
		    // The rebuilt key serves as a map key, so a certificate matches only when its public
		    // key is equal to this one.
		    PublicKey pubKey = keyFactory.generatePublic(pubKeySpec);

		    // When several private keys share a public key, the first handle found is kept.
		    if (!keys.containsKey(pubKey))
		    	keys.put(pubKey, new OneTimeKeyData(pubKey, hkey, mod.bitLength()));
		}

		// Search certificate
		attribute = new CK_ATTRIBUTE[] { new CK_ATTRIBUTE(PKCS11Constants.CKA_CLASS, PKCS11Constants.CKO_CERTIFICATE) }; 
		p11.C_FindObjectsInit(hsession,attribute);	//loop on token objects
		long[] hcerts = p11.C_FindObjects(hsession, 200); 
		p11.C_FindObjectsFinal(hsession);
		
		KeyCertificates foundCertKeys = new KeyCertificates(params.allowedKeyUsages);
		for (long hcert: hcerts ) {
			CK_ATTRIBUTE[] temp;
			temp = new CK_ATTRIBUTE[] { new CK_ATTRIBUTE(PKCS11Constants.CKA_VALUE) }; //Get certificate contents
			p11.C_GetAttributeValue(hsession, hcert, temp);
			byte[] encoded = (byte[]) temp[0].pValue; //Returned as byte[]
			CertificateEx certificate;
			certificate = new CertificateEx(encoded);
			PublicKey pubKey = certificate.getPublicKey();
			OneTimeKeyData keyData = keys.get(pubKey);
			if (keyData!=null)
				foundCertKeys.addCertificateIf(certificate, keyData);
		}
		// A null choice, from an empty list or a cancelled selection, aborts with no-key; the
		// caller's cleanup then logs out and closes the session.
		KeyCertificate selectedKey = params.keySelector.selectKey(foundCertKeys.getKeyCertificates());
		if (selectedKey==null)
			throw new LocalizedException("error.smartNoKey");
		
		return new SelectedSession(params.mode, p11, hsession, selectedKey);
	}



	//Free. Logs out and closes the session when the last reference is released.
	private void finishMode(OperationMode mode)
	{
		if (session!=null && session.isMode(mode))
		try
		{
			// Only the last release logs out and closes. Errors from either call are logged rather
			// than thrown, so the session field is still cleared.
			if (session.addRef(-1)==0)
			{
				PKCS11 p11 = session.getP11();
				try {
					p11.C_Logout(session.getHsession());
				} catch (PKCS11Exception e) {
					logger.warn("Failed to logout PKCS#11 session", e);
				}
				try {
					p11.C_CloseSession(session.getHsession());
				} catch (PKCS11Exception e) {
					logger.warn("Failed to close PKCS#11 session", e);
				}
				session=null;
			}
		}
		finally
		{
			// Unlock runs on every call, so each finish must follow a successful select on the
			// same thread.
			lock.unlock();
		}
	}
	@Override
	public void finish()
	{
		finishMode(OperationMode.sign);
	}
	@Override
	public void finishDecryption() {
		finishMode(OperationMode.decrypt);
		
	}
	//Retrieve the certificate
	@Override
	public CertificateEx getCertificate() {
		// Returns null when no session is selected.
		return session==null ? null : session.getSelectedKey().getCertificate();
	}

	//Sign
	@Override
	public byte[] signDigest(byte[] digest) throws LocalizedException {
		// Returns null instead of throwing when no signing session is open.
		if (session!=null && session.isMode(OperationMode.sign))
		{
			try
			{
				PKCS11 p11 = session.getP11();
				OneTimeKeyData keyData = (OneTimeKeyData) session.getSelectedKey().getData();
				
				/* NOTE!
					The digest is encoded as an ASN.1 DigestInfo with the signature hash algorithm
					before being signed with the RSA mechanism.
				*/
				
				//With raw RSA (CKM_RSA_X_509) the PKCS#1 type 1 padding is added here
				DigestInfo di = new DigestInfo(session.getAlgorithms().getSignatureHashAlgor(), digest);
				byte[] digestEncoded = di.getEncoded("DER");
				if (session.getMechanism() == PKCS11Constants.CKM_RSA_X_509) {
					// The modulus length rounded up to whole bytes, for example 2048 bits gives
					// (2048+7)>>3 = 256 and 2047 bits also gives 256.
					int len = ((keyData.getBits() + 7) >> 3);
					digestEncoded = padding_add_PKCS1_type_1(digestEncoded, len);
				}

				//C_SignInit -> C_Sign
				p11.C_SignInit(session.getHsession(), new CK_MECHANISM(session.getMechanism()), keyData.getHkey());
				// With CKM_RSA_PKCS the token adds the PKCS#1 padding itself, so the DER
				// DigestInfo is passed unpadded.
				byte[] signedBytes= p11.C_Sign(session.getHsession(), digestEncoded);
				return signedBytes;
			}
			catch (Exception e)
			{
				if (e instanceof LocalizedException)
					throw (LocalizedException) e;
				throw new LocalizedException("error.signFailed", e);
			}
		}
		return null;
	}

	//PKCS#1 type 1 padding: 00 01 FF..FF 00 data
	private static byte[] padding_add_PKCS1_type_1(byte[] data, int len) throws LocalizedException
	{
		// The block needs 11 bytes of overhead: 00, 01, at least eight FF bytes and 00; for a
		// 256-byte block the data can be at most 245 bytes.
		if (data.length> len-11)
			throw new LocalizedException("errro.paddingDataTooLarge");
		byte[] ret = new byte[len];
		ret[0]=0x0;
		ret[1]=0x1;
		// j is the index of the 00 separator; for len 256 and 51 data bytes, j is 204, FF fills
		// indexes 2 to 203 and the data fills 205 to 255.
		int j = len-1-data.length;
		Arrays.fill(ret, 2, j, (byte)0xFF); //Padding after head
		ret[j]=0x0;
		System.arraycopy(data, 0, ret, j+1, data.length);
		return ret;
	}


	//Decryption
	@Override
	public byte[] decrypt(byte[] encrypted) throws LocalizedException
	{
		if (session!=null && session.isMode(OperationMode.decrypt))
		{
			try
			{
				PKCS11 p11 = session.getP11();
				OneTimeKeyData keyData = (OneTimeKeyData) session.getSelectedKey().getData();
				

				p11.C_DecryptInit(session.getHsession(), new CK_MECHANISM(session.getMechanism()), keyData.getHkey());
				// The output buffer is sized to the input, and the actual plaintext length comes
				// from the return value of C_Decrypt.
				byte[] decrypted=new byte[encrypted.length]; //Actual length can be lower...
				
				int length = p11.C_Decrypt(session.getHsession(), 0L, encrypted, 0, encrypted.length, 0L, decrypted, 0, decrypted.length);
				byte[] ret;
				if (session.getMechanism() == PKCS11Constants.CKM_RSA_X_509) {
					// Raw RSA yields the whole padded block, so the padding is checked and
					// stripped here; with CKM_RSA_PKCS the token has already removed it.
					ret = padding_check_PKCS1(decrypted, length);
				}
				else {
					ret = new byte[length];
					if (length!=0)
						System.arraycopy(decrypted, 0, ret, 0, length);
				}
				return ret;
			}
			catch (Exception e)
			{
				if (e instanceof LocalizedException)
					throw (LocalizedException) e;
				throw new LocalizedException("error.faildeToDecrypt", e, e.getLocalizedMessage());
			}
		}
		return null;
	}

	
	//Checks and removes PKCS#1 type 1 or type 2 padding
	private static byte[] padding_check_PKCS1(byte[] data, int len) throws LocalizedException
	{
		byte PADDIGN_TYPE_1 = 1;
		byte PADDING_TYPE_2 = 2;
		int k = 0;
		if ((len<11) || (data[k++]!=0x0))
			throw new LocalizedException("error.badPadding");
		byte padding = data[k++];
		if (padding!=PADDIGN_TYPE_1 && padding!=PADDING_TYPE_2)
			throw new LocalizedException("error.badPadding");
		//Search the 0x0 padding end
		for (int b;;)
		{
			// k already points past the byte read. A zero at index 10 leaves k at 11, the smallest
			// accepted, which gives exactly eight padding bytes.
			b = data[k++] & 0xFF;
			if (b==0x0)
			{
				//Ok... end padding
				if (k<11) //8 padding bytes at least
					throw new LocalizedException("error.badPadding");
				break;
			}
			else if (k==len)
				throw new LocalizedException("error.badPadding");
			else if (padding==PADDIGN_TYPE_1 && b!=0xFF)
				throw new LocalizedException("error.badPadding");
		}
		// For a 256-byte block whose separator is at index 204, k is 205 and 51 bytes are
		// returned.
		len-=k;
		byte[] ret = new byte[len];
		if (len!=0)
			System.arraycopy(data, k, ret, 0, len);
		return ret;
	}
	

	//List certificates
	@Override
	public List<CertificateEx> listCertificates(boolean logon) throws LocalizedException {
		// Takes the lock so listing waits while another thread holds an open operation; the same
		// thread may list while holding it.
		lock.lock();
		try
		{
			DeviceSelector.SelectedModule selectedModule = deviceSelector.getSelectedModule();
			return selectedModule.getCertificates();
		}
		finally
		{
			lock.unlock();
		}
	}

	@Override
	public KeySelector getKeySelector() {
		return keySelector;
	}
	
	/**
	 * Affects only later signing selects that open a new session; decryption uses the selector
	 * passed to selectForDecryption.
	 */
	@Override
	public void setKeySelector(KeySelector keySelector) {
		this.keySelector = keySelector;
	}
	

}
