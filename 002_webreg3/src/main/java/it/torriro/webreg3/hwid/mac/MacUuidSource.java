/*
 * Writes the Mac's platform UUID to a stream by running ioreg through the inherited executor,
 * which writeInfo starts first and stops afterwards, even on failure.
 */
package it.torriro.webreg3.hwid.mac;

import it.torriro.webreg3.impl.MachineInfoSource;

import java.io.OutputStream;
import java.util.List;

public class MacUuidSource extends MachineInfoSource {

	public MacUuidSource() {
	}

	@Override
	public void writeInfo(OutputStream out) {
		startExecutor();
		try {
			writeUuid(out);
		} finally {
			stopExecutor();
		}
	}

	///////////////

	public void writeUuid(OutputStream out) {
		final String sUuid = "ioreg -rd1 -c IOPlatformExpertDevice | awk '/IOPlatformUUID/ { print $3; }'";
		final List<String> lst = runCommand(sUuid);
		writeLines(lst, out);
	}

}
