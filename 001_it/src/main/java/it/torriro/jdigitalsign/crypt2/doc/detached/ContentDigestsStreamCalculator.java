/*
 * Computes SHA-1 and SHA-256 digests of a stream as it is read, then packs them into a
 * ContentDigestsHolder. Call newDigester first and read the returned stream to the end;
 * finishDigester then takes the results once.
 */
package it.torriro.jdigitalsign.crypt2.doc.detached;

import it.torriro.jdigitalsign.utils.UnexpectedException;

import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.LinkedList;
import java.util.List;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public class ContentDigestsStreamCalculator {
   private final List<DigestInputStream> streams = new LinkedList<>();
   private boolean finished;

   public InputStream newDigester(final InputStream is) {
      streams.clear();
      finished = false;
      InputStream ret = is;
      // Each digest stream wraps the previous one, so reading the returned outermost stream drives
      // every digest at once.
      for (final String name : ContentDigestsHolder.digestalgs.keySet()) {
         try {
            DigestInputStream dis = new DigestInputStream(ret, MessageDigest.getInstance(name, "BC"));
            streams.add(dis);
            ret = dis;
         } catch (NoSuchAlgorithmException e) {
            throw UnexpectedException.makeUnexpectedException(e);
         } catch (NoSuchProviderException e) {
            throw UnexpectedException.makeUnexpectedException(e);
         }
      }
      return ret;
   }

   public ContentDigestsHolder finishDigester() {
      // A second call after finishing returns null, and a call before any newDigester returns an
      // empty holder.
      if (finished)
         return null;
      final ContentDigestsHolder digests = new ContentDigestsHolder();
      for (final DigestInputStream dis : streams) {
         final MessageDigest md = dis.getMessageDigest();
         // Maps back through the name given to getInstance, so this relies on getAlgorithm
         // returning that same name.
         final ASN1ObjectIdentifier alg = ContentDigestsHolder.digestalgs.get(md.getAlgorithm());
         if (alg == null)
            throw UnexpectedException.makeUnexpectedException(null);
         digests.setDigest(alg, new DigestInfo(md.digest(), md.getAlgorithm(), alg));
      }
      streams.clear();
      finished = true;
      return digests;
   }
}
