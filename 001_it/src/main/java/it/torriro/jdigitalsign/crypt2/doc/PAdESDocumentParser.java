/*
 * Parses a PDF held in a byte array, either read from a file or passed in as a buffer, and fills a
 * DocumentInfo with page geometry, a signed flag and one DetachedObject for each signature widget
 * found. Data flows from parseFromFile or parseFromBuffer through checkHeader and loadDocumentNoEx
 * into parseCommon and then parseFromDoc. parseFromDoc computes the revision list once and passes
 * it to parseSignature for every widget, and parseSignature passes it on to
 * getSignatureProperties. That method rescans the raw file to find where the signature's Contents
 * value sits, so the declared ByteRange can be compared with it. When the options ask for it, the
 * embedded-file name tree is also searched for an attachment ending in ".xfm".
 */
package it.torriro.jdigitalsign.crypt2.doc;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.intarsys.pdf.cds.CDSNameTreeNode;
import de.intarsys.pdf.cds.CDSTreeEntry;
import de.intarsys.pdf.cos.COSArray;
import de.intarsys.pdf.cos.COSCatalog;
import de.intarsys.pdf.cos.COSDictionary;
import de.intarsys.pdf.cos.COSDocument;
import de.intarsys.pdf.cos.COSIndirectObject;
import de.intarsys.pdf.cos.COSName;
import de.intarsys.pdf.cos.COSObject;
import de.intarsys.pdf.cos.COSTools;
import de.intarsys.pdf.cos.ICOSContainer;
import de.intarsys.pdf.parser.COSDocumentParser;
import de.intarsys.pdf.parser.PDFParser;
import de.intarsys.pdf.pd.PDAFSignatureField;
import de.intarsys.pdf.pd.PDAcroForm;
import de.intarsys.pdf.pd.PDAcroFormField;
import de.intarsys.pdf.pd.PDDocument;
import de.intarsys.pdf.pd.PDEmbeddedFile;
import de.intarsys.pdf.pd.PDFileSpecification;
import de.intarsys.pdf.pd.PDPage;
import de.intarsys.pdf.pd.PDSignature;
import de.intarsys.pdf.pd.PDWidgetAnnotation;
import de.intarsys.pdf.st.STDocument;
import de.intarsys.pdf.st.STXRefEntry;
import de.intarsys.pdf.st.STXRefEntryOccupied;
import de.intarsys.pdf.st.STXRefSection;
import de.intarsys.tools.file.FileTools;
import de.intarsys.tools.locator.ByteArrayLocator;
import de.intarsys.tools.locator.ILocator;
import de.intarsys.tools.randomaccess.IRandomAccess;

import it.torriro.biosign.signature.PreSignerBiosign;
import it.torriro.jdigitalsign.crypt2.doc.detached.ContentDataChunks;
import it.torriro.jdigitalsign.crypt2.doc.detached.ContentDataHolder;
import it.torriro.jdigitalsign.crypt2.doc.detached.ContentDigestsHolder;
import it.torriro.jdigitalsign.crypt2.doc.detached.DetachedObject;
import it.torriro.jdigitalsign.crypt2.doc.detached.DetachedObjects;
import it.torriro.jdigitalsign.crypt2.doc.detached.DocumentInfo;
import it.torriro.jdigitalsign.crypt2.doc.detached.prop.PropertyType;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.StreamUtils;
import it.torriro.jdigitalsign.utils.bc.CMSSignedDataEx;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.cms.SignerInformation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Works on one document per call; it keeps no per-document state in fields, and everything found
 * is written into the DocumentInfo passed along.
 */
public class PAdESDocumentParser extends DocumentParserBase {
    private static final Logger logger = LoggerFactory.getLogger(PAdESDocumentParser.class);

    /**
     * Appended by loadDocument when the data ends exactly on the end-of-file token with nothing
     * after it.
     */
    private static final byte[] EOLN = "\r\n".getBytes();

    private static final COSName DK_EmbeddedFiles = COSName.constant("EmbeddedFiles");
    private static final COSName DK_UF = COSName.constant("UF");

    public PAdESDocumentParser(ServiceFactory sf) {
        super(sf);
    }

    /**
     * Compares the bytes at offset with the library's PDF header token; a buffer shorter than the
     * token is rejected by the length test before any copy.
     */
    private static boolean checkHeader(byte[] header, int offset, int length) {
        byte[] pdfheader = PDFParser.TOKEN_PDFHEADER;

        return (length >= pdfheader.length)
            && Arrays.equals(Arrays.copyOfRange(header, offset, offset + pdfheader.length), pdfheader);
    }

    @Override
    public DocumentInfo parseFromFile(File file, byte[] header) throws LocalizedException, IOException {
        // A null result tells the caller this parser does not handle the file, so it can try
        // another parser.
        if (!checkHeader(header, 0, header.length)) {
            return null;
        }

        DocumentInfo info = new DocumentInfo("type.pdf", file);

        byte[] data;
        int length = info.getSize();
        // When the header the caller already read is as long as the size recorded in info, it is
        // the whole file and is reused; otherwise the whole file is read again from disk.
        if (header.length == length) {
            data = header;
        } else {
            InputStream is = new FileInputStream(file);

            try {
                data = StreamUtils.readStream(is, -1);
            } finally {
                is.close();
            }
        }

        // A load failure yields a null PDContent, which parseCommon turns into a null DocumentInfo
        // instead of an exception.
        PDContent content = loadDocumentNoEx(data, 0, data.length, file.getPath(), getOptions());

        return parseCommon(content, data, 0, data.length, info);
    }

    @Override
    public DocumentInfo parseFromBuffer(byte[] buffer, int offset, int length) throws LocalizedException, IOException {
        if (!checkHeader(buffer, offset, length)) {
            return null;
        }

        // The size given here is the whole backing array, not the length of the slice being
        // parsed.
        DocumentInfo info = new DocumentInfo("type.pdf", buffer.length);

        PDContent content = loadDocumentNoEx(buffer, offset, length, null, getOptions());

        return parseCommon(content, buffer, offset, length, info);
    }

    /**
     * Pairs the intarsys document with the optional ICEpdf document; renderer stays null unless
     * rendering was requested.
     */
    public static class PDContent {
        public final PDDocument doc;
        public final Object renderer;

        public PDContent(PDDocument doc, Object renderer) {
            this.doc = doc;
            this.renderer = renderer;
        }
    }

    /**
     * Swallows every exception from loadDocument, so a malformed PDF is reported only by the null
     * return.
     */
    private static PDContent loadDocumentNoEx(byte[] buffer, int offset, int length, 
            String filePath, DocumentParserOptions options) {
        try {
            return loadDocument(buffer, offset, length, filePath, options);
        } catch (Exception e) {
            return null;
        }
    }

    public static PDContent loadDocument(byte[] buffer, int offset, int length, 
            String filePath, DocumentParserOptions options) throws Exception {
        // Workaround for valid pdf files WITHOUT EOF\n at the end
        byte[] parsebuf = buffer;
        // Starts true and is cleared only if the tail of the buffer differs from the end-of-file
        // token. A buffer no longer than the token therefore keeps it true and is padded too.
        boolean isEofBug = true;
        byte[] eof = PDFParser.TOKEN_EOF;

        if (length > eof.length) {
            // Compares the last eof.length bytes of the slice with the token, working from the
            // earliest of those bytes towards the end of the slice.
            for (int i = eof.length; i > 0; i--) {
                if (buffer[offset + length - i] != eof[eof.length - i]) {
                    isEofBug = false;
                    break;
                }
            }
        }

        // A copy is also needed when the slice does not cover the whole array, because the locator
        // is given the whole array. Example: a 1000-byte slice ending exactly on the token gives a
        // 1002-byte parsebuf with CRLF in the last two bytes.
        if (isEofBug || offset != 0 || (length != buffer.length)) {
            parsebuf = new byte[length + (isEofBug ? EOLN.length : 0)];
            System.arraycopy(buffer, offset, parsebuf, 0, length);

            if (isEofBug) {
                System.arraycopy(EOLN, 0, parsebuf, length, EOLN.length);
            }
        }

        // A null filePath, as passed by parseFromBuffer, is handed to FileTools for both the base
        // name and the extension.
        ILocator locator = new ByteArrayLocator(
            parsebuf,
            FileTools.getBaseName(filePath),
            FileTools.getExtension(filePath)
        );

        PDDocument doc = PDDocument.createFromLocator(locator);

        Object renderer = null;

        if (options.isParseForRendering()) {        
            org.icepdf.core.pobjects.Document icedoc 
                = new org.icepdf.core.pobjects.Document();

            // ICEpdf gets the caller's original slice without the appended CRLF, so the two
            // parsers may see slightly different bytes.
            icedoc.setByteArray(buffer, offset, length, filePath);

            renderer = icedoc;
        }

        doc.cosGetDoc().stGetDoc().createObjectKey();

        return new PDContent(doc, renderer);
    }

    private DocumentInfo parseCommon(PDContent content, byte[] data, int offset, int length, 
            DocumentInfo info) throws LocalizedException {
        if (content == null) {
            return null;
        }

        // Wraps the same slice the document was parsed from, so later digesting reads exactly the
        // bytes that ByteRange offsets point into.
        ContentDataHolder dataHolder = new ContentDataHolder(
            new ContentDataChunks(data, offset, length),
            options.isCacheUnfinishedDigests()
        );

        info.setData(dataHolder);

        // parseFromDoc is public so a caller that already holds a loaded PDContent can skip
        // loading.
        return parseFromDoc(content, data, offset, length, info);
    }

    public DocumentInfo parseFromDoc(PDContent content, byte[] data, int offset, int length, 
            DocumentInfo info) throws LocalizedException {
        PDDocument doc = content.doc;

        info.setDocument(doc);
        info.setRenderer(content.renderer);

        DetachedObjects signatures = new DetachedObjects();
        // Pages are visited through the next-page links from the first page; pageIndex is 1-based
        // and, after the loop, equals the page count.
        PDPage page = doc.getPageTree().getFirstPage();
        int pageIndex = 0;
        Boolean signed = Boolean.FALSE;

        //check doc revisions
        List<COSTools.Revision> revisions = checkDocGetRevisions(doc.cosGetDoc());

        JsonArray pagesArray = new JsonArray();
        Map<COSDictionary, Integer> pagesMapping = new HashMap<>();
        Set<COSDictionary> processedSignatures = new HashSet<>();

        while (page != null) {
            // Annotations are captured before page is advanced below, so the widget loop still
            // works on the page just numbered.
            List<?> anots = page.getAnnotations();

            ++pageIndex;

            JsonObject pageObject = new JsonObject();

            try {
                // The zero rectangle stands in when the page has no crop box. Any exception while
                // reading geometry still leaves a pageObject, possibly empty, in the array.
                Rectangle2D pageBox = new Rectangle2D.Double(0, 0, 0, 0);
                if (page.getCropBox() != null) {
                    pageBox = page.getCropBox().toNormalizedRectangle();
                }

                pageObject.addProperty("page", pageIndex);
                pageObject.addProperty("x", pageBox.getX());
                pageObject.addProperty("y", pageBox.getY());
                pageObject.addProperty("width", pageBox.getWidth());
                pageObject.addProperty("height", pageBox.getHeight());
                pageObject.addProperty("rotation", page.getRotate());
            } catch (Exception e) {
                logger.warn("cannot get page info", e);
            }

            pagesArray.add(pageObject);
            // Lets the AcroForm pass below find the page number of a widget from its page
            // dictionary.
            pagesMapping.put(page.cosGetDict(), pageIndex);

            page = page.getNextPage();

            if (anots == null) {
                continue;
            }

            for (Object anot : anots) {
                if (anot instanceof PDWidgetAnnotation) {
                    PDWidgetAnnotation wanot = (PDWidgetAnnotation)anot;
                    PDAcroFormField form = wanot.getAcroFormField();
                    
                    if (form instanceof PDAFSignatureField) {                      
                        DetachedObject detachedSignature = parseSignature(data, 
                            offset, revisions, wanot, (PDAFSignatureField)form, 
                            pageIndex);
                            
                        signatures.addContentPiece(detachedSignature);
                        // Recording the widget dictionary keeps the AcroForm pass from parsing the
                        // same signature a second time.
                        processedSignatures.add(wanot.cosGetDict());
                        signed = Boolean.TRUE;
                    }
                }
            }
        }

        //check for signature widgets that are not listed in any page's annotations
        PDAcroForm acroForm = doc.getAcroForm();
        // Widgets that belong to the form but appear in no page's annotation list are caught here.
        if (acroForm != null && acroForm.getGenericChildren() != null) {
            List<?> anots = acroForm.getAnnotations();
            for (Object anot : anots) {
                if (anot instanceof PDWidgetAnnotation) {
                    PDWidgetAnnotation wanot = (PDWidgetAnnotation)anot;
                    PDAcroFormField form = wanot.getAcroFormField();
                    
                    if (form instanceof PDAFSignatureField 
                        && !processedSignatures.contains(wanot.cosGetDict())) {
                        page = wanot.getPage();

                        Integer _pageIndex = (page == null ? null : pagesMapping.get(page.cosGetDict()));
                        // A widget whose page is unknown or not in the page tree is reported on
                        // page 1.
                        int sigPageIndex = (_pageIndex == null ? 1 : _pageIndex);

                        DetachedObject detachedSignature = parseSignature(data, 
                            offset, revisions, wanot, (PDAFSignatureField)form, 
                            sigPageIndex);
                            
                        signatures.addContentPiece(detachedSignature);
                        signed = Boolean.TRUE;
                    }                    
                }
            }
        }

        info.setObjects(signatures);
        // True as soon as one signature widget is seen, even if its DetachedObject carries an
        // EXCEPTION property.
        info.setProperty(PropertyType.IS_SIGNED, signed);

        JsonObject pagesObj = new JsonObject();
        // Gson add calls are wrapped so a failure never stops the PAGES property from being set.
        try {
            pagesObj.add("pages", pagesArray);
            pagesObj.addProperty("count", pageIndex);
        } catch (Exception e) {
            /*ignore */
        }
        info.setProperty(PropertyType.PAGES, pagesObj);

        if (options.isParseUniwizard()) {
            //Uniwizard
            PAdESEmbeddedFile uniwizard = checkUniwizardAttachment(doc);
            if (uniwizard != null) {
                info.setProperty(PropertyType.UNIWIZARD, uniwizard);
            }
        }

        return info;
    }

    /**
     * Holds the four ByteRange integers: first start, first length, second start, second length.
     */
    private static class SignatureByteRange {
        public final int start1;
        public final int len1;
        public final int start2;
        public final int len2;

        public SignatureByteRange(COSArray byteRange) {
            // getValueInteger(-1) turns a non-integer entry into -1, which isValid then rejects.
            start1 = byteRange.get(0).getValueInteger(-1);
            len1 = byteRange.get(1).getValueInteger(-1);
            start2 = byteRange.get(2).getValueInteger(-1);
            len2 = byteRange.get(3).getValueInteger(-1);
        }

        public SignatureByteRange(int start1, int len1, int start2, int len2) {
            this.start1 = start1;
            this.len1 = len1;
            this.start2 = start2;
            this.len2 = len2;
        }

        public boolean isValid() {
            return (start1 >= 0) && (len1 >= 0) && (start2 >= 0) && (len2 >= 0);
        }
    }

    /**
     * Reuses the four fields for the range expected from the file itself, plus whether the signed
     * revision is the newest one.
     */
    private static class SignatureProperties extends SignatureByteRange {
        private final boolean lastRevision;

        /**
         * Built only by getSignatureProperties, with start1 always 0 there.
         */
        public SignatureProperties(int start1, int len1, int start2, int len2, boolean lastRevision) {
        	super(start1, len1, start2, len2);

            this.lastRevision = lastRevision;
        }
    }

    private List<COSTools.Revision> checkDocGetRevisions(COSDocument doc) throws LocalizedException {
        //an xref section with a negative offset means the revisions cannot be determined
        try {
            // Walks the xref chain from the newest section back through getPrevious.
            STXRefSection xref = doc.stGetDoc().getXRefSection();
            boolean xrefBroken = false;
            while (xref != null) {
                if (xref.getOffset() < 0) {
                    xrefBroken = true;
                    break;
                }
                xref = xref.getPrevious();
            }

            // An empty list makes getSignatureProperties fail for every signature, since it can
            // then find no xref entry for any signature dictionary.
            if (xrefBroken) {
                return Collections.emptyList();
            } else {
                List<COSTools.Revision> revisions = COSTools.getRevisions(doc);
                
                return revisions;
            }
        } catch (Exception e) {
            logger.error("Cannot get pdf revisions", e);
            return Collections.emptyList();
        }
    }

    /**
     * Never throws for a bad signature: each LocalizedException is stored as the EXCEPTION
     * property, and the object is returned with whatever properties were set before the failure.
     */
    private DetachedObject parseSignature(byte[] data, int offset, List<COSTools.Revision> revisions, 
            PDWidgetAnnotation wanot, PDAFSignatureField signatureField, int pageIndex) {
        ContentDigestsHolder detachedSignatureData = new ContentDigestsHolder();
        DetachedObject detachedSignature = new DetachedObject(detachedSignatureData);

        JsonObject locationObject = new JsonObject();
        try {
            // The widget rectangle is stored with the page number so callers can place the
            // signature; a missing rectangle gives zeros.
            Rectangle2D rect = new Rectangle2D.Double(0, 0, 0, 0);
            if (wanot.getRectangle() != null) {
                rect = wanot.getRectangle().toNormalizedRectangle();
            }

            locationObject.addProperty("page", pageIndex);
            locationObject.addProperty("x", rect.getX());
            locationObject.addProperty("y", rect.getY());
            locationObject.addProperty("width", rect.getWidth());
            locationObject.addProperty("height", rect.getHeight());
        } catch (Exception e) {
            logger.warn("cannot get signature location", e);
        }
        detachedSignature.setProperty(PropertyType.LOCATION, locationObject);

        try {
            PDSignature signature = signatureField.getSignature();
            if (signature == null) {
                throw new LocalizedException("validation.pades_invalidSignature");
            }

            COSArray byteRangeArray = signature.cosGetByteRange();
            // A ByteRange must have exactly two start and length pairs; any other size is an
            // invalid signature.
            if (byteRangeArray.size() != 4) {
                throw new LocalizedException("validation.pades_invalidSignature");
            }

            SignatureByteRange byteRange = new SignatureByteRange(byteRangeArray);
            if (!byteRange.isValid()) {
                throw new LocalizedException("validation.pades_invalidSignature");
            }

            detachedSignature.setProperty(PropertyType.PDF_BYTERANGE_OFF1, byteRange.start1);
            detachedSignature.setProperty(PropertyType.PDF_BYTERANGE_OFF2, byteRange.start2);
            detachedSignature.setProperty(PropertyType.PDF_BYTERANGE_LEN1, byteRange.len1);
            detachedSignature.setProperty(PropertyType.PDF_BYTERANGE_LEN2, byteRange.len2);

            COSObject signatureContentsObj = signature.cosGetField(PDSignature.DK_Contents);
            SignatureProperties signProps = getSignatureProperties(revisions, signatureContentsObj);
            
            if (!signProps.isValid()) {
                throw new LocalizedException("validation.pades_invalidSignature");
            }

            // Compares the declared range with the one derived from the file. Example: a signed
            // revision 10000 bytes long whose Contents value spans 500 to 8500 gives an expected
            // range of 0, 500, 8500, 1500. A ByteRange of 0, 500, 8500, 1500 passes, while a first
            // start of 10 fails.
            Boolean byteRangeValid = (byteRange.start1 == signProps.start1)
                && (byteRange.len1 >= signProps.len1)
                && (byteRange.start2 <= signProps.start2)
                && (byteRange.len2 >= signProps.len2);

            detachedSignature.setProperty(PropertyType.PDF_BYTERANGE_VALID, byteRangeValid);
            detachedSignature.setProperty(PropertyType.PDF_SIG_LAST_REVISION, signProps.lastRevision);
            detachedSignature.setProperty(PropertyType.PDF_SIG_FILTER, signature.getFilter().stringValue());
            detachedSignature.setProperty(PropertyType.PDF_SIG_SUBFILTER, signature.getSubFilter().stringValue());

            String signType = "pades";

            // A biometric metadata entry in the signature dictionary changes the reported type
            // from pades to biometric.
            COSObject biosignMetadata = signature.cosGetField(PreSignerBiosign.DK_BioSignSignatureMetadataXml);
            if (biosignMetadata != null && !biosignMetadata.isNull()) {
                signType = "biometric";
            }

            detachedSignature.setProperty(PropertyType.SIGNATURE_TYPE, signType);

            // The Contents bytes are parsed as a CMS ContentInfo; any parse error is rethrown as
            // an invalid-signature exception with the cause attached.
            byte[] signatureContents = signatureContentsObj.getValueBytes(null);
            if (signatureContents == null) {
                throw new LocalizedException("validation.pades_invalidSignature");
            }

            CMSSignedDataEx cms;

            try {
                ContentInfo contentInfo = ContentInfo.getInstance(new ASN1InputStream(signatureContents).readObject());
                cms = new CMSSignedDataEx(contentInfo);
            } catch (Exception e) {
                throw new LocalizedException("validation.pades_invalidSignature", e, new Object[0]);
            }

            PropertyType.setCmsContent(detachedSignature, cms);

            //get digest algs
            @SuppressWarnings("unchecked")
            Collection<SignerInformation> signers = cms.getSignerInfos().getSigners();
            // Collects each distinct digest algorithm used by any signer, so the detached content
            // can be hashed once per algorithm.
            Set<ASN1ObjectIdentifier> digestAlgs = new HashSet<>(2);

            for (SignerInformation signer : signers) {
                digestAlgs.add(signer.getDigestAlgorithmID().getAlgorithm());
            }

            // The sums are done in long so large ByteRange values cannot overflow int and slip
            // past the check. Example: 2000000000 plus 500000000 exceeds int range but compares
            // correctly as a long.
            long available = (long)data.length - offset;
            if (((long)byteRange.start1 + byteRange.len1 > available)
                || ((long)byteRange.start2 + byteRange.len2 > available)) {
                throw new LocalizedException("validation.pades_invalidSignature");
            }

            //all ok, copy content chunks
            ContentDataChunks detachedContent = new ContentDataChunks();

            // ByteRange offsets are relative to the start of the PDF, so the slice offset is added
            // to index into the shared array.
            detachedContent.add(data, byteRange.start1 + offset, byteRange.len1);
            detachedContent.add(data, byteRange.start2 + offset, byteRange.len2);

            detachedSignatureData.setData(detachedContent, digestAlgs);
        } catch (LocalizedException e) {
            detachedSignature.setProperty(PropertyType.EXCEPTION, e);
        }

        return detachedSignature;
    }

    private SignatureProperties getSignatureProperties(List<COSTools.Revision> revisions, COSObject signatureContents) throws LocalizedException {

        try {

	    // The Contents value may be a direct object nested in containers; climbing until an
	    // indirect object reaches the object that holds the signature dictionary in the xref.
	    COSObject obj = signatureContents;
            while (!obj.isIndirect()) {
                ICOSContainer cnt = obj.getContainer();
                if (cnt instanceof COSObject) {
                    obj = (COSObject)cnt;
                } else {
                    throw new LocalizedException("validation.pades_invalidSignature");
                }
            }

            COSIndirectObject signatureDictionary = obj.getIndirectObject();

            //find the newest revision whose xref section holds the signature dictionary
            STXRefEntryOccupied signatureEntry = null;
            // Searches from the highest index down, so the last revision listing that object
            // number with a matching generation and an in-use entry wins.
            for (int i = revisions.size() - 1; i >= 0; i--) {
                COSTools.Revision rev = revisions.get(i);
                STXRefSection xref = rev.getXRefSection();
                STXRefEntry entry = xref.getEntry(signatureDictionary.getObjectNumber());
                if (entry != null 
                    && !entry.isFree()
                    && (entry.getGenerationNumber() == signatureDictionary.getGenerationNumber())) {
                    signatureEntry = (STXRefEntryOccupied)entry;
                    break;
                }
            }
            if (signatureEntry == null) {
                throw new LocalizedException("validation.pades_invalidSignature");
            }

            COSTools.Revision signatureRev = null;
            boolean lastRevision = false;
            
            //the first revision extending past the signature dictionary is the signed one
            for (int i = 0; i < revisions.size(); i++) {
                COSTools.Revision rev = revisions.get(i);
                if (rev.getLength() > signatureEntry.getOffset()) {
                    signatureRev = rev;
                    lastRevision = (i == (revisions.size() - 1));
                    break;
                }
            }    
            if (signatureRev == null) {
                throw new LocalizedException("validation.pades_invalidSignature");
            }

            //Scan Contents node and get its start and end pos            
            STDocument stDoc = signatureDictionary.stGetDoc();
            COSDocumentParser parser = stDoc.getParser();
            IRandomAccess stream = stDoc.getRandomAccess();

            // Positions the raw stream at the object's offset in the file, bypassing the parsed
            // object model so real byte positions can be measured.
            stream.seek(signatureEntry.getOffset());

            // Skips the object number and generation header byte by byte up to the first slash,
            // then steps back one byte so the parser reads that slash as the start of a name.
            int token = stream.read();
            
            while (token != -1) {
                token = stream.read();
                
                if (token == '/') {
                    stream.seekBy(-1);
                    break;
                }
            }

            long contentsBeginOffset = -1;
            long contentsEndOffset = -1;

            // Parses elements one after another until the Contents name is met; a null element
            // means the data ran out first.
            while (true) {
                Object element = parser.parseElement(stream);
                if (element == null) {
                    throw new LocalizedException("validation.pades_invalidSignature");
                } else if (!(element instanceof COSName)
                    || !((COSName)element).equals(PDSignature.DK_Contents)) {
                    continue;
                }

                // The begin offset is taken right after the Contents name and the end offset right
                // after its value has been parsed, so the two enclose the value.
                contentsBeginOffset = stream.getOffset();
                element = parser.parseElement(stream);
                contentsEndOffset = stream.getOffset();

                break;
            }

            if (contentsBeginOffset == -1 || contentsEndOffset == -1) {
                throw new LocalizedException("validation.pades_invalidSignature");
            }

            // The expected range runs from file start to the Contents value and from the end of
            // that value to the end of the signed revision; offsets are cast to int.
            return new SignatureProperties(0, (int)contentsBeginOffset, (int)contentsEndOffset,
                (int)(signatureRev.getLength() - contentsEndOffset), lastRevision);
        } catch (Exception e) {
            // LocalizedExceptions pass through unchanged; any other error is wrapped with a
            // different message key that carries the original message.
            if (e instanceof LocalizedException) {
                throw (LocalizedException)e;
            } else {
                throw new LocalizedException("validation.pades_invalidSignature2", e, new Object[]{e.getMessage()});
            }
        }
    }

    /**
     * Keys tried in this order, both for the file name and for the stream in the embedded-files
     * dictionary; the first non-empty result wins.
     */
    private static final COSName[] FILE_NAMES = {
        DK_UF,
        PDFileSpecification.DK_F,
        PDFileSpecification.CN_F_DOS,
        PDFileSpecification.CN_F_Mac,
        PDFileSpecification.CN_F_Unix,
    };

    private static final String XFORM_EXTENSION = ".xfm";

    /**
     * Returns only the first embedded file, in name-tree order, whose name ends with ".xfm" in any
     * letter case; null if there is none.
     */
    private PAdESEmbeddedFile checkUniwizardAttachment(PDDocument doc) {
        COSCatalog catalog = doc.getCatalog();
        if (catalog == null) {
            return null;
        }

        COSDictionary names = catalog.cosGetNames();
        if (names == null) {
            return null;
        }

        CDSNameTreeNode tree = CDSNameTreeNode.createFromCos(
            names.get(DK_EmbeddedFiles).asDictionary()
        );

        // A missing catalog, Names dictionary or EmbeddedFiles tree all end with null instead of
        // an error.
        if (tree == null) { //no Embedded Files
            return null;
        }

        Iterator<?> it = tree.iterator();
        while (it.hasNext()) {
            CDSTreeEntry entry = (CDSTreeEntry)it.next();

            PAdESEmbeddedFile file = parseEmbeddedFile(entry.getValue());
            if (file != null && file.getName().toLowerCase().endsWith(XFORM_EXTENSION)) {
                return file;
            }
        }

        return null;
    }

    private PAdESEmbeddedFile parseEmbeddedFile(COSObject object) {
        PDFileSpecification fileSpec = (PDFileSpecification)PDFileSpecification.META.createFromCos(object);
        if (fileSpec == null) {
            return null;
        } else if (!(fileSpec.cosGetType() == null 
            || PDFileSpecification.CN_Type_Filespec.equals(fileSpec.cosGetType()))) {
            return null;
        }

        String name = null;
        for (COSName dk_name : FILE_NAMES) {
            COSObject nameObj = fileSpec.cosGetField(dk_name);
            if (nameObj != null) {
                name = nameObj.stringValue();
            }
            
            // Stops at the first key giving a non-empty string; the same name is found whatever
            // later keys hold.
            if ((name != null) && !"".equals(name)) {
                break;
            }
        }

        // Without a usable name the attachment cannot be matched against the extension, so it is
        // skipped.
        if ((name == null) || "".equals(name)) {
            return null;
        }

        COSDictionary embeddedFiles = fileSpec.getEmbeddedFiles();
        if (embeddedFiles == null) {
            return null;
        }

        byte[] bytes = null;
        for (COSName dk_name : FILE_NAMES) {
            COSObject fileObj = embeddedFiles.get(dk_name);
            if (fileObj != null) {
                PDEmbeddedFile file = (PDEmbeddedFile)PDEmbeddedFile.META.createFromCos(fileObj);

                if (file == null) {
                    continue;
                } else if (!(file.cosGetType() == null 
                    || PDEmbeddedFile.CN_Type_EmbeddedFile.equals(file.cosGetType()))) {
                    continue;
                } else {
                    bytes = file.getBytes();
                    if ((bytes != null) && (bytes.length != 0)) {
                        break;
                    }
                }
            }
        }

        if ((bytes == null) || (bytes.length == 0)) {
            return null;
        }

        // Both the name and the bytes are known to be non-empty at this point.
        return new PAdESEmbeddedFile(name, bytes);
    }
}
