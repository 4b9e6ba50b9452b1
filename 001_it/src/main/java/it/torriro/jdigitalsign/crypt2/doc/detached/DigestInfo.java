/*
 * Holds one finished digest with its algorithm name and OID. It can also keep a saved copy of the
 * digest state, taken before finishing, from which more data can be hashed.
 */
package it.torriro.jdigitalsign.crypt2.doc.detached;

import java.security.MessageDigest;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public class DigestInfo {
   private final byte[] digest;
   private final String algorithm;
   private final ASN1ObjectIdentifier oid;
   private final MessageDigest unfinishedState;

   public DigestInfo(final byte[] digest, final String algorithm, final ASN1ObjectIdentifier oid) {
      super();
      this.algorithm = algorithm;
      this.digest = digest;
      this.oid = oid;
      unfinishedState = null;
   }

   public DigestInfo(final MessageDigest unfinishedState, final ASN1ObjectIdentifier oid, final boolean cacheUnfinishedState) {
      MessageDigest unfinishedStateCopy = null;
      // Clone before calling digest(), which finishes and resets the MessageDigest; if cloning
      // fails, the saved state stays null.
      if (cacheUnfinishedState) {
         try {
            unfinishedStateCopy = (MessageDigest) unfinishedState.clone();
         } catch (Exception e) {
         }
      }
      this.algorithm = unfinishedState.getAlgorithm();
      this.digest = unfinishedState.digest();
      this.oid = oid;
      this.unfinishedState = unfinishedStateCopy;
   }

   public byte[] getDigest() {
      return digest;
   }

   public String getAlgorithm() {
      return algorithm;
   }

   public ASN1ObjectIdentifier getOid() {
      return oid;
   }

   /**
    * Hands out a fresh clone on each call, so callers never advance the saved state; returns null
    * when nothing was saved.
    */
   public MessageDigest copyUnfinishedState() {
      MessageDigest unfinishedStateCopy = null;
      if (unfinishedState != null) {
         try {
            unfinishedStateCopy = (MessageDigest) unfinishedState.clone();
         } catch (Exception e) {
         }
      }
      return unfinishedStateCopy;
   }
}
