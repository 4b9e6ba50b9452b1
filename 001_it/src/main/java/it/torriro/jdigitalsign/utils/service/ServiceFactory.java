/*
 * Name-keyed registry of services with an optional fallback factory: a lookup that misses the
 * local map is passed to the child factory, and a name found nowhere throws NullPointerException.
 * Adding a service stores it and hands it this factory.
 */
package it.torriro.jdigitalsign.utils.service;

import java.util.HashMap;
import java.util.Map;

public class ServiceFactory {
	private final ServiceFactory childFactory;
	private final Map<String,Service> services = new HashMap<String, Service>();
	
	public ServiceFactory(ServiceFactory childFactory) {
		super();
		this.childFactory = childFactory;
	}

	public void addService(ServiceName name,Service service) {
		addService(name.name(),service);
	}
	
	public void addService(String name,Service service) {
		services.put(name,service);
		service.setServiceFactory(this);
	}
	
	public Service getServiceRaw(String name) {
		Service service = services.get(name);
		if ( service==null ) {
			if ( childFactory != null ) {
				return childFactory.getService(name);
			}
			throw new NullPointerException("Service class not found: " + name);
		}
		return service;
	}
	
	@SuppressWarnings("unchecked")
	public <T extends Service> T  getService(String name) {
		return (T) getServiceRaw(name);
	}
	
	@SuppressWarnings("unchecked")
	public <T extends Service> T  getService(ServiceName name) {
		return (T) getServiceRaw(name.name());
	}
}
