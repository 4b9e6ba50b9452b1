/*
 * Stand-in for the Wacom STU SDK (com.WacomGSS.STU.ITabletHandler): no registry serves it. Only the members DigitalSign Lite
 * calls. The stand-in reports no tablet attached.
 */
package com.WacomGSS.STU;

import com.WacomGSS.STU.Protocol.DevicePublicKey;
import com.WacomGSS.STU.Protocol.EncryptionStatus;
import com.WacomGSS.STU.Protocol.PenData;
import com.WacomGSS.STU.Protocol.PenDataEncrypted;
import com.WacomGSS.STU.Protocol.PenDataEncryptedOption;
import com.WacomGSS.STU.Protocol.PenDataOption;
import com.WacomGSS.STU.Protocol.PenDataTimeCountSequence;
import com.WacomGSS.STU.Protocol.PenDataTimeCountSequenceEncrypted;

/**
 * Receives the reports of a tablet.
 */
public interface ITabletHandler {

	void onUnhandledReportData(byte[] data);

	void onGetReportException(STUException err);

	void onPenData(PenData penData);

	void onPenDataOption(PenDataOption penData);

	void onPenDataTimeCountSequence(PenDataTimeCountSequence sequence);

	void onPenDataEncrypted(PenDataEncrypted penData);

	void onPenDataEncryptedOption(PenDataEncryptedOption penData);

	void onPenDataTimeCountSequenceEncrypted(PenDataTimeCountSequenceEncrypted sequence);

	void onEncryptionStatus(EncryptionStatus status);

	void onDevicePublicKey(DevicePublicKey key);
}
