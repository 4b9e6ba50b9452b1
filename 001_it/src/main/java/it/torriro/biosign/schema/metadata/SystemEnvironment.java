/*
 * Describes the environment a signature was captured in, as three required child elements:
 * operating system, capture device and application. Each is an anonymous nested type with plain
 * string children. JAXB reads and writes the fields directly in the propOrder sequence, so the
 * getters and setters are only for Java callers. Nothing is checked on set; a required element
 * left null is simply omitted on marshal unless the marshaller validates against a schema.
 */
package it.torriro.biosign.schema.metadata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "operatingSystem",
    "signatureCaptureDevice",
    "application"
})
@XmlRootElement(name = "systemEnvironment")
public class SystemEnvironment {

    // All three are required in the schema yet start as null; callers build each nested object and
    // set it before marshalling.
    @XmlElement(required = true)
    protected SystemEnvironment.OperatingSystem operatingSystem;
    @XmlElement(required = true)
    protected SystemEnvironment.SignatureCaptureDevice signatureCaptureDevice;
    @XmlElement(required = true)
    protected SystemEnvironment.Application application;

    public SystemEnvironment.OperatingSystem getOperatingSystem() {
        return operatingSystem;
    }

    public void setOperatingSystem(SystemEnvironment.OperatingSystem value) {
        this.operatingSystem = value;
    }

    public SystemEnvironment.SignatureCaptureDevice getSignatureCaptureDevice() {
        return signatureCaptureDevice;
    }

    public void setSignatureCaptureDevice(SystemEnvironment.SignatureCaptureDevice value) {
        this.signatureCaptureDevice = value;
    }

    public SystemEnvironment.Application getApplication() {
        return application;
    }

    public void setApplication(SystemEnvironment.Application value) {
        this.application = value;
    }


    // Its children come in manufacturer, name, version order, fixed by propOrder; OperatingSystem
    // uses a different order, so the two nested types do not share one element sequence.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "manufacturer",
        "name",
        "version"
    })
    public static class Application {

        @XmlElement(required = true)
        protected String manufacturer;
        @XmlElement(required = true)
        protected String name;
        @XmlElement(required = true)
        protected String version;

        public String getManufacturer() {
            return manufacturer;
        }

        public void setManufacturer(String value) {
            this.manufacturer = value;
        }

        public String getName() {
            return name;
        }

        public void setName(String value) {
            this.name = value;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String value) {
            this.version = value;
        }

    }


    // Unlike Application, name comes before manufacturer here, and a schema-validating reader
    // expects exactly this sequence.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "name",
        "manufacturer",
        "version"
    })
    public static class OperatingSystem {

        @XmlElement(required = true)
        protected String name;
        @XmlElement(required = true)
        protected String manufacturer;
        @XmlElement(required = true)
        protected String version;

        public String getName() {
            return name;
        }

        public void setName(String value) {
            this.name = value;
        }

        public String getManufacturer() {
            return manufacturer;
        }

        public void setManufacturer(String value) {
            this.manufacturer = value;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String value) {
            this.version = value;
        }

    }


    // Only two children, manufacturer then model, with no version element, unlike the other two
    // nested types.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "manufacturer",
        "model"
    })
    public static class SignatureCaptureDevice {

        @XmlElement(required = true)
        protected String manufacturer;
        @XmlElement(required = true)
        protected String model;

        public String getManufacturer() {
            return manufacturer;
        }

        public void setManufacturer(String value) {
            this.manufacturer = value;
        }

        public String getModel() {
            return model;
        }

        public void setModel(String value) {
            this.model = value;
        }

    }

}
