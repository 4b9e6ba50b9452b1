/*
 * Maps certificate identifiers to verification definitions, each holding a source label, its
 * localized message and an integer flag set, read from a JSON object keyed by identifier. The
 * constructor loads a bundled default, later load calls add to or replace it, and getDef looks a
 * certificate up by the string form of its id.
 */
package it.torriro.jdigitalsign.crypt2.verify.cert;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import it.torriro.jdigitalsign.crypt2.store.CertStoreType;
import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.crypt2.verify.VerifyDef;
import it.torriro.jdigitalsign.crypt2.verify.VerifyDefsService;
import it.torriro.jdigitalsign.utils.JsonUtils;
import it.torriro.jdigitalsign.utils.LocalizationRes;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * default facility for detect the origin and some flags of a certificate
 * 
 */
public class VerifyDefs implements VerifyDefsService {
	
	private static final Logger logger = LoggerFactory.getLogger(VerifyDefs.class);
	
	private final Map<String, VerifyDef> defs = new HashMap<String, VerifyDef>();
	
	public VerifyDefs() {
		try {
			// If the bundled resource is missing or malformed, the error is only logged and the
			// map stays empty, so construction still succeeds.
			InputStream is = VerifyDefs.class.getResourceAsStream("def.json");
			load(is, true);
		} catch (Exception e) {
			logger.error("cannot load default verify defs", e);
		}
	}
	
	@Override
	public void setServiceFactory(ServiceFactory sf) {
	}

	@Override
	public void load(InputStream stream, boolean keep) throws IOException, LocalizedException {
		load(new InputStreamReader(stream, "UTF-8"), keep);
	}
	
	@Override
	public void load(Reader reader, boolean keep) throws IOException, LocalizedException {

		JsonObject jdefs;
		try {
			jdefs = JsonUtils.parseJsonReader(
					reader, JsonObject.class);
		} finally {
			// The reader is closed even when parsing throws, and a failure to close is swallowed
			// so it cannot hide the parse outcome.
			try {
				reader.close();
			} catch (Exception e) {
				// ignore
			}
		}
		// Clearing runs only after a successful parse, so a bad stream leaves the earlier
		// definitions in place; with keep true, a repeated key overwrites the older entry.
		if (!keep)
			defs.clear();
		for (Map.Entry<String, JsonElement> entry : jdefs.entrySet()) {
			JsonObject def = entry.getValue().getAsJsonObject();
			JsonPrimitive psrc = def.getAsJsonPrimitive("src");
			JsonPrimitive pflags = def.getAsJsonPrimitive("flags");
			String src = null;
			String srcmsg = null;
			if (psrc != null) {
				src = psrc.getAsString();
				try {
					// first try the value as a token recognized for localization
					srcmsg = LocalizationRes.getString(src);
				} catch (Exception e) {
					// if fails, then set a custom source
					srcmsg = src;
					src = CertStoreType.TYPE_CUSTOM.name();
				}
			}
			// A missing flags field counts as 0, and a missing src stays null along with its
			// message.
			defs.put(entry.getKey(), new VerifyDef(src, srcmsg, pflags == null ? 0 : pflags.getAsInt()));
		}
		
	}
	
	@Override
	public VerifyDef getDef(CertificateEx cert) {
		
		String hash = cert.getId().toString();
		return defs.get(hash);
	
	}

}
