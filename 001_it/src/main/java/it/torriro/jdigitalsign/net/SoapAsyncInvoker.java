/*
 * Starts one asynchronous SOAP call on a proxy, reporting to handler.
 */
package it.torriro.jdigitalsign.net;

import java.util.concurrent.Future;

import javax.xml.ws.AsyncHandler;

public interface SoapAsyncInvoker<BP, T> {

	Future<?> invoke(BP proxy, AsyncHandler<T> handler) throws Exception;

}
