/*
 * Combines the Service contract with DbProvider's connection and schema operations, and declares
 * nothing new.
 */
package it.torriro.jdigitalsign.utils.service.itf;

import it.torriro.jdigitalsign.utils.service.Service;

public interface DbConnectionFactory extends Service, DbProvider {
	
}
