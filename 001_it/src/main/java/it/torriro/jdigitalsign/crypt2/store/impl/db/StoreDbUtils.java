/*
 * Persists a store's bytes as Base64 text split into ordered rows of JDS_STORES_DATA keyed by
 * store name, plus a per-store timestamp kept through DbUtils metadata. saveStore replaces all
 * rows and then stamps the time. loadStore joins the rows in SEQ order and decodes them.
 * getStoreProperties reads back the stamp.
 */
package it.torriro.jdigitalsign.crypt2.store.impl.db;

import it.torriro.jdigitalsign.utils.db.DbUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.bouncycastle.util.encoders.Base64;

public abstract class StoreDbUtils {

  public static Timestamp getStoreProperties(Connection conn, String name) throws SQLException {
    return DbUtils.getMetadata(conn, name);
  }

  public static byte[] loadStore(Connection conn, String name) throws SQLException {
    // ORDER BY SEQ is required because the chunks are only valid Base64 once joined in the order
    // saveStore wrote them.
    PreparedStatement ps = conn.prepareStatement("SELECT DATA FROM JDS_STORES_DATA WHERE STORE = ? ORDER BY SEQ");
    try {
      ps.setString(1, name);
      ResultSet rs = ps.executeQuery();
      try {
        StringBuilder sb = new StringBuilder();
        while(rs.next()) {
          sb.append(rs.getString("DATA"));
        }
        return Base64.decode(sb.toString());
      }
      finally {
        rs.close();
      }
    }
    finally {
      ps.close();
    }
  }

  public static void saveStore(Connection conn, String name, byte[] data) throws SQLException {
    PreparedStatement deleteData = conn.prepareStatement("DELETE FROM JDS_STORES_DATA WHERE STORE = ?");
    PreparedStatement insertData = conn.prepareStatement("INSERT INTO JDS_STORES_DATA (STORE, SEQ, DATA) VALUES (?,?,?)");
    try {
      deleteData.setString(1, name);
      // Deleting first keeps no leftover chunks from a longer earlier store, whose higher SEQ rows
      // would otherwise be appended on load.
      deleteData.executeUpdate();

      String encoded = new String(Base64.encode(data));

      // Splits the text into chunks of at most 2000 characters. For example, 4500 characters
      // become seq 0 (0–1999), seq 1 (2000–3999) and seq 2 (4000–4499, 500 characters).
      int maxSize = 2000;
      int p = 0;
      for(int seq = 0; p < encoded.length(); seq++) {
        int pieceLen = Math.min(maxSize, encoded.length() - p);
        String piece = encoded.substring(p, p + pieceLen);
        insertData.setString(1, name);
        insertData.setInt(2, seq);
        insertData.setString(3, piece);
        insertData.executeUpdate();
        p += pieceLen;
      }

      // Stamped after all rows are written; this is the timestamp the database SPI's getLastUpdate
      // returns.
      DbUtils.setMetadata(conn, name, new Timestamp(System.currentTimeMillis()));
    }
    finally {
      insertData.close();
      deleteData.close();
    }
  }
}
