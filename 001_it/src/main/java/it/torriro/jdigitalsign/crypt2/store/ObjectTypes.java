/*
 * Names the two kinds of stored object, certificates and CRLs, each tied to the class its entries
 * are stored as.
 */
package it.torriro.jdigitalsign.crypt2.store;

public enum ObjectTypes
{
    cert(CertificateEx.class), 
    crl(CrlEx.class); 

    private final Class<?> clazz;

    ObjectTypes(final Class<?> clazz)
    {
        this.clazz = clazz;
    }

    public Class<?> getClazz()
    {
        return clazz;
    }
}
