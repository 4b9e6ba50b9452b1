/*
 * Turns a detached document's metadata into the property list of the verification result, then
 * hands off to an optional content verifier. prepareVerify must run before processVerify, because
 * it fetches the DocVerifyContext that processVerify reads. That context supplies the DocumentInfo
 * as input, the Document result as output and the content verifier. Properties sit under the
 * prefix "doc." and cover type, file name, size, subtype, digests, per-page dimensions and extra
 * data, each added only when present. formatSize renders byte counts in KB, MB or GB, choosing the
 * precision from the magnitude.
 */
package it.torriro.jdigitalsign.crypt2.verify.doc;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import it.torriro.jdigitalsign.crypt2.doc.detached.ContentDigestsHolder;
import it.torriro.jdigitalsign.crypt2.doc.detached.DigestInfo;
import it.torriro.jdigitalsign.crypt2.doc.detached.DocumentInfo;
import it.torriro.jdigitalsign.crypt2.doc.detached.prop.PropertyType;
import it.torriro.jdigitalsign.crypt2.verify.PropertiesBuilder;
import it.torriro.jdigitalsign.crypt2.verify.Verifier;
import it.torriro.jdigitalsign.crypt2.verify.VerifyContexts;
import it.torriro.jdigitalsign.schema.verify.Document;
import it.torriro.jdigitalsign.utils.JsonUtils;
import it.torriro.jdigitalsign.utils.LocalizationRes;
import it.torriro.jdigitalsign.utils.LocalizedException;

import java.io.File;
import java.util.Map;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.util.encoders.Hex;

public class DocVerifier extends Verifier {
    /**
     * Set in prepareVerify and null until then.
     */
    private DocVerifyContext context;
    
    public DocVerifier(VerifyContexts contexts) {
        super(contexts);
    }
    
    @Override
    protected void prepareVerify() throws LocalizedException {
        super.prepareVerify();
        
        // Looked up after super.prepareVerify; processVerify depends on this having run first.
        context = contexts.getContext(DocVerifyContext.class);
    }
    
    @Override
    protected void processVerify() throws LocalizedException {
        Document result = context.getResult();
        DocumentInfo info = context.getDocument();
        PropertiesBuilder properties = new PropertiesBuilder();
        
        final String type = "doc";
        
        // The type is stored both raw and as its localized label, with the raw value used as the
        // resource key.
        properties.addComplexProperty(type + ".type", info.getType(), LocalizationRes.getString(info.getType()));
        if (info.getFileName() != null) {
            // Only the last path element is kept, so directory parts of the stored name never
            // reach the result.
            properties.addSimpleProperty(type + ".fileName", new File(info.getFileName()).getName());
        }
        // Negative sizes are skipped; a size of zero is still reported, formatted as bytes.
        if (info.getSize() >= 0) {
            properties.addComplexProperty(type + ".size", Integer.toString(info.getSize()), formatSize(info.getSize()));
        }
        if (info.getSubType() != null) {
            properties.addSimpleProperty(type + ".subType", info.getSubType());
        }
        
        ContentDigestsHolder digests = info.getData();
        if (digests != null) {
            // Only SHA-1 and SHA-256 digests are reported, in that order; other algorithms in the
            // holder are ignored, and a missing one is skipped.
            ASN1ObjectIdentifier algs[] = new ASN1ObjectIdentifier[] { OIWObjectIdentifiers.idSHA1, NISTObjectIdentifiers.id_sha256 };
            for (ASN1ObjectIdentifier alg : algs) {
                DigestInfo digest = digests.getDigestNoCheck(alg);
                if (digest != null) {
                    // Digest bytes are shown as lowercase hex, under a key built from the digest's
                    // own algorithm value.
                    properties.addSimpleProperty(type + ".hash_" + digest.getAlgorithm(), new String(Hex.encode(digest.getDigest())));
                }
            }
        }
        
        JsonObject pagesObj = (JsonObject)info.getProperty(PropertyType.PAGES);
        if (pagesObj != null) {
            // The page count is copied from the "count" member as given, independent of the length
            // of the "pages" array.
            properties.addSimpleProperty(type + ".pages", pagesObj.get("count"));
            JsonArray pagesArray = pagesObj.getAsJsonArray("pages");
            for (int i = 0; i < pagesArray.size(); i++) {
                JsonObject pageObject = pagesArray.get(i).getAsJsonObject();
                // Page entries are numbered from 1, so the first array element becomes doc.page1.
                PropertiesBuilder pageProps = properties.addRawPropertyList(type + ".page" + Integer.toString(i + 1), null);
                
                pageProps.addDimProperties(pageObject);
                pageProps.addSimpleProperty("dim.rotation", JsonUtils.optPrimitive(pageObject.get("rotation")));
            }
        }

        JsonObject exDataObject = (JsonObject)info.getProperty(PropertyType.DOC_EXDATA);
        if (exDataObject != null) {
            PropertiesBuilder exDataProps = properties.addRawPropertyList(type + ".exdata", null);
            for (Map.Entry<String, JsonElement> entry : exDataObject.entrySet()) {
                JsonElement el = entry.getValue();
                // Objects, arrays and JSON null are dropped; only primitives are kept, in their
                // string form.
                if (!el.isJsonPrimitive()) {
                    continue;
                }
                
                exDataProps.addRawSimpleProperty(entry.getKey(), el.getAsJsonPrimitive().getAsString());
            }
        }
        
        // Properties are attached before the content verifier runs, so they are already in the
        // result if that step throws.
        result.setProperties(properties.build());
        
        Verifier contentVerifier = context.getContentVerifier();
        // The content verifier is optional; the factory's three-argument overload leaves it null.
        if (contentVerifier != null) {
            contentVerifier.verify();
        }
    }
    
    /**
     * Unit thresholds: a size below max uses that unit, and divider converts bytes to it in binary
     * multiples. gb has no upper bound, marked by a max of -1.
     */
    private enum SizeFormat
    {
        kb("size.KB", 1_000_000, 1024.0),
        mb("size.MB", 1_000_000_000, 1024.0 * 1024.0),
        gb("size.GB", -1, 1024.0 * 1024.0 * 1024.0)
        ;
        
        private SizeFormat(String format, int max, double divider) {
            this.format = format;
            this.max = max;
            this.divider = divider;
        }
        
        private final String format;
        private final int max;
        private final double divider;
    }
    
    private String formatSize(int size) {
        String sizeBytes = LocalizationRes.formatString("size.bytes", Long.toString(Integer.toUnsignedLong(size)));
        
        // Below 1000 bytes only the byte count is returned; from 1000 up, the byte count is passed
        // along with the scaled value to the unit's format.
        if (size < 1000) {
            return sizeBytes;
        }
        
        SizeFormat format = null;
        // Picks the first unit whose positive max exceeds size; the loop skips gb, which is
        // reached only through the fallback below, for sizes of 1,000,000,000 and over.
        for (SizeFormat f : SizeFormat.values()) {
            if (f.max > 0 && size < f.max) {
                format = f;
                break;
            }
        }
        if (format == null) {
            format = SizeFormat.gb;
        }

        // Decimal places shrink as the value grows: 1000 bytes gives 0.977 KB with %4.3f, 1500
        // bytes gives 1.46 KB with %4.2f, and 999,999 bytes gives 977 KB with %4.0f. String.format
        // takes the decimal separator from the default locale.
        double dsize = size / format.divider;
        String numformat;
        if (dsize < 1.0) {
            numformat = "%4.3f";
        } else if (dsize < 10.0) {
            numformat = "%4.2f";
        } else if (dsize < 100.0) {
            numformat = "%4.1f";
        } else {
            numformat = "%4.0f";
        }
        
        String sizeFormatted = String.format(numformat, dsize);
        return LocalizationRes.formatString(format.format, sizeFormatted, sizeBytes);
    }
}
