package it.torriro.jdigitalsign.crypt2.sign.cades;

import it.torriro.jdigitalsign.crypt2.sign.SignerId;
import it.torriro.jdigitalsign.utils.bc.CMSSignedDataEx;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;

/**
 * This class points to target signature among others in CMS block, with the
 * help of SignerId struct.
 * 
 *
 */
public class SignaturePath {
	private final CMSSignedDataEx base;
	/**
	 * Ordered from outer to inner: the first id is a top-level signer, and each following id is a
	 * counter-signature of the one before it.
	 */
	private final List<String> signerids=new LinkedList<String>();
	private SignerInformation found;
	private final List<SignerInfo> path=
			new ArrayList<SignerInfo>(0);
	
	/**
	 * A derived constructor: the path of base extended by leaf.
	 */
	public SignaturePath(SignaturePath base, SignerInformation leaf) {
		this.base=base.base;
		signerids.addAll(base.signerids);
		signerids.add(SignerId.calcSignerId(leaf));
		this.found=leaf;
		path.addAll(base.path);
		path.add(leaf.toASN1Structure());
	}
	
	public SignaturePath(CMSSignedDataEx base) {
		this.base=base;
	}
	
	/**
	 * Adds one counter-signature signer id at the tail
	 */
	public void addTail(String signerid) {
		signerids.add(signerid);
		// Any change to the ids invalidates the cached result.
		clearCache();
	}
	
	/**
	 * Adds one counter-signature signer id at the head
	 */
	public void addHead(String signerid) {
		signerids.add(0,signerid);
		clearCache();
	}
	
	public boolean isEmpty() {
		return signerids.size()==0;
	}
	
	/**
	 * @return an unmodifiable view of the internal list of signer ids
	 */
	public List<String> getPath() {
		return Collections.unmodifiableList(signerids);
	}
	
	public CMSSignedDataEx getBase() {
		return base;
	}
	
	public void clear() {
		signerids.clear();
		clearCache();
	}
	
	public void clearCache() {
		path.clear();
		found=null;
	}
	
	/**
	 * Finds signature pointed by this SignaturePath in the whole trunk
	 * and returns the resulting list of SignerInfo's. If a previous search in the scope
	 * of this object was performed successfully, it just returns the previous list
	 * without recomputing.
	 * 
	 * @return unmodifiable chain list; incomplete if the signature was not found.
	 * @see #findSignature()
	 */
	public List<SignerInfo> resolvePath() {
		findSignature();
		return Collections.unmodifiableList(path);
	}
	
	/**
	 * Finds and returns the signature pointed by this SignaturePath.
	 * 
	 * If there was any earlier search performed successfully, the result is cached.
	 * 
	 * @return null if not found
	 */
	public SignerInformation findSignature() {
		if(found==null) {
			//drop leftovers of an earlier unsuccessful search
			path.clear();
			// With no signer ids, path.next() throws NoSuchElementException.
			SignerInformation foundInfo=findSignature(base.getSignerInfos(),signerids.iterator());
			// On failure, found stays null so the next call searches again; until then path holds
			// the partial chain.
			if(foundInfo!=null)
				found=foundInfo;
		}
		return found;
	}
	
	private SignerInformation findSignature(SignerInformationStore signerinfoStore, Iterator<String> path) {
		Collection<SignerInformation> signerinfos=signerinfoStore.getSigners();
		// At each level the first signer with a matching id wins, and the search descends only
		// into its counter-signatures.
		String signerid=path.next();
		for(SignerInformation signerinfo:signerinfos) {
			String thisid=SignerId.calcSignerId(signerinfo);
			if(thisid.equals(signerid)) {
				// Each matched SignerInfo is recorded top-down, so path ends with the target
				// signature.
				this.path.add(signerinfo.toASN1Structure());
				if(path.hasNext()) {
					return findSignature(signerinfo.getCounterSignatures(),path);
				} else {
					return signerinfo;
				}
			}
		}
		return null;
	}
	
}
