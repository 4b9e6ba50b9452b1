/*
 * Posts the timestamp request as an HTML form and reads a form-encoded reply. The request bytes,
 * and the user and password when they are required, are each Base64-encoded and then URL-encoded
 * into the fields tsreq, username and password. processResponse turns the reply into token bytes,
 * which the base class then parses as a timestamp response. Otherwise it throws a
 * LocalizedException that carries the server's error.
 */
package it.torriro.jdigitalsign.net.timestamp;

import it.torriro.jdigitalsign.net.Downloader;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.itf.DownloadProgressGui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.util.encoders.Base64;

/**
 * IT Telecom time stamping protocol (authenticated).
 */
public class TimestampProtocolTelecom extends TimestampProtocolRfc3161Base {

    @Override
    protected byte[] communicateServer(byte[] request) throws Exception {
        // Posted as form, that is not strictly what anyone would expect
        StringBuilder query = new StringBuilder();
        query.append("tsreq=").append(URLEncoder.encode(new String(Base64.encode(request)), "UTF-8"));

        // Asks for user and password
        AuthHelper auth = new AuthHelper(server, gui);
        // Runs before the body is finished because the credentials go into it, and it also opens
        // the progress GUI.
        DownloadProgressGui progress = auth.queryAuth();
        if (auth.isNeedAuth()) {
            query.append("&username=").append(URLEncoder.encode(new String(
                    Base64.encode(auth.getUserName().getBytes("UTF-8"))), "UTF-8"));
            query.append("&password=").append(URLEncoder.encode(new String(
                    Base64.encode(auth.getPassword().getBytes("UTF-8"))), "UTF-8"));
        }

        // Content-Length comes from the UTF-8 bytes actually sent, not from the string length.
        byte[] queryBytes = query.toString().getBytes("UTF-8");
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Length", Integer.toString(queryBytes.length));
        headers.put("Content-Type", "application/x-www-form-urlencoded");

        URLConnection connection = connector.setupConnection(server.getValue(), headers);
        Downloader downloader = new Downloader(progress, connector);
        ByteArrayInputStream bais = new ByteArrayInputStream(queryBytes);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        downloader.download(connection, bais, baos);

        byte[] responseBytes = baos.toByteArray();
        // The reply is decoded as UTF-8 text before parsing.
        return processResponse(new String(responseBytes, "UTF-8"));
    }

    /**
     * Parses the response.
     * @param response
     * @return  TSA token.
     * @throws Exception  On invalid response or generic error.
     */
    private byte[] processResponse(String response) throws Exception {
        Map<String, String> parsedResponse = new HashMap<String, String>();
        String[] parts = response.split("&");
        for (String part : parts) {
            // Splitting at the first '=' keeps any '=' inside a value, such as Base64 padding.
            // Pieces without '=' are skipped, a repeated key keeps its last value, and values are
            // used without URL decoding.
            String[] p = part.split("=", 2);
            if ((p == null) || (p.length != 2)) {
                continue;
            }
            parsedResponse.put(p[0], p[1]);
        }

        String status = parsedResponse.get("status");
        // A missing or unknown status falls through to the generic error at the end.
        if ("emitted".equals(status)) {
            String token = parsedResponse.get("tsatoken");
            if (token == null) {
                throw new LocalizedException("error.timestampResponse0");
            }
            // The decoded bytes are returned as they are, for the base class to parse.
            return Base64.decode(token);
        } else if ("rejected".equals(status)) {
            String code = parsedResponse.get("error_code");
            String message = parsedResponse.get("error_message");
            if ((code == null) && (message == null)) {
                throw new LocalizedException("error.timestampResponse0");
            }
            // Joins whichever parts exist: code "12" and message "bad" give "12 => bad", and a
            // message alone is used unchanged.
            StringBuilder msg = new StringBuilder();
            if (code != null) {
                msg.append(code);
            }
            if (message != null) {
                if (msg.length() != 0) {
                    msg.append(" => ");
                }
                msg.append(message);
            }
            throw new LocalizedException("error.timestampResponse", msg.toString());
        }

        throw new LocalizedException("error.timestampResponse0");
    }
    
}
