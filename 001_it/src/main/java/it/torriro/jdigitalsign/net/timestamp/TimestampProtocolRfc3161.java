/*
 * Sends the DER timestamp request over HTTP as application/timestamp-query and returns the raw
 * reply for the base class to parse, adding Basic authentication when the server settings ask for
 * it.
 */
package it.torriro.jdigitalsign.net.timestamp;

import it.torriro.jdigitalsign.net.Downloader;
import it.torriro.jdigitalsign.utils.service.itf.DownloadProgressGui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.util.encoders.Base64;

/**
 * Timestamp using RFC3161 protocol.
 */
public class TimestampProtocolRfc3161 extends TimestampProtocolRfc3161Base {

    @Override
    protected byte[] communicateServer(byte[] request) throws Exception {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Length", Integer.toString(request.length));
        headers.put("Content-Type", "application/timestamp-query");

        // Asks for (optional) authentication
        AuthHelper auth = new AuthHelper(server, gui);
        // Called even without authentication, because it also supplies the progress GUI that the
        // download uses.
        DownloadProgressGui progress = auth.queryAuth();
        if (auth.isNeedAuth()) {
            String userPassword = auth.getUserName() + ":" + auth.getPassword();
            // For user "a" and password "b", the text "a:b" encodes to "YTpi", which gives "Basic
            // YTpi".
            headers.put("Authorization", "Basic " + new String(Base64.encode(userPassword.getBytes("UTF-8"))));
        }

        URLConnection connection = connector.setupConnection(server.getValue(), headers);
        Downloader downloader = new Downloader(progress, connector);
        ByteArrayInputStream bais = new ByteArrayInputStream(request);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Streams the request body to the connection and collects the whole reply into baos.
        downloader.download(connection, bais, baos);

        return baos.toByteArray();
    }

}
