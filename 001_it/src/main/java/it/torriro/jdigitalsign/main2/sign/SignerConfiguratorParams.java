/*
 * Immutable holder for the content file name, which is passed to every configurator's configure
 * call along with the signer.
 */
package it.torriro.jdigitalsign.main2.sign;

public class SignerConfiguratorParams {
	private final String contentFileName;

	public SignerConfiguratorParams(String contentFileName) {
		this.contentFileName = contentFileName;
	}
	
	public String getContentFileName() {
		return contentFileName;
	}
}
