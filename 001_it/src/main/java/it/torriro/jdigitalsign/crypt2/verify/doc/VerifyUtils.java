/*
 * Runs a full document verification and returns the result together with the parsed certificates.
 * verifyDocument builds the verifier from the DocumentHolder and applies revocation and OCSP
 * settings loaded through the ServiceFactory. It then runs the verifier, followed by a certificate
 * parser over the same global context. verifyDocumentToXml calls verifyDocument and marshals both
 * JAXB results into DOM nodes.
 */
package it.torriro.jdigitalsign.crypt2.verify.doc;

import it.torriro.jdigitalsign.crypt2.doc.DocumentHolder;
import it.torriro.jdigitalsign.crypt2.verify.GlobalContext;
import it.torriro.jdigitalsign.crypt2.verify.GlobalVerifyOptions;
import it.torriro.jdigitalsign.crypt2.verify.Verifier;
import it.torriro.jdigitalsign.crypt2.verify.VerifyContexts;
import it.torriro.jdigitalsign.crypt2.verify.VerifyOptions;
import it.torriro.jdigitalsign.crypt2.verify.cert.CrlCheckingMode;
import it.torriro.jdigitalsign.crypt2.verify.certparse.CertparseVerifierFactory;
import it.torriro.jdigitalsign.crypt2.verify.certparse.CertparseVerifyContext;
import it.torriro.jdigitalsign.schema.verify.Certificates;
import it.torriro.jdigitalsign.schema.verify.Document;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Node;

public abstract class VerifyUtils {
    public static DocumentResultRaw verifyDocument(ServiceFactory sf, DocumentHolder document, VerifyOptions options) throws LocalizedException {
        Verifier verifier = document.buildVerifier(options);
        VerifyContexts contexts = verifier.getContexts();
        
        GlobalContext global = contexts.getContext(GlobalContext.class);
        // Revocation and OCSP settings must be written into the global options before verify runs;
        // any values from the passed options are replaced by those loaded via sf.
        if (global != null) {
            GlobalVerifyOptions globalOptions = global.getGlobalOptions();
            globalOptions.setCheckRevocation(CrlCheckingMode.loadFromOptions(sf));
            globalOptions.setEnableOcsp(CrlCheckingMode.loadOcspFromOptions(sf));
        }
        
        verifier.verify();

        // Expects the built verifier to carry a DocVerifyContext; its lazily created result now
        // holds what the verifier filled in.
        Document verified = contexts.getContext(DocVerifyContext.class).getResult();
        Certificates parsedCertificates;
        // Without a global context the parser is not run and an empty Certificates object is used
        // instead, so callers never get null here.
        if (global != null) {
            Verifier certParser = CertparseVerifierFactory.buildVerifier(sf, contexts.getContext(GlobalContext.class));
            certParser.verify();
            parsedCertificates = certParser.getContexts().getContext(CertparseVerifyContext.class).getResult();
        } else {
            parsedCertificates = Verifier.of.createCertificates();
        }

        return new DocumentResultRaw(verified, parsedCertificates);
    }

    public static DocumentResult verifyDocumentToXml(ServiceFactory sf, DocumentHolder document, VerifyOptions options) throws LocalizedException, JAXBException, ParserConfigurationException {
    	DocumentResultRaw result = verifyDocument(sf, document, options);
    	
    	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    	factory.setNamespaceAware(true);
    	factory.setIgnoringElementContentWhitespace(false);
    	factory.setIgnoringComments(false);
    	
    	// Both results are marshalled into one fragment of a single new DOM document, so the
    	// returned nodes share that owner document.
    	org.w3c.dom.Document domResult = factory.newDocumentBuilder().newDocument();
    	DocumentFragment domFragment = domResult.createDocumentFragment();
    	JAXBContext jaxbContext = JAXBContext.newInstance(Document.class.getPackage().getName());
    	Marshaller marshaller = jaxbContext.createMarshaller();
    	marshaller.marshal(result.getDocument(), domFragment);
    	// Calling getLastChild right after each marshal picks the node just appended, so the two
    	// marshal calls must stay in this order, each followed by its own lookup.
    	Node domDocument = domFragment.getLastChild();
    	marshaller.marshal(result.getCertificates(), domFragment);
    	Node domCertificates = domFragment.getLastChild();
    	return new DocumentResult(domDocument, domCertificates);
    }
}
