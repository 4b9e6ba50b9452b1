/*
 * Plain string-keyed map holding property values by property name.
 */
package it.torriro.jdigitalsign.crypt2.doc.detached.prop;

import java.util.HashMap;

public class DataProperties extends HashMap<String, Object> 
{
}
