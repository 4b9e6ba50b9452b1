/*
 * Checks that the JAR holding a given class is intact and signed by an expected signer. verify
 * resolves the class's code source. The constructor loads one certificate that is either the
 * expected signer or a root whose key must have signed the signer. innerVerify reads every entry
 * so the JAR runtime checks its digest, then requires each non-META-INF entry to carry a matching
 * certificate. Every failure surfaces as a LocalizedException with key error.selfIntegrity.
 */
package it.torriro.jdigitalsign.utils.def;

import it.torriro.jdigitalsign.utils.LocalizedException;

import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class JarVerifier
{
    /**
     * Either given directly, or set by verifyEntry to the first signer certificate the root key
     * validates; after that, every entry must match it.
     */
    private X509Certificate targetCert;
    private final URL jarUrl;
    private PublicKey pubkeyTorriro;

    private JarVerifier(final URL jarUrl, final URL certUrl, final boolean isRootCert) throws CertificateException, IOException
    {
        // Normalizes a plain location to a JAR URL, e.g. file:/app/x.jar becomes
        // jar:file:/app/x.jar!/, so openConnection yields a JarURLConnection.
        this.jarUrl = jarUrl.getProtocol().equalsIgnoreCase("jar") ? jarUrl
                : new URL("jar:" + jarUrl.toString() + "!/");

        final CertificateFactory cf = CertificateFactory.getInstance("X509");
        final InputStream certStream = certUrl.openStream();
        try
        {
            final X509Certificate cert = (X509Certificate) cf.generateCertificate(certStream);
            if (isRootCert)
                pubkeyTorriro = cert.getPublicKey();
            else
                targetCert = cert;
        }
        finally
        {
            certStream.close();
        }
    }

    private void innerVerify() throws LocalizedException, IOException
    {
        final JarURLConnection conn = (JarURLConnection) jarUrl.openConnection();
        // With caching off, a JarFile opened and cached earlier is not reused for this check.
        conn.setUseCaches(false);

        final JarFile jarFile = conn.getJarFile();
        final Manifest manifest = jarFile.getManifest();
        if (manifest == null)
            throw new LocalizedException("error.selfIntegrity");

        final List<JarEntry> allEntries = new ArrayList<JarEntry>();
        final byte[] buffer = new byte[8192];

        Enumeration<JarEntry> entries = jarFile.entries();
        while (entries.hasMoreElements())
        {
            final JarEntry entry = entries.nextElement();
            if (entry.isDirectory())
                continue;

            allEntries.add(entry);

            // Each entry must be read to its end; only then does JarFile check its digest,
            // throwing SecurityException on a mismatch, and fill in getCertificates.
            final InputStream is = jarFile.getInputStream(entry);
            while (is.read(buffer, 0, buffer.length) != -1)
            {
                // we just read. this will throw a SecurityException
                // if a signature/digest check fails.
            }
        }

        for (final JarEntry entry : allEntries)
        {
            final Certificate[] certs = entry.getCertificates();
            // Unsigned entries are allowed only under META-INF, where the manifest and signature
            // files live; e.g. an unsigned class file fails.
            if (certs != null && certs.length != 0)
                verifyEntry(certs);
            else if (!entry.getName().startsWith("META-INF"))
                throw new LocalizedException("error.selfIntegrity");
        }
    }

    private void verifyEntry(final Certificate[] certs) throws LocalizedException
    {
        boolean certFound = false;
        for (final Certificate cert : certs)
        {
            if (cert instanceof X509Certificate)
            {
                final X509Certificate x509Cert = (X509Certificate) cert;
                // Without a fixed signer, a certificate that fails verification against the root
                // key is skipped, and the equals check below cannot match it while targetCert is
                // still null.
                if (targetCert == null)
                {
                    try
                    {
                        x509Cert.verify(pubkeyTorriro);
                        certFound = true;
                        targetCert = x509Cert;
                        break;
                    }
                    catch (Exception ex) { }
                }
                if (x509Cert.equals(targetCert))
                {
                    certFound = true;
                    break;
                }
            }
        }

        if (!certFound)
            throw new LocalizedException("error.selfIntegrity");
    }

    public static void verify(final Class<?> clazz) throws LocalizedException
    {
        // Uses the bundled 1.dat resource as the expected signer certificate, not as a root.
        verify(clazz, JarVerifier.class.getResource("1.dat"), false);
    }

    public static void verify(final Class<?> clazz, final URL certUrl, final boolean isRootCert) throws LocalizedException
    {
        final URL jarUrl = clazz.getProtectionDomain().getCodeSource().getLocation();
        if (jarUrl == null || certUrl == null)
            throw new LocalizedException("error.selfIntegrity");

        try
        {
            new JarVerifier(jarUrl, certUrl, isRootCert).innerVerify();
        }
        catch (Exception e)
        {
            // A SecurityException from a tampered entry, and certificate or I/O errors, are
            // wrapped with their cause; a LocalizedException passes through unchanged.
            if (e instanceof LocalizedException)
                throw (LocalizedException) e;
            else
                throw new LocalizedException("error.selfIntegrity", e);
        }
    }
}
