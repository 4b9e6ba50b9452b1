package it.torriro.biosign.schema.metadata;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the it.torriro.biosign.schema.metadata package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    private static final QName _ChannelF_QNAME = new QName("", "F");
    private static final QName _ChannelAX_QNAME = new QName("", "AX");
    private static final QName _ChannelDT_QNAME = new QName("", "DT");
    private static final QName _ChannelAY_QNAME = new QName("", "AY");
    private static final QName _ChannelAz_QNAME = new QName("", "Az");
    private static final QName _ChannelT_QNAME = new QName("", "T");
    private static final QName _ChannelS_QNAME = new QName("", "S");
    private static final QName _ChannelR_QNAME = new QName("", "R");
    private static final QName _ChannelTY_QNAME = new QName("", "TY");
    private static final QName _ChannelTX_QNAME = new QName("", "TX");
    private static final QName _ChannelVY_QNAME = new QName("", "VY");
    private static final QName _ChannelEl_QNAME = new QName("", "El");
    private static final QName _ChannelVX_QNAME = new QName("", "VX");
    private static final QName _ChannelY_QNAME = new QName("", "Y");
    private static final QName _ChannelX_QNAME = new QName("", "X");
    /**
     * The order of these constants has no effect on output, because sample order comes from the
     * order entries are added to the list.
     */
    private static final QName _ChannelZ_QNAME = new QName("", "Z");

    /**
     * Create a new ObjectFactory that can be used 
     * to create new instances of schema derived classes 
     * for package: it.torriro.biosign.schema.metadata
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link BioSignBioData }
     * 
     */
    public BioSignBioData createBioSignBioData() {
        // Each create method only calls the constructor. JAXB also learns the classes in this
        // package through the return types of this @XmlRegistry class.
        return new BioSignBioData();
    }

    /**
     * Create an instance of {@link BioData }
     * 
     */
    public BioData createBioData() {
        // Fresh objects have every field null, 0 or false. The required attributes and elements
        // still have to be set before the output meets the schema.
        return new BioData();
    }

    /**
     * Create an instance of {@link Precision }
     * 
     */
    public Precision createPrecision() {
        return new Precision();
    }

    /**
     * Create an instance of {@link Signature }
     * 
     */
    public Signature createSignature() {
        return new Signature();
    }

    /**
     * Create an instance of {@link BioSignMetadata }
     * 
     */
    public BioSignMetadata createBioSignMetadata() {
        return new BioSignMetadata();
    }

    /**
     * Create an instance of {@link Channel }
     * 
     */
    public Channel createChannel() {
        return new Channel();
    }

    /**
     * Create an instance of {@link DocumentHash }
     * 
     */
    public DocumentHash createDocumentHash() {
        return new DocumentHash();
    }

    /**
     * Create an instance of {@link BioSignSignatureDataExport.Channels }
     * 
     */
    public BioSignSignatureDataExport.Channels createBioSignSignatureDataExportChannels() {
        // Channels has no @XmlRootElement, so it can only be written inside
        // BioSignSignatureDataExport and never as a document root.
        return new BioSignSignatureDataExport.Channels();
    }

    /**
     * Create an instance of {@link Resolution }
     * 
     */
    public Resolution createResolution() {
        return new Resolution();
    }

    /**
     * Create an instance of {@link SystemEnvironment }
     * 
     */
    public SystemEnvironment createSystemEnvironment() {
        return new SystemEnvironment();
    }

    /**
     * Create an instance of {@link BioDataIsoHash }
     * 
     */
    public BioDataIsoHash createBioDataIsoHash() {
        return new BioDataIsoHash();
    }

    /**
     * Create an instance of {@link Signature.IncludedChannels }
     * 
     */
    public Signature.IncludedChannels createSignatureIncludedChannels() {
        // Like the other nested classes, this one has no root element of its own and only appears
        // inside its outer element.
        return new Signature.IncludedChannels();
    }

    /**
     * Create an instance of {@link SystemEnvironment.Application }
     * 
     */
    public SystemEnvironment.Application createSystemEnvironmentApplication() {
        return new SystemEnvironment.Application();
    }

    /**
     * Create an instance of {@link DocumentHash.HashByteRanges }
     * 
     */
    public DocumentHash.HashByteRanges createDocumentHashHashByteRanges() {
        // HashByteRanges can only be written inside a documentHash element.
        return new DocumentHash.HashByteRanges();
    }

    /**
     * Create an instance of {@link SystemEnvironment.OperatingSystem }
     * 
     */
    public SystemEnvironment.OperatingSystem createSystemEnvironmentOperatingSystem() {
        return new SystemEnvironment.OperatingSystem();
    }

    /**
     * Create an instance of {@link BioSignSignatureDataExport }
     * 
     */
    public BioSignSignatureDataExport createBioSignSignatureDataExport() {
        return new BioSignSignatureDataExport();
    }

    /**
     * Create an instance of {@link SystemEnvironment.SignatureCaptureDevice }
     * 
     */
    public SystemEnvironment.SignatureCaptureDevice createSystemEnvironmentSignatureCaptureDevice() {
        return new SystemEnvironment.SignatureCaptureDevice();
    }

    /**
     * Create an instance of {@link DocumentHash.HashByteRanges.ByteRange }
     * 
     */
    public DocumentHash.HashByteRanges.ByteRange createDocumentHashHashByteRangesByteRange() {
        // ByteRange can only be written inside a hashByteRanges element.
        return new DocumentHash.HashByteRanges.ByteRange();
    }

    /**
     * Create an instance of {@link Precision.Pressure }
     * 
     */
    public Precision.Pressure createPrecisionPressure() {
        // Pressure can only be written inside a precision element.
        return new Precision.Pressure();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "F", scope = Channel.class)
    public JAXBElement<Integer> createChannelF(Integer value) {
        // scope = Channel.class limits this declaration to F elements inside channel. Passing
        // Channel.class to the constructor records that same scope on each element created here.
        return new JAXBElement<Integer>(_ChannelF_QNAME, Integer.class, Channel.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "AX", scope = Channel.class)
    public JAXBElement<Integer> createChannelAX(Integer value) {
        // The Integer parameter boxes an int argument, so createChannelAX(-20) gives an element
        // with the text -20.
        return new JAXBElement<Integer>(_ChannelAX_QNAME, Integer.class, Channel.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "DT", scope = Channel.class)
    public JAXBElement<Integer> createChannelDT(Integer value) {
        return new JAXBElement<Integer>(_ChannelDT_QNAME, Integer.class, Channel.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "AY", scope = Channel.class)
    public JAXBElement<Integer> createChannelAY(Integer value) {
        return new JAXBElement<Integer>(_ChannelAY_QNAME, Integer.class, Channel.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "Az", scope = Channel.class)
    public JAXBElement<Integer> createChannelAz(Integer value) {
        return new JAXBElement<Integer>(_ChannelAz_QNAME, Integer.class, Channel.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "T", scope = Channel.class)
    public JAXBElement<Integer> createChannelT(Integer value) {
        // Any number of elements may be created with this same QName. Each one added to a channel
        // writes one more T element.
        return new JAXBElement<Integer>(_ChannelT_QNAME, Integer.class, Channel.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "S", scope = Channel.class)
    public JAXBElement<Integer> createChannelS(Integer value) {
        return new JAXBElement<Integer>(_ChannelS_QNAME, Integer.class, Channel.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "R", scope = Channel.class)
    public JAXBElement<Integer> createChannelR(Integer value) {
        return new JAXBElement<Integer>(_ChannelR_QNAME, Integer.class, Channel.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "TY", scope = Channel.class)
    public JAXBElement<Integer> createChannelTY(Integer value) {
        return new JAXBElement<Integer>(_ChannelTY_QNAME, Integer.class, Channel.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "TX", scope = Channel.class)
    public JAXBElement<Integer> createChannelTX(Integer value) {
        return new JAXBElement<Integer>(_ChannelTX_QNAME, Integer.class, Channel.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "VY", scope = Channel.class)
    public JAXBElement<Integer> createChannelVY(Integer value) {
        return new JAXBElement<Integer>(_ChannelVY_QNAME, Integer.class, Channel.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "El", scope = Channel.class)
    public JAXBElement<Integer> createChannelEl(Integer value) {
        return new JAXBElement<Integer>(_ChannelEl_QNAME, Integer.class, Channel.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "VX", scope = Channel.class)
    public JAXBElement<Integer> createChannelVX(Integer value) {
        return new JAXBElement<Integer>(_ChannelVX_QNAME, Integer.class, Channel.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "Y", scope = Channel.class)
    public JAXBElement<Integer> createChannelY(Integer value) {
        return new JAXBElement<Integer>(_ChannelY_QNAME, Integer.class, Channel.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "X", scope = Channel.class)
    public JAXBElement<Integer> createChannelX(Integer value) {
        return new JAXBElement<Integer>(_ChannelX_QNAME, Integer.class, Channel.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "", name = "Z", scope = Channel.class)
    public JAXBElement<Integer> createChannelZ(Integer value) {
        // This declaration follows the same pattern as the methods above. Adding a new sample
        // element needs a QName constant, a method like this one, and a matching @XmlElementRef on
        // Channel.
        return new JAXBElement<Integer>(_ChannelZ_QNAME, Integer.class, Channel.class, value);
    }

}
