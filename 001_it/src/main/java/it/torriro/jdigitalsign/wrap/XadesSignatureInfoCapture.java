package it.torriro.jdigitalsign.wrap;

import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.crypt2.verify.cert.CertVerifyDataContext;
import it.torriro.jdigitalsign.schema.verify.Timestamp;

import java.util.Collection;

import org.apache.xml.security.signature.XMLSignature;

import xades4j.properties.data.PropertyDataObject;

/**
 * Collects what xades4j finds while verifying an XML signature.
 */
public interface XadesSignatureInfoCapture {

	public void captureCert(CertificateEx cert, CertVerifyDataContext certValidationData);

	public void captureSignature(XMLSignature signature);

	public void captureQualifPropsData(Collection<PropertyDataObject> qualifPropsData);

	public void captureTimestamp(byte[] timeStampToken, Timestamp timestamp);

}
