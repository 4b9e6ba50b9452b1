/*
 * String keys that identify document types for the parsers and holders.
 */
package it.torriro.jdigitalsign.crypt2.doc;

public interface CommonDocumentTypes {

    String cms = "type.cms";
    String any = "type.any";
    String pdf = "type.pdf";
    String p7x = "type.p7x";
    String xml = "type.xml";
}
