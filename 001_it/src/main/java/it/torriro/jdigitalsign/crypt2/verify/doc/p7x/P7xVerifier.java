/*
 * Verifies a P7X document, which is a list of timestamp tokens over detached data plus optional
 * inner content. prepareVerify fetches the P7xVerifyContext, sets its time to the global "now"
 * when none was given, and caches the result object and the document. processVerify then checks
 * the timestamps before the inner content, because the timestamp pass sets firstTimestamp, the
 * time at which the inner content is verified. Both outcomes are merged into one overall result,
 * together with a localized format property.
 */
package it.torriro.jdigitalsign.crypt2.verify.doc.p7x;

import it.torriro.jdigitalsign.crypt2.doc.DocumentHolder;
import it.torriro.jdigitalsign.crypt2.doc.DocumentHolderFactory;
import it.torriro.jdigitalsign.crypt2.doc.detached.DetachedObject;
import it.torriro.jdigitalsign.crypt2.doc.detached.DetachedObjects;
import it.torriro.jdigitalsign.crypt2.doc.detached.DocumentInfo;
import it.torriro.jdigitalsign.crypt2.doc.detached.prop.PropertyType;
import it.torriro.jdigitalsign.crypt2.p7x.P7xTimestamp;
import it.torriro.jdigitalsign.crypt2.verify.GlobalContext;
import it.torriro.jdigitalsign.crypt2.verify.PropertiesBuilder;
import it.torriro.jdigitalsign.crypt2.verify.ResultCollector;
import it.torriro.jdigitalsign.crypt2.verify.Verifier;
import it.torriro.jdigitalsign.crypt2.verify.VerifyContexts;
import it.torriro.jdigitalsign.crypt2.verify.VerifyOptions;
import it.torriro.jdigitalsign.crypt2.verify.doc.DocVerifyContext;
import it.torriro.jdigitalsign.crypt2.verify.timestamp.TimestampDigestProvider;
import it.torriro.jdigitalsign.crypt2.verify.timestamp.TimestampDigestProviderWrap;
import it.torriro.jdigitalsign.crypt2.verify.timestamp.TimestampVerifierFactory;
import it.torriro.jdigitalsign.crypt2.verify.timestamp.TimestampVerifyContext;
import it.torriro.jdigitalsign.schema.verify.P7X;
import it.torriro.jdigitalsign.schema.verify.Timestamp;
import it.torriro.jdigitalsign.schema.verify.Timestamps;
import it.torriro.jdigitalsign.utils.LocalizationRes;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.UnexpectedException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.cms.ContentInfo;

public class P7xVerifier extends Verifier {
	
	/**
	 * Pairs timestamp index i with the detached data of object i, relying on the same object list
	 * that verifyTimestamps iterates, so the indexes line up.
	 */
	private static class P7xDigestCalculatorProvider {
		
		private final DetachedObjects timestamps;
		
		public P7xDigestCalculatorProvider(DetachedObjects timestamps) {
			this.timestamps = timestamps;
		}
		
		public TimestampDigestProvider getProviderForTimestamp(int index) {
			return new TimestampDigestProviderWrap(timestamps.getContent().get(index).getDetachedData()); 
		}
		
	}
	
	private P7xVerifyContext context;
	private P7X result;
	
	private DocumentInfo document;
	/**
	 * Set only by verifyTimestamps when at least one timestamp exists; otherwise it stays null and
	 * null is passed as the inner content's verification time.
	 */
	private Date firstTimestamp;
	
	public P7xVerifier(VerifyContexts contexts) {
		super(contexts);
	}
	
	@Override
	protected void prepareVerify() throws LocalizedException {
		super.prepareVerify();
		
		context = contexts.getContext(P7xVerifyContext.class);
		GlobalContext global = contexts.getContext(GlobalContext.class);
		// A time already set, for example by the factory from the options, takes precedence over
		// the global current time.
		if (context.getTime() == null) {
			context.setTime(global.getGlobalOptions().getNow());
		}
		
		result = context.getResult();
		
		document = context.getDocument();
	}
	
	@Override
	protected void processVerify() throws LocalizedException {
		ResultCollector resultCollector = new ResultCollector();
		try {
			// Must run before verifyInnerContent, which reads the firstTimestamp this call sets.
			Timestamps timestamps = verifyTimestamps();
			if (timestamps != null) {
				resultCollector.collect(timestamps.getResult());
			}
			P7X.Content content = verifyInnerContent();
			if (content != null) {
				resultCollector.collect(content.getDocument());
			}
			result.setProperties(buildProperties().build());
			result.setResult(resultCollector.getResult());
		} catch (Throwable t) {
			if (t instanceof LocalizedException) {
				throw (LocalizedException)t;
			}
			throw UnexpectedException.makeUnexpectedException(t);
		}
	}
	
	private PropertiesBuilder buildProperties() {
		PropertiesBuilder properties = new PropertiesBuilder();
		String format = (String)document.getProperty(PropertyType.FORMAT);
		if (format != null) {
			// The label key is built from the format value, so format "X" is looked up as
			// "p7x.format.X".
			properties.addComplexProperty("p7x.format", format, LocalizationRes.getString("p7x.format." + format));
		}
		return properties;
	}

	private P7X.Content verifyInnerContent() throws LocalizedException {
		// With no inner content nothing is added to the result and processVerify collects nothing
		// for it.
		if (document.getContentNoCheck() == null) {
			return null;
		}
		P7X.Content contentResult = of.createP7XContent();
		// The content entry is attached before the nested verification runs, so it is present in
		// the result even if that verification throws.
		result.setContent(contentResult);
		
		// the inner content is verified at the time of the first timestamp
		DocumentHolder content = DocumentHolderFactory.create(sf, document.getContentNoCheck());
		// The nested verifier gets the first timestamp's time and the same global context, so the
		// content is judged as of when it was first timestamped.
		Verifier contentVerifier = content.buildVerifier(new VerifyOptions(firstTimestamp, contexts.getContext(GlobalContext.class)));
		contentVerifier.verify();
		DocVerifyContext contentContext = contentVerifier.getContexts().getContext(DocVerifyContext.class);
		
		contentResult.setDocument(contentContext.getResult());
		return contentResult;
	}

	private Timestamps verifyTimestamps() throws IOException, LocalizedException {
		Timestamps timestampsResult = of.createTimestamps();
		result.setTimestamps(timestampsResult);
		ResultCollector resultCollector = new ResultCollector();
		
		List<DetachedObject> timestampObjects = document.getObjects().getContent();
		List<P7xTimestamp> timestamps = new ArrayList<P7xTimestamp>(timestampObjects.size());
		for (DetachedObject timestampObject : timestampObjects) {
			// Each timestamp is rebuilt from the CMS ContentInfo stored as a property of its
			// detached object; the first constructor argument is left null.
			timestamps.add(new P7xTimestamp(null, (ContentInfo)timestampObject.getProperty(PropertyType.CMS_CONTENT_INFO)));
		}
		P7xDigestCalculatorProvider p7xDigestCalculator = new P7xDigestCalculatorProvider(document.getObjects());
		GlobalContext global = contexts.getContext(GlobalContext.class);
		
		// timestamps are verified from the last to the first, each one at the time of the following one
		TimestampVerifyContext prevTimestampContext = null;
		// Walks backwards: with three timestamps, index 2 is verified at the context time, index 1
		// at the time asserted by index 2, and index 0 at the time asserted by index 1.
		for (int i = timestamps.size() - 1; i >= 0 ; i--) {
			P7xTimestamp timestamp = timestamps.get(i);
			TimestampDigestProvider digestProvider = p7xDigestCalculator.getProviderForTimestamp(i);
			Verifier timestampVerifier = TimestampVerifierFactory.buildVerifier(sf, timestamp.getContentInfo(), digestProvider, global);
			
			TimestampVerifyContext timestampContext = timestampVerifier.getContexts().getContext(TimestampVerifyContext.class);
			if (prevTimestampContext != null) {
				timestampContext.setTime(prevTimestampContext.getTimestamp());
			} else {
				timestampContext.setTime(context.getTime());
			}
			
			timestampVerifier.verify();
			
			Timestamp timestampResult = timestampContext.getResult();
			resultCollector.collect(timestampResult.getResult());
			// Results are appended newest first, so the list is reversed afterwards to match
			// document order.
			timestampsResult.getTimestamp().add(timestampResult);
			
			prevTimestampContext = timestampContext;
		}
		Collections.reverse(timestampsResult.getTimestamp());
		// After the loop, prevTimestampContext holds index 0, the earliest timestamp; it is null
		// only when the list was empty.
		if (prevTimestampContext != null) {
			firstTimestamp = prevTimestampContext.getTimestamp();
		}
		timestampsResult.setResult(resultCollector.getResult());
		return timestampsResult;
	}
	
}
