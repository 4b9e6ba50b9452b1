/*
 * Sends the timestamp request over a raw TCP socket in a five-byte frame: a big-endian length that
 * counts the payload plus one, then one flag byte. TimestampSocketHandler reads the reply header,
 * keeps its length and flag, and tells DownloaderSocket how many bytes to read. communicateServer
 * then checks both values against the received bytes. No authentication is asked, and the GUI is
 * opened only to show progress.
 */
package it.torriro.jdigitalsign.net.timestamp;

import it.torriro.jdigitalsign.net.DownloaderSocket;
import it.torriro.jdigitalsign.utils.LocalizationRes;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.itf.DownloadProgressGui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Timestamp using RFC3161 protocol (TCP).
 */
public class TimestampProtocolRfc3161Tcp extends TimestampProtocolRfc3161Base {

    private static class TimestampSocketHandler implements DownloaderSocket.SocketHandler {

        private int len;
        private byte flag;

        public TimestampSocketHandler() {
        }

        @Override
        public int getContentLength(InputStream connectionis) throws IOException {
            // Loops because read may return fewer bytes than asked, and the end of the stream
            // before five bytes raises EOFException.
            byte[] lenbuf = new byte[5];
            for (int size = 0; size < lenbuf.length; ) {
                int read = connectionis.read(lenbuf, size, lenbuf.length - size);
                if (read < 0) {
                    throw new EOFException();
                }
                size += read;
            }
            ByteBuffer bb = ByteBuffer.wrap(lenbuf);
            bb.order(ByteOrder.BIG_ENDIAN);
            // The header length includes the flag byte, so a header value of 301 means 300 payload
            // bytes.
            len = bb.getInt() - 1;
            flag = bb.get();
            return len;
        }

        /**
         * @return the len
         */
        public int getLen() {
            return len;
        }

        /**
         * @return the flag
         */
        public byte getFlag() {
            return flag;
        }

    }

    @Override
    protected byte[] communicateServer(byte[] request) throws Exception {
        final String title = LocalizationRes.getString("userPwdDlg.titleTsa");
        DownloadProgressGui progress = gui.queryTimestamp(title, server.getName(),  null);

        // For a 100-byte request the frame is 105 bytes: length 101, flag 0, then the request.
        byte[] tcpreq = new byte[request.length + 5];
        ByteBuffer bb = ByteBuffer.wrap(tcpreq);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.putInt(request.length + 1); // length
        bb.put((byte) 0x00); // flag, always 0
        System.arraycopy(request, 0, tcpreq, 5, request.length);

        Socket socket = new Socket();
        InetSocketAddress endpoint = new InetSocketAddress(server.getValue(),
                (server.getPort() == null) ? 0x13e : server.getPort().intValue());

        TimestampSocketHandler handler = new TimestampSocketHandler();
        DownloaderSocket downloader = new DownloaderSocket(progress, connector);
        ByteArrayInputStream bais = new ByteArrayInputStream(tcpreq);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        downloader.download(socket, endpoint, bais, baos, handler);

        byte[] tcpresp = baos.toByteArray();
        // The received payload must match the length announced in the header.
        if (tcpresp.length != handler.getLen()) {
            throw new LocalizedException("error.timestampResponse0");
        }
        // Only flag 0x05 is accepted in a response.
        if (handler.getFlag() != 0x05) {
            throw new LocalizedException("error.timestampResponse0");
        }

        return tcpresp;
    }

}
