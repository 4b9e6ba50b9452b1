/*
 * Verifies each signature object found in a PDF document and fills a Pades result with one signer
 * entry per object. prepareVerify takes the PadesVerifyContext from the shared contexts, gives it
 * a time if none is set, and caches its document and result, so it must run before processVerify.
 * processVerify walks the document's detached objects and sends each one, by its PDF sub-filter,
 * either to a timestamp verifier or to a CMS verifier. Each nested verifier gets the same
 * verification time. A failure in one object is recorded as a validation on that signer, so the
 * remaining objects are still checked, and every signer's outcome is merged into the overall
 * result.
 */
package it.torriro.jdigitalsign.crypt2.verify.doc.pades;

import com.google.gson.JsonObject;

import it.torriro.jdigitalsign.crypt2.doc.CAdESDocumentHolder;
import it.torriro.jdigitalsign.crypt2.doc.DataDocumentHolder;
import it.torriro.jdigitalsign.crypt2.doc.DocumentHolder;
import it.torriro.jdigitalsign.crypt2.doc.detached.DetachedObject;
import it.torriro.jdigitalsign.crypt2.doc.detached.DocumentInfo;
import it.torriro.jdigitalsign.crypt2.doc.detached.prop.PropertyType;
import it.torriro.jdigitalsign.crypt2.verify.GlobalContext;
import it.torriro.jdigitalsign.crypt2.verify.PropertiesBuilder;
import it.torriro.jdigitalsign.crypt2.verify.ResultCollector;
import it.torriro.jdigitalsign.crypt2.verify.UnexpectedVerifyException;
import it.torriro.jdigitalsign.crypt2.verify.ValidationsBuilder;
import it.torriro.jdigitalsign.crypt2.verify.Verifier;
import it.torriro.jdigitalsign.crypt2.verify.VerifyContexts;
import it.torriro.jdigitalsign.crypt2.verify.VerifyException;
import it.torriro.jdigitalsign.crypt2.verify.doc.cms.CmsVerifierFactory;
import it.torriro.jdigitalsign.crypt2.verify.doc.cms.CmsVerifyContext;
import it.torriro.jdigitalsign.crypt2.verify.profile.ValidatorTarget;
import it.torriro.jdigitalsign.crypt2.verify.timestamp.TimestampDigestProviderWrap;
import it.torriro.jdigitalsign.crypt2.verify.timestamp.TimestampVerifierFactory;
import it.torriro.jdigitalsign.crypt2.verify.timestamp.TimestampVerifyContext;
import it.torriro.jdigitalsign.schema.verify.Cades;
import it.torriro.jdigitalsign.schema.verify.Pades;
import it.torriro.jdigitalsign.schema.verify.Pades.Signerpades;
import it.torriro.jdigitalsign.schema.verify.Signature;
import it.torriro.jdigitalsign.schema.verify.Signatures;
import it.torriro.jdigitalsign.schema.verify.Timestamp;
import it.torriro.jdigitalsign.schema.verify.ValidationResult;
import it.torriro.jdigitalsign.schema.verify.Validations;
import it.torriro.jdigitalsign.utils.LocalizationRes;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.UnexpectedException;
import it.torriro.jdigitalsign.utils.bc.CMSSignedDataEx;

import java.io.IOException;
import java.util.List;

public class PadesVerifier extends Verifier {
    /**
     * Source of the verification time that is copied into every nested timestamp and CMS verifier.
     */
    private PadesVerifyContext context;
    private Pades result;

    /**
     * Cached from the context in prepareVerify, and read later by verifySignatures.
     */
    private DocumentInfo document;

    public PadesVerifier(VerifyContexts contexts) {
        super(contexts);
    }

    @Override
    protected void prepareVerify() throws LocalizedException {
        super.prepareVerify();
        this.context = contexts.getContext(PadesVerifyContext.class);
        GlobalContext global = contexts.getContext(GlobalContext.class);
        // The time is filled only when the caller left it unset, so a time set from the factory's
        // options takes precedence over the global current time.
        if (this.context.getTime() == null)
            this.context.setTime(global.getGlobalOptions().getNow());
        this.document = this.context.getDocument();
        this.result = this.context.getResult();
    }

    @Override
    protected void processVerify() throws LocalizedException {
        // Merges the result of every signer into the single result stored on the Pades object.
        ResultCollector resultCollector = new ResultCollector();
        try {
            this.verifySignatures(resultCollector);
            this.result.setProperties(of.createProperties());
            this.result.setResult(resultCollector.getResult());
        }
        catch (Throwable t) {
            if (t instanceof LocalizedException)
                throw (LocalizedException)t;
            throw UnexpectedException.makeUnexpectedException(t);
        }
    }

    private void verifySignatures(ResultCollector resultCollector) throws LocalizedException {
        // Each detached object counts as one signature, and signers are added in the order the
        // document lists them.
        List<DetachedObject> signatures = this.document.getObjects().getContent();
        for (DetachedObject signature: signatures) {
            Signerpades signer = this.verifySignature(signature);
            resultCollector.collect(signer.getResult());
            this.result.getSignerpades().add(signer);
        }
    }

    /**
     * Exceptions never escape this method. A VerifyException is recorded as it is, and any other
     * exception is wrapped as an unexpected-error validation. The location and form properties and
     * the combined result are set either way, so every object yields a complete signer entry.
     */
    private Signerpades verifySignature(DetachedObject signature) {
        Signerpades result = of.createPadesSignerpades();
        ValidationsBuilder builder = new ValidationsBuilder();
        ResultCollector resultCollector = new ResultCollector();

        try {
            this._verifySignature(signature, result, builder, resultCollector);
        }
        catch (VerifyException e) {
            builder.addValidationResult(e);
        } catch (Exception e) {
            VerifyException ve = UnexpectedVerifyException.make("validation.pades_unexpected", e);
            builder.addValidationResult(ve);
            // An existing CAdES result from a CMS verification that already ran is kept. Otherwise
            // a placeholder carrying the error is added, which also happens on the timestamp path.
            if (result.getCades() == null)
                result.setCades(createEmptyCadesResult(ve));
        }

        PropertiesBuilder properties = new PropertiesBuilder();
        // The location property is optional; when present, its JSON is passed to addDimProperties.
        JsonObject locationObject = (JsonObject)signature.getProperty(PropertyType.LOCATION);
        if (locationObject != null) {
            properties.addDimProperties(locationObject);
        }
        String formName = (String)signature.getProperty(PropertyType.SIGNATURE_TYPE);
        // The display label is looked up under the key "signature.form." followed by the form
        // name.
        if (formName != null)
            properties.addComplexProperty("signature.form", formName, LocalizationRes.getString("signature.form." + formName));
        result.setProperties(properties.build());

        Validations validations = builder.build();
        result.setValidations(validations);
        // The signer's result combines any nested CAdES or timestamp result that was collected
        // with the outcome of this signer's own validations.
        resultCollector.collect(validations.getResult());
        result.setResult(resultCollector.getResult());

        return result;
    }

    /**
     * The checks run in a fixed order: an error stored on the object, then the nested verification
     * chosen by sub-filter, then the byte-range check, then the last-revision check. Because the
     * byte-range check runs after the nested result has been stored and collected, a bad byte
     * range adds an error without discarding that result.
     */
    private void _verifySignature(DetachedObject signature, Signerpades result, ValidationsBuilder builder, ResultCollector resultCollector) throws IOException, LocalizedException {
        Object exception = signature.getProperty(PropertyType.EXCEPTION);
        // An exception stored on the object before verification is rethrown here, so no
        // cryptographic check is attempted for that object.
        if (exception != null)
            throw (LocalizedException)exception;
        String subFilter = (String)signature.getProperty(PropertyType.PDF_SIG_SUBFILTER);
        // Sub-filters are compared without regard to case. A missing sub-filter matches none of
        // them and ends in the unsupported-sub-filter exception.
        if ("etsi.rfc3161".equalsIgnoreCase(subFilter))
            this._verifyPadesTimestamp(signature, result, builder, resultCollector);
        else if ("etsi.cades.detached".equalsIgnoreCase(subFilter))
            this._verifyPadesSignature(signature, false, result, builder, resultCollector);
        else if ("adbe.pkcs7.detached".equalsIgnoreCase(subFilter))
            this._verifyPadesSignature(signature, true, result, builder, resultCollector);
        else
            throw new LocalizedException("validation.pades_subfilterUnsupported", subFilter);
        Boolean pdfByteRangeValid = (Boolean)signature.getProperty(PropertyType.PDF_BYTERANGE_VALID);
        // A missing byte-range flag is treated the same as false.
        if (!Boolean.TRUE.equals(pdfByteRangeValid))
            throw new VerifyException("validation.pades_byteRangeInvalid");
        Boolean lastRevision = (Boolean)signature.getProperty(PropertyType.PDF_SIG_LAST_REVISION);
        // A missing or false last-revision flag only adds a warning, never an error.
        if (lastRevision == null || !lastRevision)
            builder.addValidationResult(ValidationResult.WARNING, "validation.pades_subsequentModifications");
    }

    private void _verifyPadesTimestamp(DetachedObject signature, Signerpades result, ValidationsBuilder builder, ResultCollector resultCollector) throws IOException, LocalizedException {
        CMSSignedDataEx timestampCms = (CMSSignedDataEx)signature.getProperty(PropertyType.CMS_SIGNED_DATA);
        // The token is checked against the object's detached data through
        // TimestampDigestProviderWrap, using the global context shared with this verifier.
        Verifier timestampVerifier = TimestampVerifierFactory.buildVerifier(this.sf, timestampCms.toASN1Structure(), new TimestampDigestProviderWrap(signature.getDetachedData()), this.contexts.getContext(GlobalContext.class));
        TimestampVerifyContext timestampContext = timestampVerifier.getContexts().getContext(TimestampVerifyContext.class);
        // The time must be set before verify() so the timestamp is judged at the same moment as
        // the signatures.
        timestampContext.setTime(this.context.getTime());
        timestampVerifier.verify();

        Timestamp timestampResult = timestampContext.getResult();
        result.setTimestamp(timestampResult);
        resultCollector.collect(timestampResult.getResult());
    }

    /**
     * Builds a CAdES holder from the CMS structure with the detached PDF bytes as its signed
     * content, then runs a single CMS verifier on it. Both the common CAdES path and the basic
     * PKCS#7 path use this method.
     */
    private void _verifyPadesSignature(DetachedObject signature, boolean isBasicPkcs7, Signerpades result, ValidationsBuilder builder, ResultCollector resultCollector) throws IOException, LocalizedException {
        CMSSignedDataEx signatureCms = (CMSSignedDataEx)signature.getProperty(PropertyType.CMS_SIGNED_DATA);
        DocumentHolder signedContent = DataDocumentHolder.createNewFromContent(this.sf, signature.getDetachedData());

        CAdESDocumentHolder cadesDocument = CAdESDocumentHolder.createFromSignedData(this.sf, signatureCms, signedContent);
        Verifier cmsVerifier = CmsVerifierFactory.buildSingleVerifier(this.sf, cadesDocument.getInfo(), this.contexts.getContext(GlobalContext.class));
        CmsVerifyContext cmsContext = cmsVerifier.getContexts().getContext(CmsVerifyContext.class);
        cmsContext.setTime(this.context.getTime());
        // The signature and its certificate checks are tagged with the PAdES validator targets.
        cmsContext.setSignatureTarget(ValidatorTarget.VerifyPadesSignature);
        cmsContext.setSignatureCertTarget(ValidatorTarget.VerifyPadesSignatureCertificate);
        if (isBasicPkcs7) {
            // Basic PKCS#7 is reported in two places: as a warning on this signer and as a flag
            // passed to the CMS verifier.
            builder.addValidationResult(ValidationResult.WARNING, "validation.pades_basicPkcs7");
            cmsContext.setFlags(CmsVerifyContext.FLAG_IS_BASIC_PKCS7, true);
        }
        cmsVerifier.verify();

        Cades cades = cmsContext.getResult();
        result.setCades(cades);
        resultCollector.collect(cades.getResult());
    }

    private static Cades createEmptyCadesResult(VerifyException ve) {
        Cades cades = of.createCades();
        Signatures signatures = of.createSignatures();
        cades.setSignatures(signatures);
        signatures.setResult(ValidationResult.ERROR);

        Signature signerCades = of.createSignature();
        signatures.getSignature().add(signerCades);
        signerCades.setProperties(of.createProperties());

        ValidationsBuilder builder = new ValidationsBuilder();
        builder.addValidationResult(ve);
        Validations validations = builder.build();
        signerCades.setValidations(validations);
        signerCades.setResult(ValidationResult.ERROR);
        return cades;
    }
}
