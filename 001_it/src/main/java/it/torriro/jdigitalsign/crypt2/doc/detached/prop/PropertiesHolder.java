/*
 * Named-property access shared by documents, detached-object collections and their objects.
 */
package it.torriro.jdigitalsign.crypt2.doc.detached.prop;

public interface PropertiesHolder 
{
	public Object getProperty(String name);
	public void setProperty(String name, Object data);
	public DataProperties getProperties();
}
