/*
 * Keys for built-in services; ServiceFactory stores each under its name(), so it matches the same
 * plain string.
 */
package it.torriro.jdigitalsign.utils.service;

public enum ServiceName {
	Settings,
	XsltCache,
	InternetConnector,
	CertStoreManager,
	GuiProvider,
	SignatureHandler,
	DbConnectionFactory,
	Defines,
	SignatureWatcherService,
	WebReg3Provider,
	DecryptionHandler,
	VerifyDefs,
	VerifyProfile,
	VerifyProfileInternal,
	OCSPService
}
