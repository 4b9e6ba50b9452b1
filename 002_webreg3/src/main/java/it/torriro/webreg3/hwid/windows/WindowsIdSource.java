/*
 * Gathers Windows identifiers into a stream in order: BIOS serial, product number and UUID, CPU
 * id, the Windows volume serial, and the BIOS version from the registry. Each step runs a command
 * through the executor that writeInfo starts beforehand and stops afterwards in a finally block.
 */
package it.torriro.webreg3.hwid.windows;

import it.torriro.webreg3.impl.MachineInfoSource;

import java.io.OutputStream;
import java.util.List;

public class WindowsIdSource extends MachineInfoSource {

	public WindowsIdSource() {
	}

	@Override
	public void writeInfo(OutputStream out) {
		startExecutor();
		try {
			writeSystemInfo(out);
		} finally {
			stopExecutor();
		}
	}

	///////////////////////

	public void writeSystemInfo(OutputStream out) {
		{
			final String sSerials = "wmic bios get serialnumber";
			final List<String> lst = runCommand(sSerials);
			writeLines(lst, out);
		}

		{
			final String sPlatform = "wmic csproduct get identifyingnumber, uuid";
			final List<String> lst = runCommand(sPlatform);
			writeLines(lst, out);
		}

		{
			final String sCpu = "wmic cpu get ProcessorId";
			final List<String> lst = runCommand(sCpu);
			writeLines(lst, out);
		}

		// volume serial number for %WINDIR% volume
		try {
			final String winDir = System.getenv("WINDIR");
			if (winDir != null && !"".equals(winDir)) {
				// Takes the drive letter and colon from WINDIR, so C:\Windows gives C:; a missing
				// or leading colon skips the volume step.
				final int n = winDir.indexOf(':');
				if (n > 0) {
					final String drv = winDir.substring(0, n+1);
					// The arguments are passed separately so that vol runs as a built-in of cmd.
					final List<String> lst = runCommand("cmd", "/C", "vol", drv);
					final String line = lastNonEmptyLine(lst);
					if (line != null) {
						final String vserial = line.trim();
						// the last token of the vol output is taken as the volume serial
						final int s = vserial.lastIndexOf(' ');
						// Writes from the last space onward, so the written text keeps its leading
						// space; a line with no space is written whole.
						if (s > 0)
							out.write(vserial.substring(s).getBytes("UTF-8"));
						else
							out.write(vserial.getBytes("UTF-8"));
					}
				}
			}
		} catch (Exception ex) {
		}

		{
			final String sMbBios = "reg query HKLM\\Hardware\\description\\system /v SystemBiosVersion";
			final List<String> lst = runCommand(sMbBios);
			writeLines(lst, out);
		}

	}

}
