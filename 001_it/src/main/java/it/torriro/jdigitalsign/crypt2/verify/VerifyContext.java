/*
 * Marker type with no methods; GlobalContext implements it.
 */
package it.torriro.jdigitalsign.crypt2.verify;

public interface VerifyContext
{
    
}
