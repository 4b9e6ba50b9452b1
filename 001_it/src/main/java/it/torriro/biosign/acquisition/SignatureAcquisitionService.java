package it.torriro.biosign.acquisition;

import it.torriro.biosign.signature.BioSignSignature;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;

import java.util.concurrent.Callable;

/**
 * Lifecycle of a capture service: start, stop, clear, compose and destroy.
 */
public interface SignatureAcquisitionService {

	public SignatureAcquisitionListener getListener();

	public void setListener(SignatureAcquisitionListener listener);

	/**
	 * compose the signature data from the strokes acquired so far
	 *
	 * @param sf the service factory
	 * @param mustFitSignatureImageToInputArea whether the signature image is fitted to the input area
	 */
	public BioSignSignature composeSignatureData(ServiceFactory sf, boolean mustFitSignatureImageToInputArea) throws Exception;

	/**
	 * clear signature drawn until now
	 */
	public Callable<Object> clear() throws Exception;

	/**
	 * In the JPen implementation, startCapture fails after destroy.
	 */
	public void destroy() throws Exception;

	/**
	 * True once any point has been recorded since the last clear.
	 */
	public boolean hasAnyStrokes();

	/**
	 * The JPen implementation always returns true, even when capture was not started.
	 */
	public boolean stopCapture() throws Exception;

	/**
	 * @return true if the service supports displaying on external display
	 */
	public boolean hasExternalDisplay();

	/**
	 * return the external display width
	 */
	public int getExternalDisplayWidth() throws Exception;

	/**
	 * return the external display height
	 */
	public int getExternalDisplayHeight() throws Exception;

	/**
	 * start capturing signature events
	 *
	 */
	public Callable<Object> startCapture() throws Exception;

	/**
	 * resume capture
	 */
	public void resumeCapture() throws Exception;
}
