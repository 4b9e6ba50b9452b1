/*
 * Turns the decoded value of selected X.509 certificate extensions into human-readable text. A
 * static map from extension OID string to parser instance is filled once when the class
 * initializes. Callers look up a parser with getParser and pass the extension's ASN.1 value to its
 * parse method. Each parser decodes that value through the matching Bouncy Castle class and builds
 * a string, taking wording from LocalizationRes keys and OID labels from
 * BouncyCastleUtils.getKnownOidName. An OID with no registered parser yields null from getParser,
 * so callers must handle that case.
 */
package it.torriro.jdigitalsign.crypt2.verify.certparse;

import it.torriro.jdigitalsign.utils.LocalizationRes;
import it.torriro.jdigitalsign.utils.bc.BouncyCastleUtils;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.NoticeReference;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.PolicyQualifierId;
import org.bouncycastle.asn1.x509.PolicyQualifierInfo;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.asn1.x509.UserNotice;
import org.bouncycastle.asn1.x509.qualified.ETSIQCObjectIdentifiers;
import org.bouncycastle.asn1.x509.qualified.MonetaryValue;
import org.bouncycastle.asn1.x509.qualified.QCStatement;
import org.bouncycastle.util.encoders.Hex;

public abstract class ExtensionParsers {

    /**
     * Keyed by the dotted OID string that each parser takes from its Extension constant. It is
     * written only in the static initializer below and only read afterwards.
     */
    private static final Map<String, ExtensionParser> parsers = new HashMap<>();

    static {
        // Each parser registers under a different Extension OID, so none replaces another. A later
        // put with the same OID would silently overwrite the earlier entry.
        addParser(new QcStatementsParser());
        addParser(new PoliciesParser());
        addParser(new KeyUsageParser());
        addParser(new CDPParser());
        addParser(new DeltaCDPParser());
        addParser(new AKIDParser());
        addParser(new SKIDParser());
        addParser(new AuthorityInfoAccessParser());
        addParser(new SubjectAltNameParser());
        addParser(new IssuerAltNameParser());
        addParser(new ExtendedKeyUsageParser());
    }

    private static void addParser(ExtensionParser parser) {
        parsers.put(parser.getOid(), parser);
    }

    /**
     * Returns null for any OID not registered above. The key must be in the dotted form produced
     * by ASN1ObjectIdentifier.getId().
     */
    public static ExtensionParser getParser(String oid) {
        return parsers.get(oid);
    }

    /**
     * Each subclass fixes its OID in its constructor. Every parse implementation passes the value
     * straight to the getInstance method of its extension type, so it must receive the extension's
     * inner ASN.1 structure. Decoding errors propagate as exceptions to the caller.
     */
    public static abstract class ExtensionParser {
        private final String oid;

        public ExtensionParser(String oid) {
            this.oid = oid;
        }

        public String getOid() {
            return oid;
        }

        public abstract String parse(ASN1Encodable value) throws Exception;
    }

    private static class QcStatementsParser extends ExtensionParser {

        public QcStatementsParser() {
            super(Extension.qCStatements.getId());
        }

        @Override
        public String parse(ASN1Encodable value) throws Exception {
            ASN1Sequence statements = ASN1Sequence.getInstance(value);
            Enumeration<?> statementsEnum = statements.getObjects();
            // Statements are numbered from 1 in the output. The counter also advances for unknown
            // and invalid statements, so numbering matches position in the sequence.
            int n = 1;
            StringBuilder sb = new StringBuilder();
            while (statementsEnum.hasMoreElements()) {
                QCStatement statement = QCStatement.getInstance(statementsEnum.nextElement());
                ASN1ObjectIdentifier statementId = statement.getStatementId();
                String statementName = BouncyCastleUtils.getKnownOidName(statementId, true);
                // A malformed statementInfo in one statement yields a qcInvalid line instead of
                // aborting the whole extension. A failure in QCStatement.getInstance above is
                // outside this try and still propagates.
                try {
                    if (ETSIQCObjectIdentifiers.id_etsi_qcs_QcCompliance.equals(statementId)) {
                        sb.append(LocalizationRes.formatString("certext.qcCompliance", n));
                    } else if (ETSIQCObjectIdentifiers.id_etsi_qcs_LimiteValue.equals(statementId)) {
                        MonetaryValue mvalue = MonetaryValue.getInstance(statement.getStatementInfo());
                        long amount = mvalue.getAmount().longValue();
                        long exponent = mvalue.getExponent().longValue();
                        // The limit is amount times ten to the exponent, computed in double. For
                        // example, amount 5 and exponent 3 give 5000.0, printed by the %.2f format
                        // below as 5000.00.
                        double dvalue = amount * Math.pow(10, exponent);
                        // The currency is shown as its alphabetic code when the encoding uses one,
                        // otherwise as the numeric code in decimal.
                        String currency = mvalue.getCurrency().isAlphabetic() ? mvalue.getCurrency().getAlphabetic() : Integer.toString(mvalue.getCurrency().getNumeric());
                        sb.append(LocalizationRes.formatString("certext.qcLimitValue", n, currency, String.format("%.2f", dvalue)));
                    } else if (ETSIQCObjectIdentifiers.id_etsi_qcs_RetentionPeriod.equals(statementId)) {
                        ASN1Integer period = ASN1Integer.getInstance(statement.getStatementInfo());
                        sb.append(LocalizationRes.formatString("certext.qcRetentionPeriod", n, period.getValue().longValue()));
                    } else if (ETSIQCObjectIdentifiers.id_etsi_qcs_QcSSCD.equals(statementId)) {
                        sb.append(LocalizationRes.formatString("certext.qcSSCD", n));
                    } else {
                        // Unknown statements are reported by name and OID rather than by their
                        // number n.
                        sb.append(LocalizationRes.formatString("certext.qcUnknown", statementName, statementId));
                    }
                } catch (Exception e) {
                    sb.append(LocalizationRes.formatString("certext.qcInvalid", statementName, statementId));
                }
                // Every statement, including unknown and invalid ones, ends with a newline, so
                // non-empty output has a trailing newline. An empty sequence yields an empty
                // string.
                sb.append('\n');
                n++;
            }
            return sb.toString();
        }
    }
    
    private static class PoliciesParser extends ExtensionParser {

        public PoliciesParser() {
            super(Extension.certificatePolicies.getId());
        }

        @Override
        public String parse(ASN1Encodable value) throws Exception {
            // Each policy produces a line with its OID, then one line per qualifier indented by
            // two spaces, then a closing newline.
            ASN1Sequence policies = ASN1Sequence.getInstance(value);
            Enumeration<?> policiesEnum = policies.getObjects();
            StringBuilder sb = new StringBuilder();
            while (policiesEnum.hasMoreElements()) {                    
                PolicyInformation policy = PolicyInformation.getInstance(policiesEnum.nextElement());
                sb.append(LocalizationRes.formatString("certext.policy", policy.getPolicyIdentifier().getId()));
                if (policy.getPolicyQualifiers()!=null) {
                    printQualifiers(ASN1Sequence.getInstance(policy.getPolicyQualifiers()), sb);
                }
                sb.append('\n');
            }
            return sb.toString();
        }

        /**
         * Appends one block per qualifier to the caller's builder. CPS qualifiers print their IA5
         * string, user notices print a header plus optional details, and any other qualifier
         * prints its known OID name.
         */
        private void printQualifiers(ASN1Sequence qualifiers, StringBuilder sb) {
            Enumeration<?> qualifiersEnum = qualifiers.getObjects();
            while (qualifiersEnum.hasMoreElements()) {
                PolicyQualifierInfo qualifier = PolicyQualifierInfo.getInstance(qualifiersEnum.nextElement());
                ASN1ObjectIdentifier qualifierId = qualifier.getPolicyQualifierId();
                // The newline goes before each qualifier, so the first qualifier starts on the
                // line after the policy OID.
                sb.append('\n');
                if (PolicyQualifierId.id_qt_cps.equals(qualifierId)) {
                    DERIA5String cps = DERIA5String.getInstance(qualifier.getQualifier());
                    sb.append("  ").append(LocalizationRes.formatString("certext.polCPS", cps.getString()));
                } else if (PolicyQualifierId.id_qt_unotice.equals(qualifierId)) {
                    sb.append("  ").append(LocalizationRes.getString("certext.polUnotice"));
                    UserNotice unotice = UserNotice.getInstance(qualifier.getQualifier());
                    NoticeReference ref = unotice.getNoticeRef();
                    // Both parts of a user notice are optional and checked separately, so a notice
                    // with neither prints only its header line.
                    if (ref!=null) {
                        sb.append("\n\t").append(LocalizationRes.formatString("certext.polUnotice.ref", ref.getOrganization().getString(), ref.getNoticeNumbers()));
                    }
                    if (unotice.getExplicitText()!=null) {
                        sb.append("\n\t").append(LocalizationRes.formatString("certext.polUnotice.text", unotice.getExplicitText().getString()));
                    }
                } else {
                    sb.append("  ").append(LocalizationRes.formatString("certext.polQualifierUnknown", BouncyCastleUtils.getKnownOidName(qualifierId, true)));
                }
            }
        }

    }
    
    private static class KeyUsageParser extends ExtensionParser {

        public KeyUsageParser() {
            super(Extension.keyUsage.getId());
        }

        @Override
        public String parse(ASN1Encodable value) throws Exception {
            // The key usage value is brought back to its bit string form so that individual bits
            // can be read by position.
            DERBitString ku = (DERBitString) KeyUsage.getInstance(value).toASN1Primitive();
            byte[] bytes = ku.getBytes();
            // Only the bits actually encoded count as usage bits. For example, one byte 0x86 with
            // 1 pad bit gives length 7, with bits 0, 5 and 6 set.
            final int length = bytes.length*8-ku.getPadBits();
            // The array has at least 9 entries, so lookups at indexes 0 to 8 stay in range when
            // trailing zero bits were trimmed from the encoding. Those missing bits stay false.
            boolean[] keyUsage = new boolean[length<9?9:length];
            // unpack the bit string, most significant bit of each byte first
            for(int i=0;i!=length;i++) {
                // The mask picks bit i within byte i/8. For example, i=5 reads byte 0 with mask
                // 0x04.
                keyUsage[i]=(bytes[i/8]&(0x80>>>(i%8)))!=0;
            }
            StringBuilder sb = new StringBuilder();
            // Names appear in the order of values(), joined by ", ". No usage bit set gives an
            // empty string.
            for (it.torriro.jdigitalsign.utils.KeyUsage ku1: it.torriro.jdigitalsign.utils.KeyUsage.values()) {
                if (keyUsage[ku1.getBit()]) {
                    if (sb.length()!=0) {
                        sb.append(", ");
                    }
                    sb.append(ku1.localizedName());
                }
            }
            return sb.toString();
        }
    }

    /**
     * Shared by the CRL distribution points and freshest CRL extensions, which use the same
     * syntax. The text is whatever CRLDistPoint.toString produces.
     */
    private static class CDPParserBase extends ExtensionParser {

        public CDPParserBase(String oid) {
            super(oid);
        }

        @Override
        public String parse(ASN1Encodable value) throws Exception {
            CRLDistPoint crlDistPoints = CRLDistPoint.getInstance(value);
            return crlDistPoints.toString();
        }
    }
    
    private static class CDPParser extends CDPParserBase {

        public CDPParser() {
            super(Extension.cRLDistributionPoints.getId());
        }
    }
    
    private static class DeltaCDPParser extends CDPParserBase {

        public DeltaCDPParser() {
            super(Extension.freshestCRL.getId());
        }
    }

    private static class AKIDParser extends ExtensionParser {

        public AKIDParser() {
            super(Extension.authorityKeyIdentifier.getId());
        }

        @Override
        public String parse(ASN1Encodable value) throws Exception {
            AuthorityKeyIdentifier akid = AuthorityKeyIdentifier.getInstance(value);
            StringBuilder sb = new StringBuilder();
            // Each of the three optional fields, when present, goes on its own line. A separator
            // is added only after earlier output, so there is no leading newline, and a value with
            // no fields gives an empty string.
            if (akid.getKeyIdentifier()!=null) {
                // Hex.encode returns ASCII bytes of lowercase hex digits, which are turned into a
                // String here.
                sb.append("KeyID: ").append(new String(Hex.encode(akid.getKeyIdentifier())));
            }
            if (akid.getAuthorityCertIssuer()!=null) {
                if (sb.length()!=0) sb.append("\n");
                sb.append("Issuer:\n").append(akid.getAuthorityCertIssuer().toString());
            }
            if (akid.getAuthorityCertSerialNumber()!=null) {
                if (sb.length()!=0) sb.append("\n");
                sb.append("Issuer SN: ").append(akid.getAuthorityCertSerialNumber().toString());
            }
            return sb.toString();
        }
    }

    private static class SKIDParser extends ExtensionParser {

        public SKIDParser() {
            super(Extension.subjectKeyIdentifier.getId());
        }

        @Override
        public String parse(ASN1Encodable value) throws Exception {
            SubjectKeyIdentifier skid = SubjectKeyIdentifier.getInstance(value);
            // The subject key identifier is returned as a bare hex string with no label.
            return new String(Hex.encode(skid.getKeyIdentifier()));
        }
    }

    private static class AuthorityInfoAccessParser extends ExtensionParser {

        public AuthorityInfoAccessParser() {
            super(Extension.authorityInfoAccess.getId());
        }

        @Override
        public String parse(ASN1Encodable value) throws Exception {
            AuthorityInformationAccess authorityInfo = AuthorityInformationAccess.getInstance(value);
            StringBuilder sb = new StringBuilder();
            for (AccessDescription ad: authorityInfo.getAccessDescriptions()) {
                if (sb.length()!=0) sb.append("\n");
                // Each access description becomes one line of the form method name, colon,
                // location. Lines appear in encoded order.
                sb.append(BouncyCastleUtils.getKnownOidName(ad.getAccessMethod(), true)).append(": ").append(ad.getAccessLocation().toString());
            }
            return sb.toString();
        }
    }

    /**
     * Shared by the subject and issuer alternative name extensions, which both decode as
     * GeneralNames. The text comes from GeneralNames.toString.
     */
    private static class AltNameParserBase extends ExtensionParser {

        public AltNameParserBase(String oid) {
            super(oid);
        }

        @Override
        public String parse(ASN1Encodable value) throws Exception {
            GeneralNames altName = GeneralNames.getInstance(value);
            return altName.toString();
        }
    }
    
    private static class SubjectAltNameParser extends AltNameParserBase {

        public SubjectAltNameParser() {
            super(Extension.subjectAlternativeName.getId());
        }
    }
    
    private static class IssuerAltNameParser extends AltNameParserBase {

        public IssuerAltNameParser() {
            super(Extension.issuerAlternativeName.getId());
        }
    }
    
    private static class ExtendedKeyUsageParser extends ExtensionParser {

        public ExtendedKeyUsageParser() {
            super(Extension.extendedKeyUsage.getId());
        }

        @Override
        public String parse(ASN1Encodable value) throws Exception {
            ExtendedKeyUsage extku = ExtendedKeyUsage.getInstance(value);
            StringBuilder sb = new StringBuilder();
            // Key purposes are listed in encoded order, joined by ", ", each shown by its known
            // OID name.
            for (KeyPurposeId kp: extku.getUsages()) {
                if (sb.length()!=0) sb.append(", ");
                sb.append(BouncyCastleUtils.getKnownOidName(kp.getId(), true));
            }
            return sb.toString();
        }
    }
}
