/*
 * Records pen movement samples from one JPen device over an AWT component and turns them into a
 * biometric signature with an image. The constructor finds the device whose name equals the
 * requested type and keeps its id. startCapture registers this object as pen listener on the
 * surface, and penLevelEvent appends each movement of that device to penDataList and forwards
 * relative coordinates to the listener. composeSignatureData turns the buffered samples into time,
 * X, Y and pressure channels, renders a bitmap and packs both with device identification into a
 * BioSignSignature. clear and destroy empty the shared buffer, and once destroyed startCapture
 * throws.
 */
package it.torriro.biosign.acquisition;

import it.torriro.biosign.iso.ChannelType;
import it.torriro.biosign.iso.SignatureChannelCollection;
import it.torriro.biosign.iso.SignatureChannelData;
import it.torriro.biosign.signature.BioSignSignature;
import it.torriro.biosign.signature.SignatureGuiUtils;
import it.torriro.jdigitalsign.utils.LocalizationRes;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

import jpen.PLevel;
import jpen.PLevelEvent;
import jpen.PenDevice;
import jpen.PenManager;
import jpen.event.PenAdapter;
import jpen.owner.multiAwt.AwtPenToolkit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JPenSignatureAcquisitionService extends PenAdapter implements SignatureAcquisitionService {
	private static final Logger logger = LoggerFactory.getLogger(JPenSignatureAcquisitionService.class);

	/**
	 * Sample frequency requested from JPen in the constructor; penTock warns once if the pen
	 * cannot keep up.
	 */
	public static final int DEFAULT_FREQUENCY = 60;

	private final Component surface;
	private boolean isCaptureStarted;
	private boolean isDestroyed;
	private SignatureAcquisitionListener listener;
	private boolean isLagReported;
	/**
	 * Id of the matched device: penLevelEvent drops events from any other device, and
	 * composeSignatureData uses it to look the device up again.
	 */
	private final byte deviceId;

	/**
	 * One sample copied out of the JPen event when it arrives: x, y and pressure level values plus
	 * the device timestamp.
	 */
	private static class JPenEvent {
		public final float x;
		public final float y;
		public final float pressure;
		public final long deviceTime;

		public JPenEvent(PLevelEvent ev) {
			x = ev.pen.getLevelValue(PLevel.Type.X);
			y = ev.pen.getLevelValue(PLevel.Type.Y);
			pressure = ev.pen.getLevelValue(PLevel.Type.PRESSURE);
			deviceTime = ev.getDeviceTime();
		}
	}

	/**
	 * Samples in arrival order; filled by penLevelEvent, read by composeSignatureData, emptied by
	 * clear and destroy.
	 */
	private final List<JPenEvent> penDataList = new LinkedList<>();

	public JPenSignatureAcquisitionService(Component surface, String deviceType) throws LocalizedException {
		this.surface = surface;

		PenManager pm = AwtPenToolkit.getPenManager();
		pm.pen.levelEmulator.setPressureTriggerForLeftCursorButton(0.5f);
		// set pen max frequency
		pm.pen.setFrequencyLater(DEFAULT_FREQUENCY);

		// Linear search by exact name match; the first device with that name wins.
		PenDevice device = null;
		for (PenDevice dev : pm.getDevices()) {
			if (deviceType.equals(dev.getName())) {
				device = dev;
				break;
			}
		}

		// Construction fails when no device matches, so every live instance has a valid deviceId.
		if (device == null) {
			throw new LocalizedException("error.bio.unknownDeviceType", deviceType);
		}
		deviceId = device.getId();
	}

	/**
	 * @see it.torriro.biosign.acquisition.SignatureAcquisitionService#destroy()
	 */
	@Override
	public void destroy() throws Exception {
		// The listener is removed before the buffer is cleared, so no later event can refill it;
		// the flag then makes startCapture throw.
		stopCapture();
		penDataList.clear();
		isDestroyed = true;
	}

	/**
	 * Only startCapture calls this guard; the other methods still run after destroy.
	 */
	private void checkDestroyed() {
		if (isDestroyed) {
			throw new com.WacomGSS.RuntimeException(LocalizationRes.getString("error.alreadyDestroyed"));
		}
	}

	@Override
	public SignatureAcquisitionListener getListener() {
		return listener;
	}

	/**
	 * 
	 * @see it.torriro.biosign.acquisition.SignatureAcquisitionService#setListener(it.torriro.biosign.acquisition.SignatureAcquisitionListener)
	 */
	@Override
	public void setListener(SignatureAcquisitionListener listener) {
		this.listener = listener;
	}

	/**
	 * return the signature data
	 * 
	 * @see it.torriro.biosign.acquisition.SignatureAcquisitionService#composeSignatureData(it.torriro.jdigitalsign.utils.service.ServiceFactory, boolean)
	 */
	@Override
	public BioSignSignature composeSignatureData(ServiceFactory sf, boolean mustFitSignatureImageToInputArea) throws LocalizedException, IOException {
		// All four channels are sized to the sample count, so index i holds the same sample in
		// each.
		final int samplePointsSequenceSize = penDataList.size();
		SignatureChannelCollection signatureData = new SignatureChannelCollection(samplePointsSequenceSize);

		// Force is stored in 0..1000 and time in 0..65535; the time channel reuses the zero lower
		// bound.
		final int minSurfaceTouchForce = 0;
		final int maxSurfaceTouchForce = 1000;
		final float timeScalingValue = 1000f;
		final int maxTimeValue = 65535;
		final int pressureFactoreMultiplifier = 1000;

		// X and Y scale is dots per millimetre, screen dpi divided by 25.4; for example 96 dpi
		// gives about 3.78.
		int dotsPerInch = Toolkit.getDefaultToolkit().getScreenResolution(); // dpi
		float mmInOneInch = 25.4f;

		SignatureChannelData timeChannel = new SignatureChannelData(ChannelType.T, //
				timeScalingValue, //
				minSurfaceTouchForce, //
				maxTimeValue, //
				samplePointsSequenceSize);
		signatureData.add(timeChannel);

		SignatureChannelData xChannel = new SignatureChannelData(ChannelType.X, //
				(dotsPerInch / mmInOneInch), //
				null, //
				null, //
				samplePointsSequenceSize);
		signatureData.add(xChannel);

		SignatureChannelData yChannel = new SignatureChannelData(ChannelType.Y, //
				(dotsPerInch / mmInOneInch), //
				null, //
				null, //
				samplePointsSequenceSize);
		signatureData.add(yChannel);

		SignatureChannelData pressureChannel = new SignatureChannelData(ChannelType.F, //
				null, //
				minSurfaceTouchForce, //
				maxSurfaceTouchForce, //
				samplePointsSequenceSize);
		signatureData.add(pressureChannel);

		Long timeFirst = null;
		int index = 0;
		// Times are relative to the first sample: it gets 0 and each later sample gets deviceTime
		// minus the first one. A gap over 65535 aborts composition, and the message argument is
		// 65535 / 1000 = 65 after integer division.
		for (JPenEvent event : penDataList) {
			long time;
			if (timeFirst == null) {
				timeFirst = event.deviceTime;
				time = 0;
			} else {
				time = event.deviceTime - timeFirst;
				if (time > maxTimeValue) {
					throw new LocalizedException("error.maxSignatureTimeExceeded", maxTimeValue / pressureFactoreMultiplifier);
				}
			}
			timeChannel.setPoint(index, (int) time);
			// Coordinates are truncated to int; pressure is scaled by 1000 before truncation, so
			// 0.734 becomes 734.
			xChannel.setPoint(index, (int) event.x);
			yChannel.setPoint(index, (int) event.y);
			pressureChannel.setPoint(index, (int) (event.pressure * pressureFactoreMultiplifier));
			index++;
		}

		// scale to the surface data
		Rectangle2D signatureInputFrameRect = mustFitSignatureImageToInputArea ? //
				new Rectangle2D.Double(0, 0, surface.getWidth(), surface.getHeight()) : null;
		BufferedImage signatureBitmap = SignatureGuiUtils.getSignatureBitmap(samplePointsSequenceSize, xChannel, yChannel, pressureChannel, 0, signatureInputFrameRect);

		PenManager pm = AwtPenToolkit.getPenManager();
		// The device's physical id is reported as manufacturer and its name as model.
		PenDevice device = pm.pen.penManager.getDevice(deviceId);
		String tabletDeviceManufacturer = device.getPhysicalId();
		String tabletModelName = device.getName();

		return new BioSignSignature(signatureData, //
				SignatureGuiUtils.composeSignatureImageData(sf, signatureBitmap), tabletDeviceManufacturer, tabletModelName);
	}

	@Override
	public Callable<Object> clear() throws Exception {
		// Clearing is done at once, so no deferred task is returned.
		penDataList.clear();
		return null;
	}

	@Override
	public boolean hasAnyStrokes() {
		return penDataList.size() != 0;
	}

	@Override
	public boolean stopCapture() throws Exception {
		// Removes the listener only if it was added, and reports success in both cases.
		if (isCaptureStarted) {
			AwtPenToolkit.removePenListener(surface, this);
			isCaptureStarted = false;
		}
		return true;
	}

	/**
	 * we have no external display
	 *
	 * @see it.torriro.biosign.acquisition.SignatureAcquisitionService#hasExternalDisplay()
	 */
	@Override
	public boolean hasExternalDisplay() {
		// The surface is on the local screen, so the external display size methods report 0.
		return false;
	}

	@Override
	public int getExternalDisplayWidth() throws Exception {
		return 0;
	}

	@Override
	public int getExternalDisplayHeight() throws Exception {
		return 0;
	}

	@Override
	public Callable<Object> startCapture() throws Exception {
		checkDestroyed();
		// Registers the listener only once however often this is called; no follow-up task is
		// returned.
		if (!isCaptureStarted) {
			AwtPenToolkit.addPenListener(surface, this);
			isCaptureStarted = true;
		}
		return null;
	}

	@Override
	public void resumeCapture() throws Exception {
		// RESUMING IS FAKE
	}

	@Override
	public void penLevelEvent(PLevelEvent ev) {
		try {
			// Only movement events of the chosen device are recorded; every other event is
			// ignored.
			if (!ev.isMovement() || ev.getDeviceId() != deviceId) {
				return;
			}
			JPenEvent event = new JPenEvent(ev);
			penDataList.add(event);
			if (listener != null) {
				// Coordinates are divided by the surface's current size to give relative values; x
				// = 150 on a 300-pixel-wide surface gives 0.5.
				listener.onPenPressed(event.x / surface.getWidth(), event.y / surface.getHeight(), event.pressure);
			}
		} catch (Throwable t) {
			// Anything thrown is logged and swallowed so it does not propagate into JPen's event
			// dispatch.
			logger.warn("pen processor thrown exception", t);
		}
	}

	@Override
	public void penTock(long availableMillis) {
		// Negative available time means pen processing is behind; the flag is never reset, so the
		// warning appears at most once per instance.
		if ((availableMillis < 0) && !isLagReported) {
			logger.warn("pen is lagging, consider setting lower pen frequency");
			isLagReported = true;
		}
	}

}
