/*
 * Implements the tablet callback interface with an empty body for every event, so a subclass
 * overrides only the events it cares about and silently ignores the rest. An instance receives
 * events only while it is registered with a tablet through addTabletHandler.
 */
package it.torriro.biosign.acquisition;

import com.WacomGSS.STU.ITabletHandler;
import com.WacomGSS.STU.Protocol.DevicePublicKey;
import com.WacomGSS.STU.Protocol.EncryptionStatus;
import com.WacomGSS.STU.Protocol.PenData;
import com.WacomGSS.STU.Protocol.PenDataEncrypted;
import com.WacomGSS.STU.Protocol.PenDataEncryptedOption;
import com.WacomGSS.STU.Protocol.PenDataOption;
import com.WacomGSS.STU.Protocol.PenDataTimeCountSequence;
import com.WacomGSS.STU.Protocol.PenDataTimeCountSequenceEncrypted;
import com.WacomGSS.STU.STUException;

/**
 * Adapter for {@link ITabletHandler} that incapsulate unused methods not implemented.
 *
 */
public class WacomStuTabletHandlerAdapter implements ITabletHandler {

	@Override
	public void onUnhandledReportData(final byte[] data) {
	}

	/**
	 * With this empty body, errors raised while reading device reports are dropped unless a
	 * subclass overrides it.
	 */
	@Override
	public void onGetReportException(final STUException err) {
	}

	@Override
	public void onPenData(final PenData penData) {
	}

	/**
	 * WacomStuAcquisitionService overrides this one to record pen points and detect taps on the
	 * on-screen buttons.
	 */
	@Override
	public void onPenDataOption(final PenDataOption penData) {
	}

	@Override
	public void onPenDataTimeCountSequence(final PenDataTimeCountSequence sequence) {
	}

	@Override
	public void onPenDataEncrypted(final PenDataEncrypted penData) {
	}

	@Override
	public void onPenDataEncryptedOption(final PenDataEncryptedOption penData) {
	}

	@Override
	public void onPenDataTimeCountSequenceEncrypted(final PenDataTimeCountSequenceEncrypted sequence) {
	}

	@Override
	public void onEncryptionStatus(final EncryptionStatus status) {
	}

	@Override
	public void onDevicePublicKey(final DevicePublicKey key) {
	}
}
