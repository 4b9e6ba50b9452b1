/*
 * Maps signature algorithm OIDs to readable names through the installed security providers. It
 * also turns strings into Base64 AES ciphertext and back again. The string methods convert through
 * UTF-8 and Base64 around encrypt, which runs either direction of the cipher over zero-padded
 * blocks.
 */
package it.torriro.jdigitalsign.utils;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.util.encoders.Base64;

public abstract class SecurityUtils {

    // AES-128 key
    private static byte[] KEY = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * A multiple of the 16-byte AES block, so padded input always fits NoPadding mode.
     */
    private static int PAD_SIZE = 32;

    /**
     * Asks the BC provider first, then every installed provider in order, and returns the dotted
     * OID string when none has an alias.
     */
    public static String getSigAlorName(ASN1ObjectIdentifier oid)
    {
        Provider prov = Security.getProvider("BC");
        if (prov != null)
        {
            String algName = prov.getProperty("Alg.Alias.Signature." + oid);
            if (algName != null) return algName;
        }
        Provider[] provs = Security.getProviders();
        for (int i = 0; i != provs.length; i++) {
            String algName = provs[i].getProperty("Alg.Alias.Signature." + oid);
            if (algName != null) return algName;
        }
        return oid.getId();
    }

    public static String encryptString(String value) throws UnsupportedEncodingException, GeneralSecurityException
    {
        // Null and empty input both give an empty string without running the cipher.
        if (value == null || "".equals(value)) return "";
        return new String(Base64.encode(encrypt(value.getBytes("UTF-8"), true)));
    }

    public static String decryptString(String value) throws UnsupportedEncodingException, GeneralSecurityException
    {
        if (value == null || "".equals(value)) return "";
        return new String(encrypt(Base64.decode(value), false), "UTF-8");
    }

    public static byte[] encrypt(byte[] data, boolean encrypt) throws GeneralSecurityException
    {
        // zero-pad the input to a multiple of PAD_SIZE
        byte[] input;
        // Example: 40 bytes give a rest of 8, so input grows to 40 - 8 + 32 = 64 bytes with a zero
        // tail; 32 or 64 bytes pass through unchanged, and 0 bytes gives an empty input.
        int rest = data.length % PAD_SIZE;
        if (rest == 0)
            input = data;
        else {
            input = new byte[data.length - rest + PAD_SIZE];
            System.arraycopy(data, 0, input, 0, data.length);
        }
        SecretKeySpec key = new SecretKeySpec(KEY, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, key);
        byte[] output = new byte[input.length];
        // Because input is block-aligned, update and doFinal together write exactly input.length
        // bytes into output.
        int len = cipher.update(input, 0, input.length, output);
        len += cipher.doFinal(output, len);
        if (!encrypt) {
            // strip the zero padding: keep bytes up to the first zero
            int size = 0;
            while (size < output.length && output[size] != 0) size++;
            byte[] b = new byte[size];
            System.arraycopy(output, 0, b, 0, size);
            output = b;
        }
        return output;
    }

}
