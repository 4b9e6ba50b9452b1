/*
 * Builds a blank signature field in an already loaded PDF, ready for a later signing step to fill
 * in. createBalnkSignature runs the steps in a fixed order: it collects the text lines to show,
 * picks the page, computes the field rectangle, makes sure an AcroForm exists, then builds the
 * signature dictionary. After that it adds a widget annotation to the form fields and to the page
 * and gives it an appearance. Subclasses supply the placeholder CMS bytes, the properties list and
 * any extra signature entries. getSignatureWrap returns null until createBalnkSignature has run.
 */
package it.torriro.jdigitalsign.crypt2.sign.pades;

import de.intarsys.pdf.cds.CDSRectangle;
import de.intarsys.pdf.content.common.CSCreator;
import de.intarsys.pdf.cos.COSArray;
import de.intarsys.pdf.cos.COSInteger;
import de.intarsys.pdf.cos.COSName;
import de.intarsys.pdf.cos.COSString;
import de.intarsys.pdf.pd.PDAFSignatureField;
import de.intarsys.pdf.pd.PDAcroForm;
import de.intarsys.pdf.pd.PDAppearance;
import de.intarsys.pdf.pd.PDDocument;
import de.intarsys.pdf.pd.PDForm;
import de.intarsys.pdf.pd.PDPage;
import de.intarsys.pdf.pd.PDResources;
import de.intarsys.pdf.pd.PDSignature;
import de.intarsys.pdf.pd.PDWidgetAnnotation;

import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.utils.LocalizedException;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.bouncycastle.asn1.x509.TBSCertificate;

public abstract class PreSignerBase {

	/**
	 * Written three times into the placeholder ByteRange after the leading 0, so each of those
	 * entries takes eight digits in the saved file.
	 */
	public static final int BYTE_RANGE_EMPTY_VALUE = 10000000;

	/**
	 * Scale from display units to PDF points, applied to the requested area in setupRectangle
	 * before page-size scaling.
	 */
	protected static float DISPLAY_TO_PDF_X = 2.8f;
	protected static float DISPLAY_TO_PDF_Y = 2.8f;
	/**
	 * Reference page size in points; a MediaBox of exactly this size gives a scale factor of 1.
	 */
	protected static float NORMAL_PAGE_WIDTH = 595.2756f;
	protected static float NORMAL_PAGE_HEIGHT = 841.88983f;

	protected final PDDocument pdf;
	protected final SignatureParamsPades params;
	protected final CertificateEx certificate;
	protected final TBSCertificate cert;

	/**
	 * Filled by prepareSignatureProperties and handed to PDFView as the text to draw.
	 */
	protected final List<String> signatureProperties = new LinkedList<>();

	protected PDPage page;
	protected Rect location;

	/**
	 * Set by setupNULLSignature during createBalnkSignature; null before that call.
	 */
	protected PDSignatureWrapper signatureWrap;

	public PreSignerBase(PDDocument pdf, SignatureParamsPades params, CertificateEx certificate) {
		super();
		this.pdf = pdf;
		this.params = params;
		this.certificate = certificate;
		this.cert = this.certificate.getCertStructure().getTBSCertificate();
	}

	protected abstract byte[] getZeroCms();

	private static class PDAcroFormMetaClass extends PDAcroForm.MetaClass {
	
		protected PDAcroFormMetaClass() {
			super(PDAcroForm.class);
		}
	
		/**
		 * Returning false makes createNew build the AcroForm as a direct object.
		 */
		@Override
		protected boolean isIndirect() {
			return false;
		}
	
	}

	public void createBalnkSignature() throws Exception {

		prepareSignatureProperties();

		selectPage();

		setupRectangle();

		PDAcroForm form = pdf.getAcroForm();
		if (form == null) {

			// l'AcroForm viene creato come oggetto diretto
			PDAcroFormMetaClass META = new PDAcroFormMetaClass();
			form = (PDAcroForm)META.createNew();

			PDResources formResources = (PDResources)PDResources.META.createNew();
			form.setDefaultResources(formResources);
			pdf.setAcroForm(form);
		}

		setupNULLSignature();

		PDWidgetAnnotation annotation = (PDWidgetAnnotation)PDWidgetAnnotation.META.createNew();
		// CDSRectangle takes left, top, right, bottom from the location computed by
		// setupRectangle.
		annotation.setRectangle(new CDSRectangle(location.getLeft(), location.getTop(), location.getRight(), location.getBottom()));

		// When the form has no Fields array, a new one is created and stored before the annotation
		// is added.
		COSArray cosFields = form.cosGetField(PDAcroForm.DK_Fields).asArray();
		if(cosFields==null) {

			cosFields = COSArray.create();
			form.cosSetField(PDAcroForm.DK_Fields, cosFields);
		}
		cosFields.add(annotation.cosGetObject());

		form.getSigFlags().setSignatureExists(true);
		form.invalidateCaches();

		String fieldName = params.getFieldName();
		if(fieldName==null) {
			// The object number is read after the annotation was added to the Fields array, so
			// each new field gets a number-based default name.
			int nsign = annotation.cosGetObject().getIndirectObject().getKey().getObjectNumber();
			fieldName = String.format("TorriRo firma %d", nsign);
		}
		annotation.setFieldString(PDAFSignatureField.DK_T, fieldName);

		annotation.setFieldObject(PDAFSignatureField.DK_V, signatureWrap.getSignature());
		annotation.setFieldName(PDAFSignatureField.DK_FT, PDAFSignatureField.CN_FT_Sig.stringValue());

		// When the page has no Annots array, one is created and the page caches are invalidated
		// before addAnnotation runs.
		COSArray cosAnnots = page.cosGetField( PDPage.DK_Annots).asArray();
		if(cosAnnots==null) {

			cosAnnots = COSArray.create();
			page.cosSetField(PDPage.DK_Annots, cosAnnots);
			page.invalidateCaches();
		}
		page.addAnnotation(annotation);

		PDAppearance appear = (PDAppearance)PDAppearance.META.createNew();
		PDForm pdForm = createForm();
		appear.setNormalAppearance(null, pdForm);
		annotation.setAppearance(appear);
	}

	protected abstract void prepareSignatureProperties();

	private void selectPage() throws LocalizedException {

		int pages = pdf.getPageTree().getCount();
		PDPage page = pdf.getPageTree().getFirstPage();
		if (pages == 0 || page == null) {
			throw new LocalizedException("error.emptyPdf");
		}
		// A page number of 0, a negative one or one beyond the count selects the last page; with 3
		// pages, a request for 5 gives index 2.
		int pageNum = params.getPage();
		if (pageNum > 0 && pageNum <= pages) {
			page = page.getPageAt(pageNum - 1);
		} else {
			page = page.getPageAt(pages - 1);
		}
		this.page = page;
	}

	private void setupRectangle() {
        // The area is scaled by 2.8 on both axes, so a left of 10 becomes 28 points.
        Rect rectA4 = new Rect(params.getArea());
        rectA4.mulX(DISPLAY_TO_PDF_X);
        rectA4.mulY(DISPLAY_TO_PDF_Y);

		COSArray cosLoc = page.cosGetFieldInheritable(COSName.create("MediaBox")).asArray();
        Rect rectPage = new Rect(cosLoc.get(0).getValueFloat(rectA4.getLeft()), cosLoc.get(1).getValueFloat(rectA4.getTop()),
        		cosLoc.get(2).getValueFloat(rectA4.getRight()), cosLoc.get(3).getValueFloat(rectA4.getBottom()));
        
        // This then rescales to the actual MediaBox: a page width of 1190.55 doubles the 28 to 56,
        // and an A4-sized box leaves it unchanged.
        rectA4.mulX(rectPage.getWidth()/NORMAL_PAGE_WIDTH);
        rectA4.mulY(rectPage.getHeight()/NORMAL_PAGE_HEIGHT);
        location = rectA4;
	}

	private void setupNULLSignature() {

		PDSignature sign = (PDSignature)PDSignature.META.createNew();
		PDSignatureWrapper signatureWrap = new PDSignatureWrapper(sign);
		COSArray bRange = COSArray.create();
		bRange.add(COSInteger.create(0));
        // The placeholder CMS from getZeroCms fixes the size of the Contents hex string; both
        // entries are registered so their positions can be collected from the saved bytes.
        bRange.add(COSInteger.create(BYTE_RANGE_EMPTY_VALUE));
        bRange.add(COSInteger.create(BYTE_RANGE_EMPTY_VALUE));
        bRange.add(COSInteger.create(BYTE_RANGE_EMPTY_VALUE));
        signatureWrap.addLocationCollector(PDSignature.DK_ByteRange, bRange);
        signatureWrap.addLocationCollector(PDSignature.DK_Contents, COSString.createHex(getZeroCms()));

        sign.setFilter(COSName.create("Adobe.PPKLite"));
        sign.setSubFilter(COSName.create("ETSI.CAdES.detached"));

		// A null or empty reason leaves the Reason entry unset.
		if(params.getReason()!=null && !"".equals(params.getReason()))
			sign.setReason(params.getReason());

		Date signingTime = params.getSigningTime();
		if(signingTime!=null) {

			DateFormat df = new SimpleDateFormat("yyyyMMddHHmmssZ");
			String s = df.format(signingTime);
			// The last two characters of the Z offset are split off and quoted, so an offset
			// "+0130" becomes "+01'30'" after the D: date prefix.
			COSString time = COSString.create(String.format("D:%s'%s'", s.substring(0, s.length()-2), s.substring(s.length()-2)));
			sign.cosSetField(PDSignature.DK_M, time);
		}

		// Subclasses add their own entries before the wrapper is published to the field.
		fillSignature(signatureWrap);
		this.signatureWrap = signatureWrap;
	}

	protected abstract void fillSignature(PDSignatureWrapper signatureWrap);

	private PDForm createForm() throws LocalizedException {

		PDForm form = (PDForm)PDForm.META.createNew();
		CSCreator creator = CSCreator.createNew(form);

		// An empty string stands for the path when no file was set; it is used only in the error
		// message.
		String imagePath = params.getImagePath()==null ? "" : params.getImagePath().getPath();
		try {

			PDFView view = new PDFView(creator, signatureProperties, location, params.getProportion(), params.getImage()!=null);
			view.addFont(pdf);
			view.addText();
			if(params.getImage()!=null)
				view.addImage(params.getImage());

			// The bounding box starts at the origin and has the field's width and height, matching
			// the annotation rectangle.
			form.setBoundingBox(new CDSRectangle(.0f,.0f, location.getWidth(), location.getHeight()));

		} catch (IOException e) {
			// Any IOException while adding fonts, text or image becomes error.pdfImage with the
			// image path; the creator is closed either way.
			throw new LocalizedException("error.pdfImage", e, new Object[] { imagePath });
		} finally {
			creator.close();
		}

		return form;
	}

	public PDSignatureWrapper getSignatureWrap() {
		return signatureWrap;
	}

}
