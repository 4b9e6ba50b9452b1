/*
 * Collects configuration key names for signature generation and timestamp-authority settings. Two
 * helpers return the product title and the version, both read from the Defines service that the
 * given ServiceFactory supplies.
 */
package it.torriro.jdigitalsign;

import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.ServiceName;
import it.torriro.jdigitalsign.utils.service.itf.Defines;

public class DefinesConst {
    /**
     * Keys for signing options, used as lookup names rather than values.
     */
    public static String sign_LimitSignatureGeneration = "sign.LimitSignatureGeneration";
    public static String sign_IssuerNameToParse = "sign.IssuerNameToParse";
    public static String sign_SignatureIssuerName = "sign.SignatureIssuerName";
    
    /**
     * Keys for timestamp-authority settings: account, name, protocol, policy, hash, address, port
     * and authentication.
     */
    public static String tsa_DefaultAccount = "tsa.DefaultAccount";
    public static String tsa_Name = "tsa.Name";
    public static String tsa_Proto = "tsa.Proto";
    public static String tsa_PolicyAdd = "tsa.PolicyAdd";
    public static String tsa_PolicyOID = "tsa.PolicyOID";
    public static String tsa_Hash = "tsa.Hash";
    public static String tsa_Address = "tsa.Address";
    public static String tsa_Port = "tsa.Port";
    public static String tsa_UseAuth = "tsa.UseAuth";
    public static String tsa_PromptAuth = "tsa.PromptAuth";
    public static String tsa_Login = "tsa.Login";
    public static String tsa_Password = "tsa.Password";
    
    /**
     * Looks up Defines on every call with nothing cached; if the factory returns null, the cast
     * passes and the next call throws NullPointerException.
     */
    public static String getProductName(ServiceFactory sf) {
        Defines defs = (Defines) sf.getService(ServiceName.Defines);
        return defs.getProductTitle();
    }

    /**
     * Uses the same lookup as getProductName, returning the version string in place of the title.
     */
    public static String getProductVersion(ServiceFactory sf) {
        Defines defs = (Defines) sf.getService(ServiceName.Defines);
        return defs.getVersion();
    }

}
