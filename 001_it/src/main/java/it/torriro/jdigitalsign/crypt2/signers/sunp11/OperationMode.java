package it.torriro.jdigitalsign.crypt2.signers.sunp11;

public enum OperationMode {
	/**
	 * Cerco certificati di firma
	 */
	sign,
	/**
	 * Cerco certificati di cifratura
	 */
	decrypt
}
