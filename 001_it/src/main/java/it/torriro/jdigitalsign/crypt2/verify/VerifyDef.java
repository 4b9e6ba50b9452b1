/*
 * Per-certificate override holding a replacement source, its message and a flag bitmask.
 */
package it.torriro.jdigitalsign.crypt2.verify;

public class VerifyDef
{
	private final String src;
	private final String srcmsg;
	private final int flags;
	public VerifyDef(String src, String srcmsg, int flags) {
		this.src = src;
		this.srcmsg = srcmsg;
		this.flags = flags;
	}
	public String getSrcOverride() {
		return src;
	}
	public String getSrcOverrideMessage() {
		return srcmsg;
	}
	public int getFlags() {
		return flags;
	}
	/**
	 * True if any bit of flag is set: flags 3 with flag 2 gives true.
	 */
	public boolean checkFlag(int flag) {
		return (flags & flag) != 0;
	}
}
