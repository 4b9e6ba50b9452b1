package it.torriro.jdigitalsign.crypt2;

import it.torriro.jdigitalsign.utils.UnexpectedException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import org.bouncycastle.util.encoders.Base64;

public abstract class Id {

    /**
     * Calculates a SHA-256 ID of given object.
     * 
     * @param obj
     *            object to hash.
     * @return string id, encoded in base64.
     */
    public static String calcId(byte[] obj) {
        // Requires the BC provider. The SHA-256 digest is 32 bytes, which makes the Base64 id 44
        // characters long, including one padding character.
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256", "BC");
            return new String(Base64.encode(md.digest(obj)));
        } catch (NoSuchAlgorithmException e) {
            throw UnexpectedException.makeUnexpectedException(e);
        } catch (NoSuchProviderException e) {
            throw UnexpectedException.makeUnexpectedException(e);
        }
    }
    
}
