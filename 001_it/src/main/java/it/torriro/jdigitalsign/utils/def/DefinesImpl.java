/*
 * Supplies product metadata. It loads a Defines.properties resource found relative to the given
 * class into itself, then picks one JAR manifest on that class's loader to supply product name,
 * version and vendor, falling back to built-in defaults. The getters return values fixed in the
 * constructor, except getProductTitle, which combines a localized title with the
 * prod.ProductEdition property.
 */
package it.torriro.jdigitalsign.utils.def;

import it.torriro.jdigitalsign.utils.LocalizationRes;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.itf.Defines;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

public class DefinesImpl extends Properties implements Defines
{
    private final Attributes manifestAttributes;
    private final String version;
    private final String productName;
    private final String vendor;

    public DefinesImpl(final Class<?> cl, final boolean throwException)
            throws LocalizedException
    {
        // Resolved relative to the package of cl; when the resource is missing or unreadable,
        // throwException decides between failing with error.file and continuing with no
        // properties.
        final InputStream def = cl.getResourceAsStream("Defines.properties");
        if (def == null)
        {
            if (throwException)
                throw new LocalizedException("error.file");
        }
        else
        {
            try
            {
                try
                {
                    load(def);
                }
                finally
                {
                    def.close();
                }
            }
            catch (IOException e)
            {
                if (throwException)
                    throw new LocalizedException("error.file");
            }
        }

        Attributes attributes = null;
        String productNameValue = "DigitalSign Lite";
        String versionValue = "2.0.3.28";
        String vendorValue = "Sample Vendor Inc";
        try
        {
            // Scans every manifest the class loader can see, e.g. those of all JARs on the
            // classpath, not just the one holding cl.
            final Enumeration<URL> manifestUrls = cl.getClassLoader().getResources("META-INF/MANIFEST.MF");
            while (manifestUrls.hasMoreElements())
            {
                final URL url = manifestUrls.nextElement();
                final InputStream is = url.openStream();
                try
                {
                    final Manifest manifest = new Manifest(is);
                    final Attributes attr = manifest.getMainAttributes();

                    final String mainClass = attr.getValue(Attributes.Name.MAIN_CLASS);
                    // A Main-Class under this program's package prefix wins outright and stops the
                    // scan.
                    if (mainClass != null && mainClass.startsWith("it.torriro.jdigitalsign."))
                    {
                        attributes = attr;
                        break;
                    }

                    // A manifest whose Implementation-Title contains the fixed lowercase product
                    // text, compared case-insensitively, is only a fallback. The first such
                    // manifest is kept, but scanning continues, so a later manifest with a
                    // matching Main-Class replaces it.
                    if (attributes == null)
                    {
                        final String packageName = attr.getValue(Attributes.Name.IMPLEMENTATION_TITLE);
                        if (packageName != null && packageName.toLowerCase().contains("digitalsign lite"))
                            attributes = attr;
                    }
                }
                finally
                {
                    is.close();
                }
            }

            // Each manifest value replaces its default only when it is present and non-empty.
            if (attributes != null)
            {
                // obtain values from manifest attributes
                final String packageName = attributes.getValue(Attributes.Name.IMPLEMENTATION_TITLE);
                if (packageName != null && !"".equals(packageName))
                    productNameValue = packageName;
                final String packageVersion = attributes.getValue(Attributes.Name.IMPLEMENTATION_VERSION);
                if (packageVersion != null && !"".equals(packageVersion))
                    versionValue = packageVersion;
                final String packageVendor = attributes.getValue(Attributes.Name.IMPLEMENTATION_VENDOR);
                if (packageVendor != null && !"".equals(packageVendor))
                    vendorValue = packageVendor;
            }
        }
        catch (IOException e)
        {
            // ignore
        }

        // If an IOException interrupts the scan after a manifest was chosen, its attributes are
        // still kept here. Name, version and vendor stay at their defaults, because the override
        // block was skipped.
        manifestAttributes = attributes;
        productName = productNameValue;
        version = versionValue;
        vendor = vendorValue;
    }

    @Override
    public void setServiceFactory(final ServiceFactory sf) {
    }

    @Override
    public String getVersion()
    {
        return version;
    }

    @Override
    public String getProductName()
    {
        return productName;
    }

    @Override
    public String getManufacturer() {
        return vendor;
    }

    @Override
    public String getManifestAttribute(final String name)
    {
        // no matching manifest was found
        if (manifestAttributes == null)
            return null;
        return manifestAttributes.getValue(name);
    }

    @Override
    public String getProductTitle()
    {
        // The edition is appended directly with no separator, so any spacing must be in the
        // property value; without the property, only the localized title is returned.
        final String name = LocalizationRes.getString("title.jDigitalSign");
        final String edition = getProperty("prod.ProductEdition");
        if (edition != null)
            return name + edition;
        else
            return name;
    }

}
