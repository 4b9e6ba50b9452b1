/*
 * Keeps certificates and CRLs in relational tables: one row of searchable metadata per object in a
 * main table, and its DER encoding, Base64-encoded and cut into numbered chunks, in a companion
 * data table. Adds and deletes run on a transacted connection that is marked for commit only after
 * every statement succeeds. Lookups open a read-only connection, turn selector fields into column
 * filters, rebuild each hit from its chunks and mark this store as its source. When a selector
 * yields no filter, the search scans every row of the type and applies the post-matcher to each. A
 * CRL search for a certificate can be handed to the CRL update handler through an inner query
 * object bound to the open connection.
 */
package it.torriro.jdigitalsign.crypt2.store.impl.db;

import it.torriro.jdigitalsign.crypt2.store.CertStoreCookies;
import it.torriro.jdigitalsign.crypt2.store.CertStoreType;
import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.crypt2.store.CrlEx;
import it.torriro.jdigitalsign.crypt2.store.ObjectId;
import it.torriro.jdigitalsign.crypt2.store.ObjectTypes;
import it.torriro.jdigitalsign.crypt2.store.X509CRLSelectorEx;
import it.torriro.jdigitalsign.crypt2.store.impl.CertStoreBase;
import it.torriro.jdigitalsign.crypt2.store.itf.BaseStoreEx;
import it.torriro.jdigitalsign.crypt2.store.itf.CertStoreObject;
import it.torriro.jdigitalsign.crypt2.store.itf.CrlUpdateHandler;
import it.torriro.jdigitalsign.crypt2.store.itf.SerializableStore;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.UnexpectedException;
import it.torriro.jdigitalsign.utils.db.QueryBuilder;
import it.torriro.jdigitalsign.utils.db.TransactedConnection;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.ServiceName;
import it.torriro.jdigitalsign.utils.service.itf.DbConnectionFactory;

import java.io.File;
import java.io.IOException;
import java.security.cert.X509CRLSelector;
import java.security.cert.X509CertSelector;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.util.encoders.Base64;

public class CertStoreDb extends CertStoreBase implements SerializableStore {
	/**
	 * Main metadata table for each object type, which prepareSqlFor puts into a %s template; only
	 * cert and crl are mapped.
	 */
	private static Map<ObjectTypes, String> TABLE_NAMES = new HashMap<ObjectTypes, String>(ObjectTypes.values().length);
	/**
	 * Chunk tables holding the Base64 text, keyed by ID and ordered by SEQ; prepareDataSqlFor
	 * reads from this map.
	 */
	private static Map<ObjectTypes, String> DATA_TABLE_NAMES = new HashMap<ObjectTypes, String>(ObjectTypes.values().length);

	/**
	 * Supplies the DbConnectionFactory; each public operation fetches a fresh connection through
	 * it.
	 */
	private final ServiceFactory sf;

	static {
		TABLE_NAMES.put(ObjectTypes.cert, "JDS_CERTSTORE");
		DATA_TABLE_NAMES.put(ObjectTypes.cert, "JDS_CERTSTORE_DATA");
		TABLE_NAMES.put(ObjectTypes.crl, "JDS_CRLSTORE");
		DATA_TABLE_NAMES.put(ObjectTypes.crl, "JDS_CRLSTORE_DATA");
	}
	
	/**
	 * Gives the CRL update handler a view of one search: lookups reuse the caller's read-only
	 * connection, while adds and deletes go through the outer store's own transacted connections.
	 */
	private class ThisQueryInstance implements CrlUpdateHandler.CrlQueryInstance {
		private final Connection conn;
		private final X509CRLSelector selector;
		private final CertStoreBase.PostMatcher matcher;
		private final CertStoreCookies cookies;
		private final Date validDate;

		public ThisQueryInstance(Connection conn,
								 X509CRLSelector selector,
								 CertStoreBase.PostMatcher matcher,
								 CertStoreCookies cookies) {
			// The check date comes from the extended selector when there is one; otherwise it is
			// the moment this query object is built.
			this.validDate = selector instanceof X509CRLSelectorEx ?
				((X509CRLSelectorEx)selector).getValidDate() : new Date();
			this.conn = conn;
			this.selector = selector;
			this.matcher = matcher;
			this.cookies = cookies;
		}

		@Override
		public Collection<CrlEx> getCrls() {
			try {
				// findCrls returns null when the selector names no issuer, and that case yields an
				// empty list here rather than a full scan.
				Collection<CertStoreObject> foundValues = findCrls(conn, selector);
				List<CrlEx> ret = new ArrayList<CrlEx>(foundValues != null ? foundValues.size() : 0);
				if (foundValues != null) {
					for (Iterator iterator = foundValues.iterator(); iterator.hasNext(); ) {
						CertStoreObject value = (CertStoreObject)iterator.next();
						// Only CRLs accepted by the caller's post-matcher are returned, so the
						// handler sees the same filtering as internalFind.
						if (matcher.matches(value))
							ret.add((CrlEx)value);
					}
				}

				return ret;
			} catch (Throwable t) {
				throw UnexpectedException.makeUnexpectedException(t);
			}
		}

		@Override
		public void addCrl(CrlEx crl) throws LocalizedException {
			try {
				// Checking first makes re-adding a known CRL a silent no-op instead of the
				// error.storeObjectExists failure that the inner add raises.
				if (exists(conn, ObjectTypes.crl, crl.getId().toString()))
					return;

				// Calls the public add, which opens its own transacted connection, because
				// internalFind set conn read-only.
				add(ObjectTypes.crl, crl);
			} catch (Throwable t) {
				if (t instanceof LocalizedException)
					throw (LocalizedException)t;
				
				throw new LocalizedException(t);
			}
		}

		@Override
		public void deleteCrl(CrlEx crl) {
			try {
				// Runs in its own transaction; store errors are rethrown unchecked because this
				// interface method declares no checked exception.
				delete(ObjectTypes.crl, crl.getId());
			} catch (LocalizedException e) {
				throw UnexpectedException.makeUnexpectedException(e);
			}
		}

		@Override
		public void removeExpiredCrls(Date now) {

		}

		@Override
		public Date getValidDate() {
			return validDate;
		}

		@Override
		public CertificateEx getCert() {
			// The cast holds because internalFind builds this object only when the checked
			// certificate is a CertificateEx.
			return (CertificateEx)selector.getCertificateChecking();
		}

		@Override
		public CertStoreCookies getCookies() {
			return cookies;
		}
	}
	
	
	/**
	 * sf must be able to provide a DbConnectionFactory before any store operation is called.
	 */
	public CertStoreDb(ServiceFactory sf, CertStoreType type) {
		super(type);
		this.sf = sf;
	}

	private static String prepareSqlFor(ObjectTypes type, String template) {
		// Example: cert with "SELECT ID FROM %s WHERE ID = ?" gives "SELECT ID FROM JDS_CERTSTORE
		// WHERE ID = ?".
		return String.format(template, TABLE_NAMES.get(type));
	}

	private static String prepareDataSqlFor(ObjectTypes type, String template) {
		return String.format(template, DATA_TABLE_NAMES.get(type));
	}
	
	@Override
	public <T> T add(ObjectTypes type, T object) throws LocalizedException {
		DbConnectionFactory factory = (DbConnectionFactory)sf.getService(ServiceName.DbConnectionFactory);
		try {
			TransactedConnection conn = new TransactedConnection(factory.getConnection());
			try {
				T ret = add(conn, type, object);
				conn.setCommit(true);
				return ret;
			} finally {
				conn.finalizeSession();
			}
		} catch (Throwable t) {
			if (t instanceof LocalizedException)
				throw (LocalizedException)t;
			
			throw new LocalizedException(t);
		}
	}


	/**
	 * Rejects an ID already in the main table, then stores a duplicate whose source is this store.
	 * The caller's instance is left untouched, and the returned object is the stored copy.
	 */
	private <T> T add(Connection conn, ObjectTypes type, T object) throws LocalizedException, SQLException, IOException {
		if (object instanceof CertStoreObject) {
			String id = ((CertStoreObject)object).getId().toString();
			if (exists(conn, type, id))
				throw new LocalizedException("error.storeObjectExists");

			object = (T)((CertStoreObject)object).duplicate();
			((CertStoreObject)object).setSource(this);
		}

		if (ObjectTypes.cert.equals(type))
			add(conn, (CertificateEx)object);
		else if (ObjectTypes.crl.equals(type))
			add(conn, (CrlEx)object);


		return object;
	}

	/**
	 * True when at least one row of the type's main table has this ID; the statement and result
	 * set are closed in finally blocks.
	 */
	private boolean exists(Connection conn, ObjectTypes type, String id) throws SQLException {
		PreparedStatement check = conn.prepareStatement(prepareSqlFor(type, "SELECT ID FROM %s WHERE ID = ?"));
		try {
			check.setString(1, id);
			ResultSet rs = check.executeQuery();
			try {
				return rs.next();
			} finally {
				rs.close();
			}
		} finally {
			check.close();
		}
	}

	/**
	 * Issuer, subject and public key are saved both as text and as ObjectId strings of their
	 * encodings. findCerts filters on those ObjectId columns, so both sides must encode the values
	 * the same way.
	 */
	private void add(Connection conn, CertificateEx cert) throws SQLException, IOException {

		PreparedStatement ps = conn.prepareStatement("INSERT INTO JDS_CERTSTORE (ID, ISSUER, SUBJECT, ISSUER_HASH, SUBJECT_HASH, SERIAL, PUBKEY_HASH, SKID) VALUES (?,?,?,?,?,?,?,?)");
		try {
			X500Name issuer = cert.getCertStructure().getIssuer();
			X500Name subject = cert.getCertStructure().getSubject();
			ps.setString(1, cert.getId().toString());
			ps.setString(2, issuer.toString());
			ps.setString(3, subject.toString());
			ps.setString(4, new ObjectId(issuer.getEncoded("DER")).toString());
			ps.setString(5, new ObjectId(subject.getEncoded("DER")).toString());
			ps.setString(6, cert.getSerialNumber().toString());
			ps.setString(7, new ObjectId(cert.getPublicKey().getEncoded()).toString());
			String skid = null;
			// The extension value arrives wrapped in an OCTET STRING; getOctets unwraps it once,
			// and the Base64 result matches the text findCerts builds from a selector's key
			// identifier. A missing or empty extension stores SQL NULL.
			byte[] extVal = cert.getExtensionValue(Extension.subjectKeyIdentifier.getId());
			if (extVal != null && extVal.length != 0) {
				ASN1OctetString keyid = ASN1OctetString.getInstance(extVal);
				skid = new String(Base64.encode(keyid.getOctets()));
			}
			ps.setString(8, skid);

			ps.executeUpdate();

		} finally {
			ps.close();
		}

		// Written after the metadata row on the same connection, so both land in the same
		// transaction.
		saveData(conn, "JDS_CERTSTORE_DATA", cert.getId().toString(), cert.getCertStructure().getEncoded("DER"));
	}


	private void add(Connection conn, CrlEx crl) throws SQLException, IOException {
		PreparedStatement ps = conn.prepareStatement("INSERT INTO JDS_CRLSTORE (ID, ISSUER, ISSUER_HASH, URL, DP_REASON_FLAGS, UPDATE_DATE) VALUES (?,?,?,?,?,?)");
		try {
			X500Name issuer = crl.getCrlStructure().getIssuer();
			ps.setString(1, crl.getId().toString());
			ps.setString(2, issuer.toString());
			ps.setString(3, new ObjectId(issuer.getEncoded("DER")).toString());
			ps.setString(4, crl.getUrl());
			// Absent reason flags are stored as SQL NULL, so restoreData can tell them apart from
			// zero.
			if (crl.getDpReasonFlags() != null)
				ps.setInt(5, crl.getDpReasonFlags());
			else
				ps.setNull(5, Types.INTEGER);
			ps.setTimestamp(6, new java.sql.Timestamp(crl.getUpdateDate()));

			ps.executeUpdate();

		} finally {
			ps.close();
		}

		saveData(conn, "JDS_CRLSTORE_DATA", crl.getId().toString(), crl.getCrlStructure().getEncoded("DER"));
	}
	
	/**
	 * Example: DER data whose Base64 text is 4500 characters becomes three rows, SEQ 0, 1 and 2,
	 * holding 2000, 2000 and 500 characters. Empty data inserts no row, which restoreDataBytes
	 * later reads as absent.
	 */
	private void saveData(Connection conn, String table, String id, byte[] data) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(String.format("INSERT INTO %s (ID, SEQ, DATA) VALUES (?,?,?)", table));
		try {
			String encoded = new String(Base64.encode(data));
			//split into chunks
			int maxSize = 2000;
			int p = 0;
			int seq = 0;
			while (p < encoded.length()) {
				int pieceLen = Math.min(maxSize, encoded.length()-p);
				String piece = encoded.substring(p, p + pieceLen);
				ps.setString(1, id);
				ps.setInt(2, seq);
				ps.setString(3, piece);
				ps.executeUpdate();
				p += pieceLen;
				++seq;
			}
		} finally {
			ps.close();
		}
	}
	
	private byte[] restoreDataBytes(Connection conn, ObjectTypes type, String id) throws SQLException {
		// ORDER BY SEQ puts the chunks back in the order saveData wrote them; joining them in any
		// other order would corrupt the Base64 text.
		PreparedStatement ps = conn.prepareStatement(prepareDataSqlFor(type, "SELECT DATA FROM %s WHERE ID = ? ORDER BY SEQ"));
		try {
			ps.setString(1, id);
			ResultSet rs = ps.executeQuery();
			try {
				StringBuilder sb = new StringBuilder();
				while (rs.next()) {
					sb.append(rs.getString("DATA"));
				}
				// No chunk rows means the ID is unknown, and this is reported as null instead of
				// an empty array.
				if (sb.length() == 0)
					return null;
				
				return Base64.decode(sb.toString());
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
		
	}
	
	/**
	 * Parses the stored bytes into a CertificateEx or a CrlEx; a CRL also gets its URL, reason
	 * flags and update date from its metadata row. Returns null when no data exists, and any parse
	 * or query failure surfaces as an IOException.
	 */
	private CertStoreObject restoreData(Connection conn, ObjectTypes type, String id) throws IOException, SQLException {
		byte[] data = restoreDataBytes(conn, type, id);
		if (data == null)
			return null;
		
		CertStoreObject ret = null;
		try {
			if (ObjectTypes.cert.equals(type))
				ret = new CertificateEx(data);
			else if (ObjectTypes.crl.equals(type)) {
				CrlEx crl = new CrlEx(data);
				ret = crl;
				PreparedStatement ps = conn.prepareStatement("SELECT URL, DP_REASON_FLAGS, UPDATE_DATE FROM JDS_CRLSTORE WHERE ID = ?");
				try {
					ps.setString(1, id);
					ResultSet rs = ps.executeQuery();
					try {
						if (rs.next()) {
							crl.setUrl(rs.getString("URL"));
							// getInt yields 0 for SQL NULL, so wasNull is checked to restore a
							// null value.
							crl.setDpReasonFlags(rs.getInt("DP_REASON_FLAGS"));
							if (rs.wasNull())
								crl.setDpReasonFlags(null);
							java.sql.Timestamp updateDate = rs.getTimestamp("UPDATE_DATE");
							// A null update date leaves whatever value CrlEx set while parsing.
							if (updateDate != null)
								crl.setUpdateDate(updateDate.getTime());
						}
					} finally {
						rs.close();
					}
				} finally {
					ps.close();
				}
			}
		} catch (Exception e) {
			throw new IOException(e);
		}

		
		ret.setSource(this);
		
		return ret;
	}
	

	@Override
	public void delete(ObjectTypes type, ObjectId id) throws LocalizedException {
		DbConnectionFactory factory = (DbConnectionFactory)sf.getService(ServiceName.DbConnectionFactory);
		try {
			TransactedConnection conn = new TransactedConnection(factory.getConnection());
			try {
				PreparedStatement del = conn.prepareStatement(prepareSqlFor(type, "DELETE FROM %s WHERE ID = ?"));
				PreparedStatement deldata = conn.prepareStatement(prepareDataSqlFor(type, "DELETE FROM %s WHERE ID = ?"));
				try {
					del.setString(1, id.toString());
					del.executeUpdate();
					deldata.setString(1, id.toString());
					deldata.executeUpdate();
				} finally {
					deldata.close();
					del.close();
				}
				conn.setCommit(true);
			} finally {
				conn.finalizeSession();
			}
		} catch (Throwable t) {
			if (t instanceof LocalizedException)
				throw (LocalizedException)t;

			throw new LocalizedException(t);
		}
	}

	@Override
	public void iterateDatabase(ObjectTypes type, BaseStoreEx.DbIterator iterator, CertStoreCookies cookies) throws LocalizedException {
		iterateDatabase_(type, iterator);
	}


	private void iterateDatabase_(final ObjectTypes type, final BaseStoreEx.DbIterator iterator) throws LocalizedException {
		//iterate every object of the given type on db
		DbConnectionFactory factory = (DbConnectionFactory)sf.getService(ServiceName.DbConnectionFactory);
		try {
			Connection conn = factory.getConnection();
			try {
				// Each row is rebuilt with further queries on the same read-only connection while
				// the ID result set is still open.
				conn.setReadOnly(true);
				PreparedStatement ps = conn.prepareStatement(prepareSqlFor(type, "SELECT ID FROM %s"));
				try {
					ResultSet rs = ps.executeQuery();
					try {
						while (rs.next()) {
							CertStoreObject obj = restoreData(conn, type, rs.getString("ID"));
							iterator.iterate(type, obj);
						}
					} finally {
						rs.close();
					}
				} finally {
					ps.close();
				}
			} finally {
				conn.close();
			}
		} catch (Throwable t) {
			if (t instanceof LocalizedException)
				throw (LocalizedException)t;

			throw new LocalizedException(t);
		}

	}	

	@Override
	public CertificateEx getCert(ObjectId id, CertStoreCookies cookies) throws LocalizedException {
		DbConnectionFactory factory = (DbConnectionFactory)sf.getService(ServiceName.DbConnectionFactory);
		try {
			Connection conn = factory.getConnection();
			try {
				conn.setReadOnly(true);
				return (CertificateEx)restoreData(conn, ObjectTypes.cert, id.toString());
			} finally {
				conn.close();
			}
		} catch (Throwable t) {
			if (t instanceof LocalizedException)
				throw (LocalizedException)t;

			throw new LocalizedException(t);
		}
	}

	@Override
	protected <T> void internalFind(final Collection<T> collection, Object selector, CertStoreCookies cookies, final CertStoreBase.PostMatcher matcher) throws LocalizedException {
		Collection<?> foundValues = null;
		DbConnectionFactory factory = (DbConnectionFactory)sf.getService(ServiceName.DbConnectionFactory);
		try {
			Connection conn = factory.getConnection();
			try {
				conn.setReadOnly(true);
				if (selector instanceof X509CertSelector)
					foundValues = findCerts(conn, (X509CertSelector)selector);
				else if (selector instanceof X509CRLSelector) {
					X509CRLSelector crlSelector = (X509CRLSelector)selector;
					if (crlSelector.getCertificateChecking() != null &&
							crlSelector.getCertificateChecking() instanceof CertificateEx &&
							crlUpdater != null) {

						foundValues = crlUpdater.checkUpdateCrl(new ThisQueryInstance(conn,
								crlSelector,
								matcher,
								cookies));
					} else {
						foundValues = findCrls(conn, crlSelector);
					}
				}
			} finally {
				conn.close();
			}
		} catch (Throwable t) {
			if (t instanceof LocalizedException)
				throw (LocalizedException)t;

			throw new LocalizedException(t);
		}

		if (foundValues != null) {
			for (Iterator iterator = foundValues.iterator(); iterator.hasNext(); ) {
				Object value = iterator.next();
				if (matcher.matches(value))
					collection.add((T)value);
			}
		} else {
			// Opens a second connection because the first is already closed; every object of the
			// type is restored and passed through the matcher.
			iterateDatabase_(selector instanceof X509CRLSelector ? ObjectTypes.crl : ObjectTypes.cert, new BaseStoreEx.DbIterator() {
				@Override
				public void iterate(ObjectTypes type, Object value) {
					if (matcher.matches(value))
						collection.add((T)value);
				}
			});
		}
	}

	/**
	 * Each non-null selector field adds a column condition, and the conditions are built with
	 * "and". For example, a selector with only serial number 1234 and an issuer filters on SERIAL
	 * "1234" and the issuer's ObjectId string. With no field set it returns null, so the caller
	 * scans instead.
	 */
	private Collection<CertStoreObject> findCerts(Connection conn, X509CertSelector selector) throws IOException, SQLException {
		QueryBuilder qb = new QueryBuilder();
		if (selector.getCertificate() != null)
			qb.add("ID", new ObjectId(selector.getCertificate()).toString());
		if (selector.getSubjectKeyIdentifier() != null)
			qb.add("SKID", new String(Base64.encode(selector.getSubjectKeyIdentifier())));
		if (selector.getSubjectPublicKey() != null)
			qb.add("PUBKEY_HASH", new ObjectId(selector.getSubjectPublicKey().getEncoded()).toString());
		if (selector.getSubject() != null)
			qb.add("SUBJECT_HASH", new ObjectId(selector.getSubject().getEncoded()).toString());
		if (selector.getSerialNumber() != null)
			qb.add("SERIAL", selector.getSerialNumber().toString());
		if (selector.getIssuer() != null)
			qb.add("ISSUER_HASH", new ObjectId(selector.getIssuer().getEncoded()).toString());
		if (qb.isEmpty())
			return null; //no matcher

		Collection<CertStoreObject> ret = new ArrayList<CertStoreObject>();
		PreparedStatement ps = conn.prepareStatement("SELECT ID FROM JDS_CERTSTORE" + qb.buildWhere("and"));
		try {
			qb.apply(ps);
			ResultSet rs = ps.executeQuery();
			try {
				while (rs.next()) {
					ret.add(restoreData(conn, ObjectTypes.cert, rs.getString("ID")));
				}
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
		
		return ret;
	}
	
	private Collection<CertStoreObject> findCrls(Connection conn, X509CRLSelector selector) throws IOException, SQLException {
		QueryBuilder qb = new QueryBuilder();
		// Only the issuer list becomes conditions, built with "or" so that a CRL from any listed
		// issuer is found; other selector fields are not used in the query.
		if (selector.getIssuers() != null) {
			for (X500Principal issuer : selector.getIssuers()) {
				qb.add("ISSUER_HASH", new ObjectId(issuer.getEncoded()).toString());
			}
		}

		if (qb.isEmpty())
			return null; //no matcher

		Collection<CertStoreObject> ret = new ArrayList<CertStoreObject>();
		PreparedStatement ps = conn.prepareStatement("SELECT ID FROM JDS_CRLSTORE" + qb.buildWhere("or"));
		try {
			qb.apply(ps);
			ResultSet rs = ps.executeQuery();
			try {
				while (rs.next()) {
					ret.add(restoreData(conn, ObjectTypes.crl, rs.getString("ID")));
				}
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}

		return ret;
	}	
	

	/**
	 * Nothing is kept on the file system: the path accessors return null, load, save and saveAs do
	 * nothing, and isModified reports no change.
	 */
	@Override
	public File getPath() {
		return null;
	}

	@Override
	public File getDefaultPath() {
		return null;
	}

	@Override
	public void setDefaultPath(File defaultPath) {
	}

	@Override
	public void load(File path) throws LocalizedException {

	}

	@Override
	public void save() throws LocalizedException {

	}

	@Override
	public void saveAs(File path) throws LocalizedException {

	}

	@Override
	public boolean isModified() {
		return false;
	}
	
}
