/*
 * Keeps the activation profile as a named store in the database reached through the
 * DbConnectionFactory service. load reads the stored bytes over a read-only connection and closes
 * it, then parses and verifies them with ActivationProfileSerializer. store writes the given bytes
 * inside a transaction and caches the given data without parsing the bytes. setServiceFactory must
 * be called before either method, since both look up services through sf.
 */
package it.torriro.biosign.activation;

import it.torriro.jdigitalsign.crypt2.store.impl.db.StoreDbUtils;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.db.TransactedConnection;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.ServiceName;
import it.torriro.jdigitalsign.utils.service.itf.DbConnectionFactory;

import java.io.ByteArrayInputStream;
import java.sql.Connection;

public class ActivationProfileDb implements ActivationProfile {

	private static final String STORE_NAME = "ACTIVATION_PROFILE";

	private ServiceFactory sf;
	/**
	 * Cached result; null until a load finds a non-empty store or store is called.
	 */
	private ActivationProfileData data;

	@Override
	public void setServiceFactory(ServiceFactory sf) {
		this.sf = sf;
	}

	@Override
	public void load() throws LocalizedException {
		try {
			DbConnectionFactory factory = (DbConnectionFactory) sf.getService(ServiceName.DbConnectionFactory);
			byte[] binary;
			Connection conn = factory.getConnection();
			try {
				conn.setReadOnly(true);
				binary = StoreDbUtils.loadStore(conn, STORE_NAME);
				if (binary == null || binary.length == 0) {
					// An absent or empty store is not an error and leaves data as it was.
					return;
				}
			} finally {
				conn.close();
			}
			ActivationProfileSerializer serializer = new ActivationProfileSerializer(sf);
			serializer.load(new ByteArrayInputStream(binary));
			data = serializer.getData();
		} catch (Exception e) {
			if (e instanceof LocalizedException) {
				throw (LocalizedException) e;
			} else {
				throw new LocalizedException("error.apLoad", e.getLocalizedMessage(), e);
			}
		}
	}

	@Override
	public void store(byte[] binary, ActivationProfileData data) throws Exception {
		DbConnectionFactory factory = (DbConnectionFactory) sf.getService(ServiceName.DbConnectionFactory);
		TransactedConnection conn = new TransactedConnection(factory.getConnection());
		try {
			StoreDbUtils.saveStore(conn, STORE_NAME, binary);
			// Data is replaced only after the save succeeded; if saveStore throws, setCommit is
			// skipped and data keeps its old value.
			this.data = data;
			conn.setCommit(true);
		} finally {
			conn.finalizeSession();
		}
	}

	@Override
	public ActivationProfileData getData() {
		return data;
	}

}
