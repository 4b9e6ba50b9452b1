/*
 * Runs an asynchronous JAX-WS call while a progress GUI is shown, trying endpoint URLs in turn
 * until one returns a result. The invoker starts the call with this object as its AsyncHandler.
 * handleResponse then stores the Response and tells the GUI the call finished or was cancelled,
 * while queryCancel from the GUI cancels the pending Future. When the handler path is not used, a
 * timer task polls the Future instead. future and response are shared between the calling thread,
 * the handler and the timer task.
 */
package it.torriro.jdigitalsign.net;

import it.torriro.jdigitalsign.utils.CancelException;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.UnexpectedException;
import it.torriro.jdigitalsign.utils.service.itf.DownloadProgressGui;
import it.torriro.jdigitalsign.utils.service.itf.DownloadProgressGuiListener;

import java.io.IOException;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.xml.ws.AsyncHandler;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.Response;
import javax.xml.ws.WebServiceException;

public class SoapAsyncCaller<BP, T> implements AsyncHandler<T>, DownloadProgressGuiListener {

	/*
	 * types, constants and fields
	 */

	private final DownloadProgressGui gui;
	private final it.torriro.jdigitalsign.utils.service.itf.InternetConnector connector;

	/**
	 * Replaced on each attempt in invoke and read by the handler, the timer task and queryCancel.
	 */
	private Future<?> future;
	private Response<T> response;


	/*
	 * helper classes
	 */

	private class WaitSoapFinishedTask extends TimerTask {
		public WaitSoapFinishedTask() {
			super();
		}

		@Override
		public void run() {
			// Polled every 100 ms after a 50 ms delay; once the call is done the task stops itself
			// and reports through the same path as the async handler.
			if (future.isDone()) {
				cancel();
				handleResponse(response);
			}
		}
	}

	/*
	 * constructors
	 */

	public SoapAsyncCaller(DownloadProgressGui gui, 
			it.torriro.jdigitalsign.utils.service.itf.InternetConnector connector) {
		this.gui = gui;
		this.connector = connector;

		// Registers for cancel requests coming from the GUI.
		gui.setProgressListener(this);
	}


	/*
	 * public methods
	 */

	public T invoke(BP bp, String url, 
			SoapAsyncInvoker<BP, T> invoker) throws LocalizedException {
		return invoke(bp, new String[] {url}, invoker, true, null);
	}

	public T invoke(BP bp, String url, 
			SoapAsyncInvoker<BP, T> invoker, String function) throws LocalizedException {
		return invoke(bp, new String[] {url}, invoker, true, function);
	}

	public T invoke(BP bp, String[] urls, 
			SoapAsyncInvoker<BP, T> invoker) throws LocalizedException {
		return invoke(bp, urls, invoker, true, null);
	}

	public T invoke(BP bp, String[] urls, 
			SoapAsyncInvoker<BP, T> invoker, String function) throws LocalizedException {
		return invoke(bp, urls, invoker, true, function);
	}
	
	@SuppressWarnings("unchecked")
	public T invoke(BP bp, String[] urls, 
			SoapAsyncInvoker<BP, T> invoker, boolean useHandler, 
			String function) throws LocalizedException {
		BindingProvider bindingProvider = (BindingProvider)bp;
		connector.setupSoapConnection(bindingProvider);

		LocalizedException lastError = null;
		// URLs are tried in order; the first parsed response is returned, and an error only moves
		// on to the next URL.
		for (String url: urls) {
			bindingProvider.getRequestContext().put(
					BindingProvider.ENDPOINT_ADDRESS_PROPERTY, url);
			
			gui.setUrl(url);
			
			try {
				future = invoker.invoke(bp, this);
				
				if (!useHandler) {
					// Without a handler, the Future returned by the invoker is itself the
					// Response.
					response = (Response<T>)future;
					connector.queryTimer().schedule(new WaitSoapFinishedTask(), 50, 100);
				}
				
				waitInvokation(function);
				
				return parseResponse();
			} catch (LocalizedException e) {
				lastError = e;
			} catch (Throwable t) {
				lastError = new LocalizedException(
						"error.communicate", t, new Object[] { t.getLocalizedMessage() });
			}
		}

		// An empty urls array leaves lastError null and ends in the unexpected-exception path.
		if (lastError != null)
			throw lastError;

		throw UnexpectedException.makeUnexpectedException(null);
	}

	private void waitInvokation(String function) throws LocalizedException {
		if (future.isDone()) // paranoia
			return;

		if (function != null)
			gui.initializeProgress("msg.callinSoap", -1, function);
		else
			gui.initializeProgress("msg.callinSoap0", -1);

		gui.showGui();
	}

	private T parseResponse() throws LocalizedException {
		if (future.isCancelled())
			throw new CancelException();

		try {
			return response.get();
		} catch (ExecutionException e) {
			Throwable cause = e.getCause();

			// IO and web-service failures map to error.communicate; any other cause maps to
			// error.soap.
			if (cause instanceof IOException ||
					cause instanceof WebServiceException)
				throw new LocalizedException(
						"error.communicate", cause, new Object[] { cause.getLocalizedMessage() });
			else
				throw new LocalizedException(
						"error.soap", cause, new Object[] { cause.getLocalizedMessage() });
		} catch (Throwable t) {
			throw new LocalizedException("error.soap0", t, new Object[0]);
		}
	}

	/*
	 * implementations
	 */

	@Override
	public void handleResponse(Response<T> response) {
		this.response = response;

		if (future.isCancelled())
			gui.downloadCanceled();
		else
			gui.downloadFinished(true);
	}

	@Override
	public void queryCancel() {
		if (future.isCancelled())
			return;

		future.cancel(true);
	}

}
