/*
 * Maps digest algorithm OIDs to DigestInfo values for one content. setData computes digests
 * eagerly for a list of algorithms, by default the SHA-1 and SHA-256 entries of the static table.
 * A lookup that misses computes the digest lazily when getDataNoCheck returns content. Only a
 * subclass can supply that content, since here getDataNoCheck always returns null.
 */
package it.torriro.jdigitalsign.crypt2.doc.detached;

import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.UnexpectedException;
import it.torriro.jdigitalsign.utils.bc.BouncyCastleUtils;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;

public class ContentDigestsHolder {
   /**
    * Keys are provider algorithm names, and their order is the order of the default digests and of
    * the chained stream digesters.
    */
   public static final Map<String, ASN1ObjectIdentifier> digestalgs;

   static {
      digestalgs = new LinkedHashMap<>(2);
      digestalgs.put("SHA-1", OIWObjectIdentifiers.idSHA1);
      digestalgs.put("SHA-256", NISTObjectIdentifiers.id_sha256);
   }

   /**
    * When true, each DigestInfo keeps a clone of the digest state taken before finishing, so more
    * data can be appended later.
    */
   private final boolean cacheUnfinishedState;
   private final Map<ASN1ObjectIdentifier, DigestInfo> digests;

   public ContentDigestsHolder() {
      this(false);
   }

   public ContentDigestsHolder(final boolean cacheUnfinishedState) {
      this.cacheUnfinishedState = cacheUnfinishedState;
      digests = new LinkedHashMap<>();
   }

   public ContentDigestsHolder(final ContentDataChunks data) {
      this(data, false);
   }

   public ContentDigestsHolder(final ContentDataChunks data, final boolean cacheUnfinishedState) {
      this(data, digestalgs.values(), cacheUnfinishedState);
   }

   public ContentDigestsHolder(final ContentDataChunks data, final Collection<ASN1ObjectIdentifier> digestalgs) {
      this(data, digestalgs, false);
   }

   public ContentDigestsHolder(final ContentDataChunks data, final Collection<ASN1ObjectIdentifier> digestalgs, final boolean cacheUnfinishedState) {
      this.cacheUnfinishedState = cacheUnfinishedState;
      digests = new LinkedHashMap<>();
      setData(data, digestalgs);
   }

   static public DigestInfo calculateDigest(final ASN1ObjectIdentifier alg, final ContentDataChunks data, final boolean cacheUnfinishedState) throws LocalizedException {
      try {
         // The OID string is used as the algorithm name, and the BC provider must be registered;
         // if it is not, the NoSuchProviderException lands in the generic branch below.
         final MessageDigest md = MessageDigest.getInstance(alg.getId(), "BC");
         // Each slice is fed in place and in list order, without joining the chunks first.
         for (ContentDataChunk chunk : data.getDataChunks())
            md.update(chunk.getData(), chunk.getOff(), chunk.getLen());
         return new DigestInfo(md, alg, cacheUnfinishedState);
      } catch (NoSuchAlgorithmException e) {
         throw new LocalizedException("error.invalidDigestAlg", BouncyCastleUtils.getKnownOidName(alg, true));
      } catch (GeneralSecurityException e) {
         throw UnexpectedException.makeUnexpectedException(e);
      }
   }

   public DigestInfo getDigestNoCheck(final ASN1ObjectIdentifier alg) {
      DigestInfo ret;
      try {
         ret = getDigestInternal(alg);
      } catch (final LocalizedException e) {
         ret = null;
      }
      return ret;
   }

   private DigestInfo getDigestInternal(final ASN1ObjectIdentifier alg) throws LocalizedException {
      DigestInfo info = digests.get(alg);
      // On a miss with content present, the digest is computed and cached. On a miss without
      // content, the code still checks that the algorithm exists, so an unknown algorithm throws
      // while a known but uncomputed one returns null.
      if (info == null) {
         final ContentDataChunks data = getDataNoCheck();
         if (data != null) {
            info = calculateDigest(alg, data, cacheUnfinishedState);
            setDigest(alg, info);
         } else {
            try {
               MessageDigest.getInstance(alg.getId(), "BC");
            } catch (final NoSuchAlgorithmException e) {
               throw new LocalizedException("error.invalidDigestAlg", BouncyCastleUtils.getKnownOidName(alg, true));
            } catch (final GeneralSecurityException e) {
               throw UnexpectedException.makeUnexpectedException(e);
            }
         }
      }
      return info;
   }

   public DigestInfo getDigest(final ASN1ObjectIdentifier alg) throws LocalizedException {
      final DigestInfo info = getDigestInternal(alg);
      if (info == null)
         throw new LocalizedException("error.digestNotAvail", alg);
      return info;
   }

   public void setDigest(ASN1ObjectIdentifier alg, DigestInfo info) {
      digests.put(alg, info);
   }

   public Collection<DigestInfo> getDigests() {
      return digests.values();
   }

   public ContentDataChunks getDataNoCheck() {
      return null;
   }

   public ContentDataChunks getData() throws LocalizedException {
      final ContentDataChunks data = getDataNoCheck();
      if (data == null)
         throw new LocalizedException("error.contentNotAvail");
      return data;
   }

   public void setData(final ContentDataChunks data) {
      setData(data, digestalgs.values());
   }

   public void setData(final ContentDataChunks data, final Collection<ASN1ObjectIdentifier> digestalgs) {
      // Old digests are dropped first, so any stored earlier through setDigest are lost. An
      // algorithm that fails is skipped and left out of the map, and later lookups of it recompute
      // from content or fail.
      digests.clear();
      for (final ASN1ObjectIdentifier alg : digestalgs) {
         try {
            digests.put(alg, calculateDigest(alg, data, cacheUnfinishedState));
         } catch (LocalizedException e) {
         }
      }
   }

}
