package xades4j.production;

import it.torriro.jdigitalsign.wrap.XadesPreSignInterceptor;

import java.util.Map;

import org.apache.xml.security.signature.Reference;
import org.apache.xml.security.signature.XMLSignature;

import com.google.inject.Inject;

import xades4j.UnsupportedAlgorithmException;
import xades4j.properties.DataObjectDesc;
import xades4j.providers.AlgorithmsProviderEx;
import xades4j.xml.marshalling.algorithms.AlgorithmsParametersMarshallingProvider;

/**
 * DigitalSign helper: hooks into the signer's processing of the signed data objects, which is the
 * last step before the XML signature is computed. It sits in this package to reach the
 * package-private SignedDataObjectsProcessor.
 */
public class DataObjectDescsProcessorAccess {

	private static class Intercepting extends SignedDataObjectsProcessor {
		private final XadesPreSignInterceptor interceptor;
		private SignedDataObjectsProcessor delegate;

		Intercepting(XadesPreSignInterceptor interceptor) {
			super(null, null);
			this.interceptor = interceptor;
		}

		/**
		 * Guice injects the members of an instance binding: this builds the real processor.
		 */
		@Inject
		void init(AlgorithmsProviderEx algorithmsProvider, AlgorithmsParametersMarshallingProvider parametersMarshaller) {
			this.delegate = new SignedDataObjectsProcessor(algorithmsProvider, parametersMarshaller);
		}

		@Override
		Map<DataObjectDesc, Reference> process(SignedDataObjects signedDataObjects, XMLSignature xmlSignature) throws UnsupportedAlgorithmException {
			Map<DataObjectDesc, Reference> references = delegate.process(signedDataObjects, xmlSignature);
			interceptor.beforeSignature(xmlSignature);
			return references;
		}
	}

	public static void bindToProfile(XadesSigningProfile profile, XadesPreSignInterceptor interceptor) {
		profile.withBinding(SignedDataObjectsProcessor.class, new Intercepting(interceptor));
	}

}
