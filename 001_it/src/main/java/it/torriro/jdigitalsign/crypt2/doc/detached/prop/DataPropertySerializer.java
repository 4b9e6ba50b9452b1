/*
 * Maps property names to string codecs so that property values can be written as XML text and read
 * back. A static registry, filled once at class initialisation, binds each supported name to a
 * shared codec instance, and getSerializer returns null for any other name. The codecs handle
 * plain strings, integers, booleans, DER-encoded ASN.1 and CMS content info as Base64,
 * certificates as Base64, exceptions as id:message text, and JSON values. Each save casts its
 * argument, so a value of the wrong type fails with ClassCastException.
 */
package it.torriro.jdigitalsign.crypt2.doc.detached.prop;

import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.utils.JsonUtils;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.UnexpectedException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateParsingException;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DEROutputStream;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.util.encoders.Base64;

public abstract class DataPropertySerializer 
{
	/**
	 * Filled only in the static block and only read afterwards; several names share one codec
	 * instance.
	 */
	private static Map<String, DataPropertySerializer> serializers;
	
	static
	{
		serializers = new HashMap<>();
		
		StringPropertySerializer 		string = new StringPropertySerializer();
		IntegerPropertySerializer 		integer = new IntegerPropertySerializer();
		JsonObjectPropertySerializer	json = new JsonObjectPropertySerializer();
		BooleanPropertySerializer		bool = new BooleanPropertySerializer();
		ContentInfoPropertySerializer	ci = new ContentInfoPropertySerializer();

		// cmsContentInfo and detachedEnvelope share the same content-info codec.
		serializers.put(PropertyType.CMS_CONTENT_INFO, ci);
		serializers.put(PropertyType.EXCEPTION, new ExceptionPropertySerializer());
		serializers.put(PropertyType.FILE_NAME, string);
		serializers.put(PropertyType.FORMAT, string);
		serializers.put(PropertyType.IS_SIGNED, bool);
		serializers.put(PropertyType.IS_ENCRYPTED, bool);
		serializers.put(PropertyType.IS_FAILED_TO_DECRYPT, bool);
		serializers.put(PropertyType.LOCATION, json);
		serializers.put(PropertyType.SIZE, integer);
		serializers.put(PropertyType.TYPE, string);
		serializers.put(PropertyType.SUBTYPE, string);
		serializers.put(PropertyType.PAGES, json);
		serializers.put(PropertyType.DOC_EXDATA, json);
		serializers.put(PropertyType.DETACHED_ENVELOPE, ci);
		serializers.put(PropertyType.DECRYPTION_CERT, new CertificateSerializer());
		serializers.put(PropertyType.PDF_BYTERANGE_OFF1, integer);
		serializers.put(PropertyType.PDF_BYTERANGE_OFF2, integer);
		serializers.put(PropertyType.PDF_BYTERANGE_LEN1, integer);
		serializers.put(PropertyType.PDF_BYTERANGE_LEN2, integer);
		serializers.put(PropertyType.SIGNATURE_TYPE, string);
		serializers.put(PropertyType.PDF_BYTERANGE_VALID, bool);
		serializers.put(PropertyType.PDF_SIG_LAST_REVISION, bool);
		serializers.put(PropertyType.PDF_SIG_FILTER, string);
		serializers.put(PropertyType.PDF_SIG_SUBFILTER, string);
	}

	/**
	 * Returns null for names with no codec, for example document, renderer, uniwizard,
	 * cmsSignedData, parsedRecipients and xmlSignatures.
	 */
	public static DataPropertySerializer getSerializer(String name)
	{
		return serializers.get(name); 
	}
	
	/**
	 * save turns a value into the text stored as the XML property value, and load turns that text
	 * back into a value.
	 */
	public abstract String save(Object value);
	public abstract Object load(String value);
	
	
	private static class StringPropertySerializer extends DataPropertySerializer
	{
		public String save(Object value)
		{
			// Strings pass through unchanged in both directions.
			return (String)value; 
		}

		public Object load(String value)
		{
			return value; 
		}
	}

	private static class IntegerPropertySerializer extends DataPropertySerializer
	{
		public String save(Object value)
		{
			// The value must be an Integer: 1024 is written as "1024", and load parses it back,
			// throwing NumberFormatException on text that is not a number.
			return Integer.toString((Integer)value); 
		}

		public Object load(String value)
		{
			return new Integer(value);
		}
	}

	private static class BooleanPropertySerializer extends DataPropertySerializer
	{
		public String save(Object value)
		{
			return Boolean.toString((Boolean)value); 
		}

		public Object load(String value)
		{
			// Any text other than "true", in any letter case, loads as false; for example "yes"
			// gives false.
			return new Boolean(value); 
		}
	}

	private static class Asn1PropertySerializer extends DataPropertySerializer
	{
		public String save(Object value) 
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DEROutputStream aos = new DEROutputStream(baos);
			try
			{
				try
				{
					// DER-encodes the value; the stream is closed before toByteArray so all bytes
					// are written, and an I/O error is rethrown unchecked.
					aos.writeObject((ASN1Encodable)value);
				}
				finally
				{
					aos.close();
				}
			}
			catch(IOException e)
			{
				throw UnexpectedException.makeUnexpectedException(e);
			}
			
			// Base64 turns the binary encoding into plain text for the XML value.
			return new String(Base64.encode(baos.toByteArray()));
		}

		public Object load(String value) 
		{
			try
			{
				// Decodes the Base64, then parses one DER object into a generic ASN.1 primitive,
				// which subclasses convert further.
				return ASN1Primitive.fromByteArray(Base64.decode(value));
			}
			catch(IOException e)
			{
				throw UnexpectedException.makeUnexpectedException(e);
			}
		}
	}

	private static class ContentInfoPropertySerializer extends Asn1PropertySerializer
	{
		public Object load(String value) 
		{
			// Saving is inherited from the ASN.1 codec; loading wraps the parsed primitive as a
			// ContentInfo.
			return ContentInfo.getInstance(super.load(value));
		}
	}

	private static class CertificateSerializer extends DataPropertySerializer
	{
		public String save(Object value)
		{
			try 
			{
				// Stores the bytes from getEncoded as Base64; load passes the decoded bytes to the
				// CertificateEx constructor.
				return new String(Base64.encode(((CertificateEx)value).getEncoded()));
			} 
			catch (CertificateEncodingException e) 
			{
				throw UnexpectedException.makeUnexpectedException(e);
			}
		}

		public Object load(String value) 
		{
			try
			{
				return new CertificateEx(Base64.decode(value));
			}
			catch(CertificateParsingException e)
			{
				throw UnexpectedException.makeUnexpectedException(e);
			}
		}
	}

	private static class ExceptionPropertySerializer extends DataPropertySerializer
	{
		public String save(Object value)
		{
			LocalizedException 	e = (LocalizedException)value;
			StringBuilder		sb = new StringBuilder();
		
			if (e.getErrid() != null)
				sb.append(e.getErrid());
			
			// The colon is always written, even when id or message is null; for example, id E1
			// with message "bad:input" gives "E1:bad:input".
			sb.append(":");
			
			if (e.getMessage() != null)
				sb.append(e.getMessage());
			
			return sb.toString();
		}

		public Object load(String value)
		{
			String[] parts = value.split(":", 2); // limit to 2 parts to limit split count if exception message contains ':'
			// With the limit of 2, the example above splits into "E1" and "bad:input", so the
			// message keeps its own colons.
			return LocalizedException.restoreException(parts[0], parts[1], null);
		}
	}

	private static class JsonObjectPropertySerializer extends DataPropertySerializer
	{
		public String save(Object value)
		{
			// Delegates to JsonUtils in both directions; location, pages and docExData are
			// registered with this codec.
			return JsonUtils.buildJsonString(value);
		}

		public Object load(String value)
		{
			return JsonUtils.parseJsonString(value);
		}
	}
}
