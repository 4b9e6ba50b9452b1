/*
 * Computes, for one hash algorithm, the digest that each successive timestamp must cover. The
 * digest for index 0 covers only the content, and the digest for index n covers the content
 * followed by the encoded bytes of timestamps 0 to n-1. States that are not yet finished are
 * cached per OID and extended lazily, so each prefix is hashed once and later indexes reuse
 * earlier states.
 */
package it.torriro.jdigitalsign.crypt2.p7x;

import it.torriro.jdigitalsign.crypt2.doc.detached.ContentDigestsHolder;
import it.torriro.jdigitalsign.crypt2.doc.detached.DigestInfo;
import it.torriro.jdigitalsign.utils.LocalizedException;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * Gestisce il calcolo dei digest di un file P7x.
 * Calcola in modo incrementale, a partire dal digest del contenuto, i digest
 * da richiedere per le marche temporali.
 * 
 */
public class P7xDigestCalculator {
    private final List<P7xTimestamp> timestamps;
    private final ContentDigestsHolder contentDigests;
    /**
     * For each OID, entry i is a digest state that has absorbed the content and timestamps 0 to
     * i-1 but has not been finished.
     */
    private final Map<ASN1ObjectIdentifier, List<MessageDigest>> unfinishedDigests =
        new HashMap<ASN1ObjectIdentifier, List<MessageDigest>>();
	
	public P7xDigestCalculator(ContentDigestsHolder contentDigests, List<P7xTimestamp> timestamps) {
		super();
		this.contentDigests = contentDigests;
		this.timestamps = timestamps;
		prepareUnfinishedDigests(contentDigests);
    }

	private void prepareUnfinishedDigests(ContentDigestsHolder contentDigests) {
			for (DigestInfo info: contentDigests.getDigests()) {
				// Content digests without an unfinished state are skipped here and computed on
				// demand by calculateDigestForTimestamp.
				MessageDigest unfinished = info.copyUnfinishedState();
				if (unfinished != null)
					getUnfinishedDigestsFor(info.getOid()).add(unfinished);
			}
	}
	
	private List<MessageDigest> getUnfinishedDigestsFor(ASN1ObjectIdentifier oid) {
		List<MessageDigest> list = unfinishedDigests.get(oid);
		if (list == null) {
			list = new ArrayList<MessageDigest>(timestamps.size());
			unfinishedDigests.put(oid, list);
		}
		return list;
    }

	public DigestInfo calculateDigestForTimestamp(ASN1ObjectIdentifier oid, int idx) throws LocalizedException,
			GeneralSecurityException, CloneNotSupportedException {
		
		List<MessageDigest> list = getUnfinishedDigestsFor(oid);
		if (list.size() == 0) {
			MessageDigest first = contentDigests.getDigest(oid).copyUnfinishedState();
			if (first == null)
				first = ContentDigestsHolder.calculateDigest(oid, contentDigests.getData(), true).copyUnfinishedState();
			list.add(first);
		}
		// Example: with idx 2 and one cached entry, the loop clones entry 0 and feeds it timestamp
		// 0, then clones that result and feeds it timestamp 1. idx may be at most
		// timestamps.size().
		if (list.size() <= idx) {
			for (int i = list.size(); i <= idx; i++) {
				MessageDigest md = (MessageDigest)list.get(i-1).clone();
				md.update(timestamps.get(i-1).getBuffer());
				list.add(md);
			}
		}
		// Cloning leaves the cached state unfinished, so later calls can still extend it.
		MessageDigest md = (MessageDigest)list.get(idx).clone();
		DigestInfo ret = new DigestInfo(md, oid, false);
		return ret;
	}
}
