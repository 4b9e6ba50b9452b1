package xades4j.xml.unmarshalling;

import it.torriro.jdigitalsign.wrap.XadesSignatureInfoCapture;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import xades4j.properties.data.PropertyDataObject;

/**
 * DigitalSign helper: the default unmarshaller of xades4j, which also hands the property data it
 * reads to a capture. It sits in this package to reach the package-private default unmarshaller.
 */
public class DefaultQualifyingPropertiesUnmarshallerWrapper implements QualifyingPropertiesUnmarshaller {

	private final QualifyingPropertiesUnmarshaller wrapped = new DefaultQualifyingPropertiesUnmarshaller();
	private final XadesSignatureInfoCapture capture;

	public DefaultQualifyingPropertiesUnmarshallerWrapper(XadesSignatureInfoCapture capture) {
		this.capture = capture;
	}

	@Override
	public void setAcceptUnknownProperties(boolean accept) {
		wrapped.setAcceptUnknownProperties(accept);
	}

	@Override
	public void unmarshalProperties(Element qualifyingProps, final QualifyingPropertiesDataCollector collector) throws UnmarshalException {
		final List<PropertyDataObject> data = new ArrayList<PropertyDataObject>();
		// every method of the collector takes one property data object: note it, then pass it on
		QualifyingPropertiesDataCollector noting = (QualifyingPropertiesDataCollector) Proxy.newProxyInstance(
				QualifyingPropertiesDataCollector.class.getClassLoader(),
				new Class<?>[] { QualifyingPropertiesDataCollector.class },
				(proxy, method, args) -> {
					data.add((PropertyDataObject) args[0]);
					try {
						return method.invoke(collector, args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				});
		wrapped.unmarshalProperties(qualifyingProps, noting);
		capture.captureQualifPropsData(data);
	}

}
