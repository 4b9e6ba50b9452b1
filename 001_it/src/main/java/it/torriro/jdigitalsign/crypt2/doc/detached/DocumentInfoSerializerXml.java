/*
 * Converts DocumentInfo trees to and from the generated JAXB docinfo classes and their XML text.
 * Saving walks a DocumentInfo into an XDocumentInfo in a fixed order: nested content by recursion,
 * the data digests, the document's properties, then the detached-object collection with each
 * object's properties and digests. Marshalling then writes that tree to a stream or a string.
 * Loading parses XML through a StAX reader with DTDs off, unmarshals to XDocumentInfo and rebuilds
 * the same structure in the same order. In both directions, property values pass through
 * DataPropertySerializer, looked up by property name.
 */
package it.torriro.jdigitalsign.crypt2.doc.detached;

import it.torriro.jdigitalsign.crypt2.doc.detached.prop.DataProperties;
import it.torriro.jdigitalsign.crypt2.doc.detached.prop.DataPropertySerializer;
import it.torriro.jdigitalsign.crypt2.doc.detached.prop.PropertiesHolder;
import it.torriro.jdigitalsign.crypt2.doc.detached.prop.PropertyType;
import it.torriro.jdigitalsign.schema.docinfo.ObjectFactory;
import it.torriro.jdigitalsign.schema.docinfo.XDigest;
import it.torriro.jdigitalsign.schema.docinfo.XDigests;
import it.torriro.jdigitalsign.schema.docinfo.XDocumentInfo;
import it.torriro.jdigitalsign.schema.docinfo.XObject;
import it.torriro.jdigitalsign.schema.docinfo.XObjects;
import it.torriro.jdigitalsign.schema.docinfo.XProperties;
import it.torriro.jdigitalsign.schema.docinfo.XProperty;
import it.torriro.jdigitalsign.utils.bc.CMSSignedDataEx;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.ContentInfo;

public class DocumentInfoSerializerXml 
{
	/**
	 * Shared by all instances to create the generated element objects used in every save step.
	 */
	private static final ObjectFactory of = new ObjectFactory();

	public void save(DocumentInfo info, OutputStream os) throws IOException, JAXBException
	{
		XDocumentInfo	xinfo = save(info);
		// The context is built from the package of the generated classes, so JAXB finds them
		// through that package; a new context is created on each call.
		JAXBContext		jaxbContext = JAXBContext.newInstance(XDocumentInfo.class.getPackage().getName());
        Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
        jaxbMarshaller.marshal(xinfo, os);
    }

	public String saveToString(DocumentInfo info) throws IOException, JAXBException
	{
		XDocumentInfo	xinfo = save(info);
		JAXBContext		jaxbContext = JAXBContext.newInstance(XDocumentInfo.class.getPackage().getName());
        Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
        // Produces the same XML as save(info, os), but collected as text in memory.
        StringWriter	w = new StringWriter();
        jaxbMarshaller.marshal(xinfo, w);
        
        return w.toString();
    }

	public XDocumentInfo save(DocumentInfo info) throws IOException
	{
		XDocumentInfo	xinfo = of.createXDocumentInfo();
		
		// Nested content is saved by recursion, so a chain of wrapped documents becomes nested
		// XContent elements of the same depth.
		if (info.getContentNoCheck() != null)
		{
			XDocumentInfo.XContent xcontent = new XDocumentInfo.XContent();
			xcontent.setXDocumentInfo(save(info.getContentNoCheck()));
			
			xinfo.setXContent(xcontent);
		}

		if (info.getData() != null)
		{
			XDocumentInfo.XData xdata = new XDocumentInfo.XData();
			xdata.setXDigests(saveDigests(info.getData()));

			xinfo.setXData(xdata);
		}

		// Properties are always written, even as an empty element, and loadProperties reads this
		// element back without a null check.
		xinfo.setXProperties(saveProperties(info));
		
		if (info.getObjects() != null)
		{
			XObjects xobjects = of.createXObjects();
			// The collection's own properties go first, then one XObject per DetachedObject in
			// iteration order; load restores that order with addContentPiece.
			xobjects.setXProperties(saveProperties(info.getObjects()));
			xinfo.setXObjects(xobjects);

			for (DetachedObject object : info.getObjects().getContent())
			{
				XObject xobject = of.createXObject();
				xobject.setXProperties(saveProperties(object));
				xobject.setXDigests(saveDigests(object.getDetachedData()));				
				
				xobjects.getXObject().add(xobject);
			}
		}
		
		return xinfo;
	}

	private XDigests saveDigests(ContentDigestsHolder digests) 
	{
		XDigests xdigests = of.createXDigests();
		for (DigestInfo digest : digests.getDigests())
		{
			XDigest xdigest = of.createXDigest();
			xdigest.setAlg(digest.getAlgorithm());
			// The OID is stored in dotted string form, such as 1.2.3, and loadDigests parses it
			// back; the algorithm name is stored separately, as given.
			xdigest.setOid(digest.getOid().getId());
			xdigest.setValue(digest.getDigest());
			
			xdigests.getXDigest().add(xdigest);
		}
				
		return xdigests;
	}
	
	private XProperties saveProperties(PropertiesHolder properties)
	{
		XProperties	xproperties = of.createXProperties();
		
		// A holder with no property map yields an empty XProperties element.
		DataProperties props = properties.getProperties();
		if (props != null)
		{
			for (Map.Entry<String, Object> property : properties.getProperties().entrySet())
			{
				String 					name = property.getKey(); 
				DataPropertySerializer	serializer = DataPropertySerializer.getSerializer(name);
				
				// Properties with no registered serializer, such as cmsSignedData or document, are
				// skipped, so only registered names reach the XML.
				if (serializer != null)
				{
					XProperty	xproperty = of.createXProperty();
					xproperty.setName(name);
					xproperty.setValue(serializer.save(property.getValue()));
					
					xproperties.getXProperty().add(xproperty);
				}
			}
		}

		return xproperties;
	}

	// StAX factory with DTDs and external entities disabled
	private static XMLInputFactory createXmlInputFactory()
	{
		XMLInputFactory xif = XMLInputFactory.newFactory();
		xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		return xif;
	}

	public DocumentInfo load(InputStream is) throws IOException, JAXBException
	{
		JAXBContext		jaxbContext = JAXBContext.newInstance(XDocumentInfo.class.getPackage().getName());
        Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
        XDocumentInfo	xinfo;
        try
        {
        	// Parsing through the reader from createXmlInputFactory, rather than passing the
        	// stream straight to JAXB, applies its DTD and entity settings to this input; a StAX
        	// error is rethrown as JAXBException, so callers see one failure type.
        	xinfo = (XDocumentInfo)jaxbUnmarshaller.unmarshal(createXmlInputFactory().createXMLStreamReader(is));
        }
        catch (XMLStreamException e)
        {
        	throw new JAXBException(e);
        }
        return load(xinfo);
    }
	
	public DocumentInfo loadFromString(String data) throws IOException, JAXBException
	{
		JAXBContext		jaxbContext = JAXBContext.newInstance(XDocumentInfo.class.getPackage().getName());
        Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
        XDocumentInfo	xinfo;
        try
        {
        	// Same parsing path as load(InputStream), with the XML read from a string.
        	xinfo = (XDocumentInfo)jaxbUnmarshaller.unmarshal(createXmlInputFactory().createXMLStreamReader(new StringReader(data)));
        }
        catch (XMLStreamException e)
        {
        	throw new JAXBException(e);
        }
        return load(xinfo);
    }

	public DocumentInfo load(XDocumentInfo xinfo)
	{
		DocumentInfo	info = new DocumentInfo("");
		
        // The steps mirror save: content, data digests, properties, then objects.
        if (xinfo.getXContent() != null)
        {
        	// Recursion rebuilds each nested content level as its own DocumentInfo.
        	DocumentInfo content = load(xinfo.getXContent().getXDocumentInfo());
        	info.setContent(content);
        }
        
        if (xinfo.getXData() != null)
        {
        	info.setData(loadDigests(xinfo.getXData().getXDigests()));
        }
        
        loadProperties(info, xinfo.getXProperties());
        
        if (xinfo.getXObjects() != null)
        {
        	XObjects 		xobjects = xinfo.getXObjects();
        	DetachedObjects objects = new DetachedObjects();
        	loadProperties(objects, xobjects.getXProperties());

        	for (XObject xobject : xobjects.getXObject())
        	{
        		// Each object is built around its digests first, then given its properties, and
        		// appended in the saved order.
        		ContentDigestsHolder data = loadDigests(xobject.getXDigests());
        		
        		DetachedObject object = new DetachedObject(data);
        		loadProperties(object, xobject.getXProperties());
        		
        		objects.addContentPiece(object);
        	}
        
        	info.setObjects(objects);
        }
        
        return info;
	}
	
	private ContentDigestsHolder loadDigests(XDigests xdigests) 
	{
		ContentDigestsHolder	digests = new ContentDigestsHolder();
		
		for (XDigest xdigest : xdigests.getXDigest())
		{
			byte[] digest = xdigest.getValue();
			String algorithm = xdigest.getAlg();
			// Rebuilds the OID from the dotted string that saveDigests wrote; BouncyCastle rejects
			// a malformed string with an IllegalArgumentException.
			ASN1ObjectIdentifier oid = new ASN1ObjectIdentifier(xdigest.getOid());
			
			DigestInfo digestInfo = new DigestInfo(digest, algorithm, oid);
			// Digests are stored in the holder keyed by their OID.
			digests.setDigest(oid, digestInfo);
		}
				
		return digests;
	}
	
	private void loadProperties(PropertiesHolder properties, XProperties xproperties)
	{
		// Expects the properties element that save always writes; each value is decoded by the
		// serializer registered for its name.
		for (XProperty xproperty : xproperties.getXProperty())
		{
			String 					name = xproperty.getName();
			DataPropertySerializer 	serializer = DataPropertySerializer.getSerializer(name);
			
			Object value = serializer.load(xproperty.getValue());
			properties.setProperty(xproperty.getName(), value);
			
			// cmsSignedData has no serializer and is never written, so it is rebuilt here from the
			// loaded content info, giving the same pair that PropertyType.setCmsContent sets.
			if (name.equals(PropertyType.CMS_CONTENT_INFO))
			{
				ContentInfo 	ci = (ContentInfo)value;
				try
				{
					properties.setProperty(PropertyType.CMS_SIGNED_DATA, new CMSSignedDataEx(ci));
				}
				catch(Exception e)
				{}
			}
		}	
	}
}
