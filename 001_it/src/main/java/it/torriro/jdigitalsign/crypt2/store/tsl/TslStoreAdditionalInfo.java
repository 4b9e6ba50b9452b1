/*
 * Holds the loaded list's own territory and the pointers to other lists, keyed by territory. The
 * map is wrapped as unmodifiable, so callers cannot change it through getOtherTsl.
 */
package it.torriro.jdigitalsign.crypt2.store.tsl;

import java.util.Collections;
import java.util.Map;

public class TslStoreAdditionalInfo {

	private final TslPointerBase thisTsl;
	private final Map<String, TslPointer> otherTslReadonly;

	public TslStoreAdditionalInfo(TslPointerBase thisTsl, Map<String, TslPointer> otherTsl) {
		this.thisTsl = thisTsl;
		otherTslReadonly = Collections.unmodifiableMap(otherTsl);
	}

	public TslPointerBase getThisTsl() {
		return thisTsl;
	}

	public Map<String, TslPointer> getOtherTsl() {
		return otherTslReadonly;
	}
}
