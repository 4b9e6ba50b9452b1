/*
 * Base for verifiers: verify() first runs prepareVerify, which takes the ServiceFactory from the
 * contexts, then the subclass's processVerify. Overrides of prepareVerify need to call super, or
 * sf stays null. The shared ObjectFactory creates the report objects used by the builders.
 */
package it.torriro.jdigitalsign.crypt2.verify;

import it.torriro.jdigitalsign.schema.verify.ObjectFactory;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;

public abstract class Verifier
{
	public static final ObjectFactory of = new ObjectFactory();
	protected final VerifyContexts contexts;
	protected ServiceFactory sf;
	public Verifier(VerifyContexts contexts) {
		this.contexts = contexts;
	}
	public void verify() throws LocalizedException {
        prepareVerify();
        processVerify();
	}
	protected void prepareVerify() throws LocalizedException {
		sf = contexts.getContext(ServiceFactory.class);
	}
	/**
	 * Performs the actual verification
	 * @throws LocalizedException
	 */
	protected abstract void processVerify() throws LocalizedException;

	/**
	 * @return the contexts
	 */
	public VerifyContexts getContexts() {
		return contexts;
	}
}
