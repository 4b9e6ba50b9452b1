package it.torriro.biosign.acquisition;

import com.WacomGSS.STU.Protocol.Capability;
import com.WacomGSS.STU.Protocol.EncodingMode;
import com.WacomGSS.STU.Protocol.HandwritingThicknessColor;
import com.WacomGSS.STU.Protocol.Information;
import com.WacomGSS.STU.Protocol.InkingMode;
import com.WacomGSS.STU.Protocol.PenDataOption;
import com.WacomGSS.STU.Protocol.PenDataOptionMode;
import com.WacomGSS.STU.Protocol.ProtocolHelper;
import com.WacomGSS.STU.STUException;
import com.WacomGSS.STU.Tablet;
import com.WacomGSS.STU.UsbDevice;

import it.torriro.biosign.iso.ChannelType;
import it.torriro.biosign.iso.SignatureChannelCollection;
import it.torriro.biosign.iso.SignatureChannelData;
import it.torriro.biosign.signature.BioSignSignature;
import it.torriro.biosign.signature.SignatureGuiUtils;
import it.torriro.jdigitalsign.utils.LocalizationRes;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.UnexpectedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acquisition handler for Wacom STU-300, STU-500 and STU-520A tablets.
 *
 */
public class WacomStuAcquisitionService extends WacomStuTabletHandlerAdapter implements SignatureAcquisitionService {
	private static final Logger logger = LoggerFactory.getLogger(WacomStuAcquisitionService.class);

	private Tablet tablet;
	private boolean isSignaturePadConnected;
	private Capability tabletCapability;
	private Information tabletInfo;
	private Boolean timeStampCountingEnabled;

	private final List<PenDataOption> penDataList = new ArrayList<>();
	private int excludingLastStrokePenPointIndex = -1;
	private boolean isCaptureStarted;
	private boolean isCaptureInitializationCompleted;
	private boolean isDestroyed;

	private EncodingMode bkImageEncodingMode;
	private byte[] screenBitmapData;
	private SignatureAcquisitionListener listener;
	private final ScreenBitmapProvider screenBitmapProvider;
	private Rectangle2D buttonRectOk;
	private Rectangle2D buttonRectClear;
	private Rectangle2D buttonRectCancel;
	private Rectangle2D inputAreaRect;

	private static enum WacomStuModel {
		/** STU_300 model. */
		Stu300,
		/** STU_500 model. */
		Stu500,
		/** STU_520 model. */
		Stu520
	}

	/**
	 * Init the instance with the specified screen bitmap provider service.
	 */
	public WacomStuAcquisitionService(final ScreenBitmapProvider screenBitmapProvider) {
		this.screenBitmapProvider = screenBitmapProvider;
	}

	@Override
	public void destroy() throws STUException {
		penDataList.clear();
		if (isSignaturePadConnected) {
			tablet.removeTabletHandler(this);
			tablet.setClearScreen();
			tablet.disconnect();
		}
		isDestroyed = true;
	}

	private void checkDestroyed() {
		if (isDestroyed) {
			throw new com.WacomGSS.RuntimeException(LocalizationRes.getString("error.alreadyDestroyed"));
		}
	}

	private boolean isTimeStampCountingEnabled() throws LocalizedException {
		if (timeStampCountingEnabled != null) {
			return timeStampCountingEnabled;
		}
		switch (getPadModel()) {
		case Stu300:
		case Stu500:
			timeStampCountingEnabled = false;
			break;
		case Stu520:
			timeStampCountingEnabled = true;
			break;
		}
		return timeStampCountingEnabled;
	}

	private WacomStuModel getPadModel() throws LocalizedException {
		final String modelName = getSignaturePadModelName();
		final WacomStuModel model;
		if ("STU-300".equals(modelName)) {
			model = WacomStuModel.Stu300;
		} else if ("STU-500".equals(modelName)) {
			model = WacomStuModel.Stu500;
		} else if ("STU-520A".equals(modelName)) {
			model = WacomStuModel.Stu520;
		} else {
			throw new LocalizedException("error.bio.unknownModel", modelName);
		}
		return model;
	}

	private String getSignaturePadModelName() {
		String model = tabletInfo.getModelName();
		model = model.replaceAll("^\u0001*", "");
		model =  model.replaceAll("\u0001*$", "");
		return model;
	}

	/**
	 * Compose the internal signature format based on the signature data capture for later encryption and storage.
	 *
	 * @param sf A factory for {@link Serializable} classes to pack in the signature.
	 * @param mustFitSignatureImageToInputArea If set to <code>true</code> the signature image data will be scaled to fit the signature input area; otherwise the
	 *            image data will be the same size of the raw signature data (this can be useful when data are processed by a signature verification service, for example XFv).
	 * @return The composed signature data.
	 */
	@Override
	public BioSignSignature composeSignatureData(final ServiceFactory sf, final boolean mustFitSignatureImageToInputArea) throws LocalizedException, IOException {
		checkDestroyed();

		final int samplePointsSequenceSize = excludingLastStrokePenPointIndex > 0 ? excludingLastStrokePenPointIndex + 1 : penDataList.size();

		final float xyPointScale = 100;
		final float pressureScale = 260.9582F;
		final float timeSampleRatePerSecond = 200;
		final float timeScalingValue = 1000;
		final int timeMinValue = 0;
		final int timeMaxValue = 65535;

		// There could be time samples range overflows, since the T (time) channel is represented on 2 bytes, that is 65 seconds.
		final SignatureChannelData xChannel = new SignatureChannelData(ChannelType.X, xyPointScale, 0, tabletCapability.getTabletMaxX(), samplePointsSequenceSize);
		final SignatureChannelData yChannel = new SignatureChannelData(ChannelType.Y, xyPointScale, 0, tabletCapability.getTabletMaxY(), samplePointsSequenceSize);
		final SignatureChannelData pressureChannel = new SignatureChannelData(ChannelType.F, pressureScale, 0, tabletCapability.getTabletMaxPressure(),
				samplePointsSequenceSize);
		final SignatureChannelData tdChannel = isTimeStampCountingEnabled() ? null : new SignatureChannelData(ChannelType.DT, timeSampleRatePerSecond);

		final SignatureChannelData timeChannel = isTimeStampCountingEnabled() ? new SignatureChannelData(ChannelType.T, timeScalingValue, timeMinValue, timeMaxValue,
				samplePointsSequenceSize) : null;

		int currentPointIndex = 0;
		for (final PenDataOption penPoint : penDataList) {
			xChannel.setPoint(currentPointIndex, penPoint.getX());
			yChannel.setPoint(currentPointIndex, penPoint.getY());
			pressureChannel.setPoint(currentPointIndex, penPoint.getPressure());
			if (timeChannel != null) {
				if (penPoint.getOption() > timeMaxValue) {
					throw new LocalizedException("error.maxSignatureTimeExceeded", 65);
				}
				timeChannel.setPoint(currentPointIndex, penPoint.getOption());
			}
			currentPointIndex++;
			if (currentPointIndex >= samplePointsSequenceSize) {
				break;
			}
		}

		final SignatureChannelCollection signatureData = new SignatureChannelCollection(samplePointsSequenceSize);
		signatureData.add(xChannel);
		signatureData.add(yChannel);
		signatureData.add(pressureChannel);
		if (tdChannel != null) {
			signatureData.add(tdChannel);
		}
		if (timeChannel != null) {
			signatureData.add(timeChannel);
		}

		final Rectangle2D signatureInputFrameRect = mustFitSignatureImageToInputArea
				? new Rectangle2D.Double(inputAreaRect.getX() / tabletCapability.getScreenWidth() * tabletCapability.getTabletMaxX(),
						inputAreaRect.getY() / tabletCapability.getScreenHeight() * tabletCapability.getTabletMaxY(),
						inputAreaRect.getWidth() / tabletCapability.getScreenWidth() * tabletCapability.getTabletMaxX(),
						inputAreaRect.getHeight() / tabletCapability.getScreenHeight() * tabletCapability.getTabletMaxY())
				: null;

		final BufferedImage signatureBitmap = SignatureGuiUtils.getSignatureBitmap(samplePointsSequenceSize, xChannel, yChannel, pressureChannel, /*background*/0,
				signatureInputFrameRect);
		return new BioSignSignature(signatureData, SignatureGuiUtils.composeSignatureImageData(sf, signatureBitmap), "Wacom",
				getSignaturePadModelName());
	}

	/**
	 * Erase the signature capture area.
	 */
	@Override
	public Callable<Object> clear() throws STUException {
		stopCapture();
		penDataList.clear();

		return new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				tablet.setClearScreen();
				excludingLastStrokePenPointIndex = -1;
				loadBackgroundBitmapToPanScreen();
				resumeCapture(false);
				return null;
			}
		};
	}

	/**
	 * Get whether there are any signature strokes referring to the supported acquisition service.
	 */
	@Override
	public boolean hasAnyStrokes() {
		checkDestroyed();

		final int maxSignaturePointIndex = excludingLastStrokePenPointIndex > 0 ? excludingLastStrokePenPointIndex : penDataList.size() - 1;
		for (int i = 0; i <= maxSignaturePointIndex; i++) {
			if (penDataList.get(i).getPressure() > 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean stopCapture() throws STUException {
		if (isCaptureStarted) {
			tablet.removeTabletHandler(this);
			tablet.setInkingMode(InkingMode.Off);
			isCaptureStarted = false;
			return true;
		} else if (!isCaptureInitializationCompleted) {
			return false;
		}
		return true;
	}

	@Override
	public boolean hasExternalDisplay() {
		return true;
	}

	/**
	 * Start the signature acquisition.
	 */
	@Override
	public Callable<Object> startCapture() throws STUException, LocalizedException {
		checkDestroyed();
		ensureConnected();

		isCaptureInitializationCompleted = false;
		isCaptureStarted = false;

		final ScreenBitmap screenBitmap = screenBitmapProvider.getScreenBitmap(tabletCapability.getScreenWidth(), tabletCapability.getScreenHeight());
		final byte[] screenBitmapData = prepareBackgroundBitmap(screenBitmap.getBitmap());

		final Callable<Object> startCaptureTask = startCapture(
				screenBitmapData, screenBitmap.getDialogButtonRectOk(), screenBitmap.getDialogButtonRectClear(), screenBitmap.getDialogButtonRectCancel(),
				screenBitmap.getInputAreaRect());

		return new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				startCaptureTask.call();
				isCaptureInitializationCompleted = true;
				isCaptureStarted = true;
				return null;
			}
		};
	}

	private byte[] prepareBackgroundBitmap(BufferedImage screenBitmap) throws STUException, LocalizedException {
		final WacomStuModel padModel = getPadModel();
		boolean useColor = padModel != WacomStuModel.Stu300 && padModel != WacomStuModel.Stu500;
		useColor = useColor && tablet.supportsWrite();
		if (useColor) {
			if (tablet.supportsWrite()) {
				bkImageEncodingMode = EncodingMode.EncodingMode_16bit_Bulk;
			} else {
				bkImageEncodingMode = EncodingMode.EncodingMode_16bit;
			}
		} else {
			bkImageEncodingMode = EncodingMode.EncodingMode_1bit;
		}

		if (useColor == false) {
			final BufferedImage screenBitmapCopy = new BufferedImage(screenBitmap.getWidth(), screenBitmap.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
			Graphics2D g = screenBitmapCopy.createGraphics();
			g.drawImage(screenBitmap, /*op*/null, 0, 0);
			screenBitmap = screenBitmapCopy;
		}

		return ProtocolHelper.resizeAndFlatten(screenBitmap, 0, 0, screenBitmap.getWidth(), screenBitmap.getHeight(),
				tabletCapability.getScreenWidth(), tabletCapability.getScreenHeight(), useColor,
				ProtocolHelper.Scale.Fit, new Color(0, 0, 0), 0,
				/*invert*/false);
	}

	private void ensureConnected() throws STUException, LocalizedException {
		if (tablet == null) {
			UsbDevice[] usbDevices = UsbDevice.getUsbDevices();

			if (usbDevices == null || usbDevices.length == 0) {
				// The device is not connected yet.
			} else {
				final UsbDevice device = usbDevices[0];
				tablet = new Tablet();
				int error = tablet.usbConnect(device, true);
				if (error != 0) {
					throw new LocalizedException("error.bio.connectDevice");
				}
				isSignaturePadConnected = true;
				tabletCapability = tablet.getCapability();
				tabletInfo = tablet.getInformation();
			}
		}

		if (tablet == null || !tablet.isConnected()) {
			throw new LocalizedException("error.bio.connectDevice");
		}
	}

	private Callable<Object> startCapture(final byte[] screenBitmap, final Rectangle2D bitmapButtonRectOK, final Rectangle2D bitmapButtonRectClear,
			final Rectangle2D bitmapButtonRectCancel, final Rectangle2D _inputAreaRect) {
		return new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				logger.trace("Begin constructor...");
				logger.trace("Clear");
				tablet.setClearScreen();

				if (isTimeStampCountingEnabled()) {
					logger.trace("Enable Timecount");
					tablet.setPenDataOptionMode(PenDataOptionMode.TimeCount);
				}
				logger.trace("Subscribe to PenPressed events");
				tablet.addTabletHandler(WacomStuAcquisitionService.this);
				logger.trace("End constructor!");

				// and activate the handwriting process
				logger.trace("Begin StartCapture...");
				final HandwritingThicknessColor penProperties = new HandwritingThicknessColor(/*thickness*/31, /*color*/1);
				tablet.setHandwritingThicknessColor(penProperties);

				screenBitmapData = screenBitmap;
				loadBackgroundBitmapToPanScreen();

				buttonRectOk = calculateButtonRectangle(bitmapButtonRectOK);
				buttonRectClear = calculateButtonRectangle(bitmapButtonRectClear);
				buttonRectCancel = calculateButtonRectangle(bitmapButtonRectCancel);
				inputAreaRect = calculateButtonRectangle(_inputAreaRect);

				logger.trace("_signaturePad.SetInkingMode");
				tablet.setInkingMode(InkingMode.On);
				logger.trace("End StartCapture!");

				return null;
			}
		};
	}

	private Rectangle2D calculateButtonRectangle(final Rectangle2D bitmapButtonRelativeRect) {
		return new Rectangle2D.Double(tabletCapability.getScreenWidth() * bitmapButtonRelativeRect.getX(),
				tabletCapability.getScreenHeight() * bitmapButtonRelativeRect.getY(),
				tabletCapability.getScreenWidth() * bitmapButtonRelativeRect.getWidth(),
				tabletCapability.getScreenHeight() * bitmapButtonRelativeRect.getHeight());
	}

	private void loadBackgroundBitmapToPanScreen() throws STUException {
		tablet.writeImage(bkImageEncodingMode, screenBitmapData);
	}


	private static int convertToScreenCoordinates(final int tabletCoordinateValue, final int screenExt, final int tabletExt) {
		// Scaling from tablet data matrix to screen context matrix.
		return (int) ((double) (screenExt) * tabletCoordinateValue / tabletExt);
	}

	@Override
	public void onPenDataOption(final PenDataOption penData) {
		if (!isCaptureStarted) {
			return;
		}
		try {
			logger.trace(MessageFormat.format("Pen pressed - X: {0} / Y: {1} / F: {2}",
				Integer.valueOf(penData.getX()), Integer.valueOf(penData.getY()), Integer.valueOf(penData.getPressure())));
			final int screenX = convertToScreenCoordinates(penData.getX(), tabletCapability.getScreenWidth(), tabletCapability.getTabletMaxX());
			final int screenY = convertToScreenCoordinates(penData.getY(), tabletCapability.getScreenHeight(), tabletCapability.getTabletMaxY());
	
			if (!checkButtonClicked(screenX, screenY, penData.getPressure())) {
				penDataList.add(penData);
				if (listener != null) {
					listener.onPenPressed(
						(screenX - inputAreaRect.getX()) / inputAreaRect.getWidth(),
						(screenY - inputAreaRect.getY()) / inputAreaRect.getHeight(),
						(double) penData.getPressure() / tabletCapability.getTabletMaxPressure());
				}
			}
		} catch (final Exception e) {
			// Errors are only logged so they do not propagate into the tablet handler thread.
			logger.warn("Error processing wacom event", e);
		}
	}

	private boolean checkButtonClicked(final int screenX, final int screenY, final int pressure) throws STUException {
		if (pressure != 0) {
			return false;
		}

		if (!isPointInsideButtonsArea(screenX, screenY)) {
			return false;
		}

		int currentPenPointIndex;
		for (currentPenPointIndex = penDataList.size() - 1; currentPenPointIndex > 0; currentPenPointIndex--) {
			if (penDataList.get(currentPenPointIndex).getPressure() != 0) {
				break;
			}
		}

		if (penDataList.get(currentPenPointIndex).getPressure() == 0) {
			return false;
		}

		while (currentPenPointIndex >= 0) {
			if (penDataList.get(currentPenPointIndex).getPressure() <= 0) {
				break;
			}

			final int currPointScreenX = convertToScreenCoordinates(
					penDataList.get(currentPenPointIndex).getX(), tabletCapability.getScreenWidth(), tabletCapability.getTabletMaxX());
			final int currPointScreenY = convertToScreenCoordinates(
					penDataList.get(currentPenPointIndex).getY(), tabletCapability.getScreenHeight(), tabletCapability.getTabletMaxY());

			if (!isPointInsideButtonsArea(currPointScreenX, currPointScreenY)) {
				return false;
			}
			currentPenPointIndex--;
		}

		if (buttonRectOk.contains(screenX, screenY)) {
			okButtonClickHandler(currentPenPointIndex);
		} else if (buttonRectClear.contains(screenX, screenY)) {
			clearButtonClickHandler();
		} else if (buttonRectCancel.contains(screenX, screenY)) {
			cancelButtonClickHandler();
		} else {
			throw UnexpectedException.makeUnexpectedException(null);
		}

		return true;
	}

	private void clearButtonClickHandler() {
		if (listener != null) {
			listener.onClearButtonPressed();
		}
	}

	private void okButtonClickHandler(final int currentPenPointIndex) throws STUException {
		if (!stopCapture()) {
			return;
		}

		excludingLastStrokePenPointIndex = currentPenPointIndex;

		if (listener != null) {
			listener.onOkButtonPressed();
		}
	}

	private boolean isPointInsideButtonsArea(final int screenX, final int screenY) {
		return buttonRectOk.contains(screenX, screenY) || buttonRectClear.contains(screenX, screenY) || buttonRectCancel.contains(screenX, screenY);
	}

	private void cancelButtonClickHandler() throws STUException {
		if (!stopCapture()) {
			return;
		}

		if (listener != null) {
			listener.onCancelButtonPressed();
		}
	}

	@Override
	public int getExternalDisplayWidth() throws STUException, LocalizedException {
		checkDestroyed();
		ensureConnected();
		return tabletCapability.getScreenWidth();
	}

	@Override
	public int getExternalDisplayHeight() throws STUException, LocalizedException {
		checkDestroyed();
		ensureConnected();
		return tabletCapability.getScreenHeight();
	}

	private void resumeCapture(final boolean mustClear) throws STUException {
		if (isCaptureStarted) {
			return;
		}

		if (mustClear) {
			clearButtonClickHandler();
		} else {
			tablet.addTabletHandler(this);
			tablet.setInkingMode(InkingMode.On);
			isCaptureStarted = true;
		}
	}

	@Override
	public void resumeCapture() throws STUException {
		resumeCapture(true);
	}

	@Override
	public SignatureAcquisitionListener getListener() {
		return listener;
	}

	@Override
	public void setListener(final SignatureAcquisitionListener listener) {
		this.listener = listener;
	}
}
