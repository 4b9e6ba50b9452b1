/*
 * Names the keys used in property maps, in the serializer registry and as XML property names, and
 * provides helpers that store CMS content. The two setCmsContent overloads set different things:
 * the ContentInfo form sets only cmsContentInfo, while the CMSSignedDataEx form sets
 * cmsContentInfo from its ASN.1 structure and also sets cmsSignedData. Only cmsContentInfo has a
 * serializer, so after loading from XML the signed-data entry is rebuilt from it. Because these
 * strings become XML property names, changing one means documents saved earlier carry a name that
 * no codec matches.
 */
package it.torriro.jdigitalsign.crypt2.doc.detached.prop;

import it.torriro.jdigitalsign.utils.bc.CMSSignedDataEx;

import org.bouncycastle.asn1.cms.ContentInfo;

public abstract class PropertyType 
{
	public static String DOCUMENT = "document";
	public static String RENDERER = "renderer";
	public static String UNIWIZARD = "uniwizard";
	public static String CMS_CONTENT_INFO = "cmsContentInfo";
	public static String CMS_SIGNED_DATA = "cmsSignedData";
	public static String LOCATION = "location";
	public static String TYPE = "type";
	public static String SUBTYPE = "subtype";
	public static String FILE_NAME = "fileName";
	public static String SIZE = "size";
	public static String PAGES = "pages";
	public static String DOC_EXDATA = "docExData";
	public static String EXCEPTION = "exception";
	public static String IS_SIGNED = "isSigned";
	public static String IS_ENCRYPTED = "isEncrypted";
	public static String IS_FAILED_TO_DECRYPT = "isFailedToDecrypt";
	public static String FORMAT = "format";
	public static String SIGNATURE_TYPE = "signType";
	public static String DETACHED_ENVELOPE = "detachedEnvelope";
	public static String DECRYPTION_CERT = "decryptionCert";
	public static String PARSED_RECIPIENTS = "parsedRecipients";
	public static String PDF_BYTERANGE_OFF1 = "pdfOff1";
	public static String PDF_BYTERANGE_OFF2 = "pdfOff2";
	public static String PDF_BYTERANGE_LEN1 = "pdfLen1";
	public static String PDF_BYTERANGE_LEN2 = "pdfLen2";
	public static String PDF_BYTERANGE_VALID = "pdfByteRangeValid";
	public static String PDF_SIG_LAST_REVISION = "pdfSigLastRevision";
	public static String PDF_SIG_FILTER = "pdfSigFilter";
	public static String PDF_SIG_SUBFILTER = "pdfSigSubFilter";
	public static String XML_SIGNATURES = "xmlSignatures";
	
	public static void setCmsContent(PropertiesHolder holder, ContentInfo contentInfo)
	{
		holder.setProperty(CMS_CONTENT_INFO, contentInfo);
	}

	public static void setCmsContent(PropertiesHolder holder, CMSSignedDataEx cmsSignedData)
	{
		// The content info is taken from the signed data's own ASN.1 form, so both keys describe
		// the same CMS structure.
		setCmsContent(holder, cmsSignedData.toASN1Structure());
		holder.setProperty(CMS_SIGNED_DATA, cmsSignedData);
	}
}
