/*
 * Collects Linux machine details into a stream in a fixed order: the D-Bus machine-id file, the
 * udev properties of the root device, then the HAL hardware UUID. writeInfo brackets the work with
 * startExecutor and stopExecutor, and the finally block stops the executor even if collection
 * throws.
 */
package it.torriro.webreg3.hwid.linux;

import it.torriro.webreg3.impl.MachineInfoSource;

import java.io.OutputStream;
import java.util.List;

public class LinuxIdSource extends MachineInfoSource {

	public LinuxIdSource() {
	}

	@Override
	public void writeInfo(OutputStream out) {
		startExecutor();
		try {
			writeMachineInfo(out);
		} finally {
			stopExecutor();
		}
	}

	///////////////////////

	public void writeMachineInfo(OutputStream out) {
		// dbus machine-id
		{
			final List<String> dbusMid = readFileLines("/var/lib/dbus/machine-id");
			writeLines(dbusMid, out);
		}

		// device information
		try {
			String rdev0 = "/dev/root";
			// Keeps /dev/root unless rdev's last non-empty line has a space after its first
			// character; for example, "/dev/sda1 /" gives /dev/sda1.
			final String rootDev = lastNonEmptyLine(runCommand("rdev"));
			if (rootDev != null) {
				final int rds = rootDev.indexOf(' ');
				if (rds > 0)
					rdev0 = rootDev.substring(0, rds);
			}

			final String sdisk = "/sbin/udevadm info --query=property --name=" + rdev0;
			final List<String> lst = runCommand(sdisk);
			// Lines are written back to back with no separator. A failed write skips only that
			// line, while any other failure drops the rest of the device section but leaves the
			// HAL step to run.
			for (final String ll : lst) {
				try {
					out.write(ll.getBytes("UTF-8"));
				} catch (Exception ex) {
				}
			}
		} catch (Exception ex) {
		}

		// HAL system hardware uuid
		{
			final List<String> halUuid = runCommand("hal-get-property --udi /org/freedesktop/Hal/devices/computer --key system.hardware.uuid");
			writeLines(halUuid, out);
		}

	}

}
