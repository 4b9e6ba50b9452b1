/*
 * Services receive, through setServiceFactory, the factory that registered them.
 */
package it.torriro.jdigitalsign.utils.service;

public interface Service {
	
	void setServiceFactory(ServiceFactory sf);

}
