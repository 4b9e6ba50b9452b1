/*
 * Turns the attributes of a CMS signature into readable properties. A static registry maps each
 * attribute OID to a parser. dumpAttributes walks every attribute and each of its values, looks up
 * the parser by OID, and writes the parsed text, or the raw value as a fallback, into a property
 * list it creates under the given caption. A parser returns a ParseResult holding a raw string and
 * an optional richer message, or null when it cannot interpret the value. The registry is filled
 * once in the static initializer and only read afterwards. The two signing-certificate parsers
 * share one base method that formats the hash, issuer and serial.
 */
package it.torriro.jdigitalsign.crypt2.verify.doc.cms;

import it.torriro.jdigitalsign.crypt2.verify.PropertiesBuilder;
import it.torriro.jdigitalsign.crypt2.verify.certparse.CertNameParser;
import it.torriro.jdigitalsign.utils.LocalizationRes;
import it.torriro.jdigitalsign.utils.XmlTime;
import it.torriro.jdigitalsign.utils.bc.BouncyCastleUtils;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.ess.ESSCertID;
import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.ess.SigningCertificate;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.IssuerSerial;
import org.bouncycastle.util.encoders.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classi di logica per il parsing delle proprietà di un attributo di firma di
 * un CMS.
 *
 */
public abstract class AttributeParsers {

    /**
     * Used only to log attributes whose parsing threw an exception, before a localized error entry
     * is written in their place.
     */
    private static final Logger logger = LoggerFactory.getLogger(AttributeParsers.class);

    /**
     * Keyed by the dotted OID string. It is written only during class initialization, so lookups
     * afterwards see a fixed set of seven parsers.
     */
    private static final Map<String, AttributeParser> parsers = new HashMap<>();

    static {
        // Each parser supplies its own key through getOid. If two parsers reported the same OID,
        // the one added later would replace the earlier one.
        addParser(new ContentTypeParser());
        addParser(new MessageDigestParser());
        addParser(new SigningTimeParser());
        addParser(new UnstructuredNameParser());
        addParser(new SigningCertificateV1Parser());
        addParser(new SigningCertificateV2Parser());
        addParser(new TimestampParser());
    }

    private static void addParser(AttributeParser parser) {
        // The key is the parser's getOid value, which every parser here builds with getId.
        // dumpAttributes looks parsers up with the same form.
        parsers.put(parser.getOid(), parser);
    }

    /**
     * Restituisce la logica di parsing di un attributo di firma dato il suo
     * OID.
     *
     * @param oid Object identifier dell'attributo (di firma)
     * @return istanza di una classe che implementa la logica, <code>null</code> se
     * non esiste
     */
    public static AttributeParser getParser(String oid) {
        // Returns null for an OID with no registered parser. dumpAttributes treats that null as
        // "store the raw value".
        return parsers.get(oid);
    }

    /**
     * Esegue il parsing di una lista di attributi di firma.
     *
     * @param builder         builder delle properties
     * @param caption         nome di questa sezione di proprietà
     * @param attributes      set di attributi da analizzare
     * @param signatureData   informazioni generiche sulla firma da utilizzare
     */
    public static void dumpAttributes(PropertiesBuilder builder, String caption, ASN1Set attributes,
                                      AttributeData signatureData) {
        // The sub-list is created before the null check, so the caller always gets a section under
        // caption, even when attributes is null and the section stays empty.
        PropertiesBuilder attrBuilder = builder.addPropertyList(caption, null);
        if (attributes != null) {
            Enumeration<?> attributesIt = attributes.getObjects();
            while (attributesIt.hasMoreElements()) {
                // Each element of the set is converted with Attribute.getInstance. This happens
                // outside the try block, so a conversion failure here is not caught by this
                // method.
                Attribute attribute = Attribute.getInstance(attributesIt.nextElement());
                ASN1ObjectIdentifier oid = attribute.getAttrType();
                // The display name is resolved before the try, so the error entry in the catch
                // block can use the same name.
                String oidName = BouncyCastleUtils.getKnownOidName(oid, true);
                try {
                    AttributeParser parser = getParser(oid.getId());
                    ASN1Set values = attribute.getAttrValues();
                    // An attribute may carry several values. Each one becomes its own property
                    // under the same name.
                    Enumeration<?> valuesIt = values.getObjects();
                    while (valuesIt.hasMoreElements()) {
                        ASN1Encodable value  = (ASN1Encodable) valuesIt.nextElement();
                        ParseResult parsed = null;
                        if (parser != null) {
                            // A parser may return null. For example, the timestamp parser does so
                            // when signatureData holds no timestamp.
                            parsed = parser.parse(value, signatureData);
                        }
                        if (parsed == null) {
                            // This is the fallback both for OIDs with no parser and for values a
                            // parser declined, so every value still appears in the output.
                            attrBuilder.addRawSimpleProperty(oidName, value);
                        } else {
                            // The complex form carries the raw string plus the optional message,
                            // which may be null for parsers that only give a value.
                            attrBuilder.addRawComplexProperty(oidName, parsed.value, parsed.message);
                        }
                    }
                } catch (Exception e) {
                    logger.warn("failed to parse attribute", e);
                    attrBuilder.addRawSimpleProperty(oidName, LocalizationRes.getString("signatureattr.error"));
                }
            }
        }
    }

    /**
     * Rappresenta il risultato del parsing di una proprietà di un attributo di
     * firma.
     *
     */
    public static class ParseResult {

        // Valore raw sotto forma di stringa
        public final String value;

        // Descrizione arricchita del valore
        public final String message;

        /**
         * message may be null, as the one-argument constructor passes.
         */
        public ParseResult(String value, String message) {
            this.value = value;
            this.message = message;
        }

        public ParseResult(String value) {
            this(value, null);
        }
    }

    /**
     * Classe base per l'estrazione delle proprietà di un attributo di firma.
     *
     */
    public static abstract class AttributeParser {

        /**
         * The dotted OID string used as this parser's registry key.
         */
        private final String oid;

        public AttributeParser(String oid) {
            this.oid = oid;
        }

        /**
         * @return l'object identifier dell'attributo a cui questa classe parsers
         * si applica
         */
        public String getOid() {
            return oid;
        }

        /**
         * Effettua il parsing della proprietà
         *
         * @param value         valore da esaminare
         * @param signatureData proprietà generiche della firma
         * @return il risultato del parsing, <code>null</code> se non è possibile
         * interpretare il valore
         */
        public abstract ParseResult parse(ASN1Encodable value, AttributeData signatureData) throws Exception;
    }

    private static class ContentTypeParser extends AttributeParser {

        public ContentTypeParser() {
            super(CMSAttributes.contentType.getId());
        }

        @Override
        public ParseResult parse(ASN1Encodable asn1Value,AttributeData signatureData) throws Exception {
            // getInstance throws if the value is not an object identifier. dumpAttributes catches
            // that and records an error entry.
            ASN1ObjectIdentifier oid = ASN1ObjectIdentifier.getInstance(asn1Value);
            return new ParseResult(BouncyCastleUtils.getKnownOidName(oid, true));
        }
    }

    private static class MessageDigestParser extends AttributeParser {

        public MessageDigestParser() {
            super(CMSAttributes.messageDigest.getId());
        }

        @Override
        public ParseResult parse(ASN1Encodable asn1Value,AttributeData signatureData) throws Exception {
            ASN1OctetString digest = ASN1OctetString.getInstance(asn1Value);
            // The digest bytes are shown as a hex string, for example the bytes 0x0A 0xFF become
            // "0aff".
            return new ParseResult(new String(Hex.encode(digest.getOctets())));
        }
    }

    private static class SigningTimeParser extends AttributeParser {

        public SigningTimeParser() {
            super(CMSAttributes.signingTime.getId());
        }

        @Override
        public ParseResult parse(ASN1Encodable asn1Value,AttributeData signatureData) throws Exception {
            Time time = Time.getInstance(asn1Value);
            // value receives the XML form of the date and message its localized form, both from
            // XmlTime.
            XmlTime xmlTime = new XmlTime(time.getDate());
            return new ParseResult(xmlTime.getXml(), xmlTime.getLocaleString());
        }
    }

    private static class UnstructuredNameParser extends AttributeParser {

        public UnstructuredNameParser() {
            super(PKCSObjectIdentifiers.pkcs_9_at_unstructuredName.getId());
        }

        @Override
        public ParseResult parse(ASN1Encodable asn1Value,AttributeData signatureData) throws Exception {
            DERIA5String name = DERIA5String.getInstance(asn1Value);
            // The unstructured name is returned as plain text with no message.
            return new ParseResult(name.getString());
        }
    }

    private static abstract class SigningCertificateParser extends AttributeParser {

        public SigningCertificateParser(String oid) {
            super(oid);
        }

        /**
         * Analizza un certificato di firma in formato v1 o v2.
         *
         * @param oid      object identifier dell'algoritmo di hash utilizzato
         * @param digest   digest del certificato
         * @param ias      identificatore del certificato in formato issuer/serial
         * @param sb       destinazione del risultato del parsing
         * @throws Exception se l'analisi fallisce
         */
        protected void parse(ASN1ObjectIdentifier oid, byte[] digest, IssuerSerial ias, StringBuilder sb) throws Exception {

            // The output has the form "<hash name> (1f a0 ...)", followed when ias is present by
            // an issuer line and a serial line.
            sb.append(BouncyCastleUtils.getKnownOidName(oid, true)).append(" (");

            String digestHex = new String(Hex.encode(digest));
            boolean first = true;
            // The loop walks the hex string two characters at a time, with a space between pairs.
            // For example, the digest {0x1F, 0xA0} becomes "1f a0". The length check keeps a
            // trailing single character from being read past the end.
            for (int i = 0; i < digestHex.length(); i += 2) {
                if (!first) {
                    sb.append(' ');
                } else {
                    first = false;
                }
                sb.append(digestHex.charAt(i));
                if ((i + 1) < digestHex.length())
                    sb.append(digestHex.charAt(i + 1));
            }

            sb.append(")");

            // If ias is null, only the hash part is written.
            if (ias != null) {
                GeneralName[] issuerNames = ias.getIssuer().getNames();
                for(GeneralName issuerName : issuerNames) {
                    // Only the first directoryName among the issuer's general names is shown. If
                    // there is none, no issuer line is written, but the serial line still is.
                    if (issuerName.getTagNo() == GeneralName.directoryName) {
                        X500Name foundIssuer = X500Name.getInstance(issuerName.getName());
                        // CertNameParser is given the issuer name together with an empty
                        // Extensions set.
                        CertNameParser issuerParser = new CertNameParser(foundIssuer, new Extensions(new Extension[]{}), true);
                        sb.append("\n").append(LocalizationRes.getString("signatureattr.issuer"));
                        sb.append(" (").append(issuerParser.parse()).append(")");
                        break;
                    }
                }
                sb.append("\n").append(LocalizationRes.getString("signatureattr.serial"));
                // The serial is appended through BigInteger.toString, so it appears in decimal.
                sb.append(" (").append(ias.getSerial().getValue()).append(")");
            }
        }
    }

    /**
     * The attribute holds a list of ESSCertID entries, and each is formatted through the shared
     * base method.
     */
    private static class SigningCertificateV1Parser extends SigningCertificateParser {

        public SigningCertificateV1Parser() {
            super(PKCSObjectIdentifiers.id_aa_signingCertificate.getId());
        }

        @Override
        public ParseResult parse(ASN1Encodable asn1Value,AttributeData signatureData) throws Exception {
            SigningCertificate v1 = SigningCertificate.getInstance(asn1Value);
            ESSCertID[] certs = v1.getCerts();

            StringBuilder sb = new StringBuilder();
            for(ESSCertID cert : certs) {
                // A newline is added only between certificates, never before the first one.
                if (sb.length() != 0)
                    sb.append("\n");
                // An ESSCertID has no hash-algorithm field, so the SHA-1 OID is passed for every
                // entry.
                parse(OIWObjectIdentifiers.idSHA1, cert.getCertHash(), cert.getIssuerSerial(), sb);
            }
            return new ParseResult(sb.toString());
        }
    }

    private static class SigningCertificateV2Parser extends SigningCertificateParser {

        public SigningCertificateV2Parser() {
            super(PKCSObjectIdentifiers.id_aa_signingCertificateV2.getId());
        }

        @Override
        public ParseResult parse(ASN1Encodable asn1Value,AttributeData signatureData) throws Exception {
            SigningCertificateV2 v2 = SigningCertificateV2.getInstance(asn1Value);
            ESSCertIDv2[] certs = v2.getCerts();

            StringBuilder sb = new StringBuilder();
            for(ESSCertIDv2 cert : certs) {
                if (sb.length() != 0)
                    sb.append("\n");
                // Unlike v1, each ESSCertIDv2 names its own hash algorithm, which is passed on to
                // label the digest.
                parse(cert.getHashAlgorithm().getAlgorithm(), cert.getCertHash(), cert.getIssuerSerial(), sb);
            }
            return new ParseResult(sb.toString());
        }
    }

    private static class TimestampParser extends AttributeParser {

        public TimestampParser() {
            super(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken.getId());
        }

        /**
         * The ASN.1 value is not read at all. The displayed time comes from the timestamp already
         * stored in signatureData.
         */
        @Override
        public ParseResult parse(ASN1Encodable asn1Value,AttributeData signatureData) throws Exception {
            if (signatureData != null && signatureData.getTimestamp() != null) {
                XmlTime xmlTime = new XmlTime(signatureData.getTimestamp());
                return new ParseResult(xmlTime.getXml(), xmlTime.getLocaleString());
            } else {
                // Returning null makes dumpAttributes fall back to the raw token value.
                return null;
            }
        }
    }
}
