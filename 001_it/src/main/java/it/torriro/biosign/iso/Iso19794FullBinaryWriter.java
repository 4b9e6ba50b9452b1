package it.torriro.biosign.iso;

import it.torriro.jdigitalsign.utils.LocalizedException;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Binary stream writer for ISO format parameters. The output is directed to a stream.
 * ISO encoding requires big endian byte order for all multi-byte values, unless specified
 * otherwise.
 */
public class Iso19794FullBinaryWriter extends FilterOutputStream {
    /**
     * All writes share this 4-byte scratch buffer. Widths above 4 bytes are rejected, and one
     * writer must not be used from several threads at once.
     */
    final byte[] _buffer = new byte[4];

    public Iso19794FullBinaryWriter(final OutputStream out) {
        super(out);
    }

    /**
     * Converts an input numeric value to a big-endian (network order) byte array
     * @param value input value to convert
     * @param bytes size of numeric type (1=byte; 2=short; 4=int; 8=long)
     * @param buffer buffer to save output for
     * @param startIndex start position to begin filling output from
     */
    void copyBigEndianBytes(long value,final int bytes,final byte[] buffer,final int startIndex)throws IOException,LocalizedException {
        if (buffer == null)
            throw new LocalizedException("error.iso.byteArray");
        if (buffer.length < startIndex + bytes)
            throw new LocalizedException("error.iso.littleBuffer");
        // The least significant byte goes last. For example, value 0x0101 with 2 bytes gives 01
        // 01, and higher bytes of value are dropped.
        final int endOffset = (startIndex + bytes - 1);
        for (int i = 0; i < bytes; i++, value >>= 8) {
            buffer[endOffset - i] = (byte)(value & 0xFF);
        }
    }

    public void writeBigEndian(final long value, final int bytes) throws IOException, LocalizedException {
        copyBigEndianBytes(value, bytes, _buffer, 0);
        // This writes straight to the wrapped stream, so FilterOutputStream's per-byte write is
        // bypassed.
        this.out.write(_buffer, 0, bytes);
    }
}
