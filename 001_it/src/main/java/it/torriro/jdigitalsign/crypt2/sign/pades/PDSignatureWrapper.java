/*
 * Holds a PDF signature dictionary whose entries can be reserved as fixed-size placeholders. After
 * the document is written, the signed byte ranges are computed around those placeholders and the
 * real values are patched into the output buffer in place. An entry must be registered with
 * addLocationCollector before writing. collectByteRanges, replaceByteRange and replaceSignature
 * then work on the written bytes, using each proxy's position and length looked up by entry name.
 */
package it.torriro.jdigitalsign.crypt2.sign.pades;

import de.intarsys.pdf.cos.COSArray;
import de.intarsys.pdf.cos.COSInteger;
import de.intarsys.pdf.cos.COSName;
import de.intarsys.pdf.cos.COSObject;
import de.intarsys.pdf.cos.COSObjectProxy;
import de.intarsys.pdf.cos.COSString;
import de.intarsys.pdf.pd.PDSignature;
import de.intarsys.pdf.writer.COSWriter;
import de.intarsys.tools.randomaccess.IRandomAccess;
import de.intarsys.tools.randomaccess.RandomAccessByteArray;

import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class PDSignatureWrapper {
	
	private final PDSignature signature;
	/**
	 * Proxies by entry name, used to find where each reserved value lies in the output.
	 */
	private final Map<COSName, COSObjectProxy> locations = new HashMap<>();
	
	private static class LocationCollector extends COSObjectProxy {
		
		private final COSObject wrapped;


		/**
		 * The reserved length is the size of the placeholder as the writer serializes it, so any
		 * later value must serialize to no more bytes than that.
		 */
		public LocationCollector(COSObject wrapped) {
			this.wrapped = wrapped;
			RandomAccessByteArray ba = new RandomAccessByteArray(new byte[0]);
		    COSWriter writer = new COSWriter(ba, null);
		    try {
				writer.writeObject(wrapped);
				reserveData((int) ba.getLength());
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		protected COSObject createCOSObject(IRandomAccess randomAccessData)
				throws IOException {
			return wrapped;
		}
		
	}

	public PDSignatureWrapper(PDSignature signature) {
		this.signature = signature;
	}

	public void addLocationCollector(COSName name, COSObject value) {
		COSObjectProxy wrapper = new LocationCollector(value);
		locations.put(name, wrapper);
		signature.cosSetField(name, wrapper);
	}

	public PDSignature getSignature() {
		return signature;
	}

	/**
	 * Вычисляет ByteRange, покрывающие весь документ длины totalLength,
	 * кроме зарезервированных областей объектов excludeOffsets.
	 */
	public ByteRange[] collectByteRanges(int totalLength,
				COSName... excludeOffsets) {

		// One range starts at 0, and one per excluded entry starts at that entry's position with
		// its reserved length. After sorting, each range runs up to the next excluded entry, whose
		// range is then moved past its reserved bytes. For 1000 bytes with one entry at 400 of
		// length 100 the result is (0,400), (500,500); with no entries it is (0, totalLength).
		ByteRange[] byteRanges = new ByteRange[1 + excludeOffsets.length];
		byteRanges[0] = new ByteRange(0, -1);

		for (int i = 0; i < excludeOffsets.length; i++) {
			COSObjectProxy exclude = locations.get(excludeOffsets[i]);
			byteRanges[1 + i] = new ByteRange((int) exclude.getPosition(), exclude.getLength());
		}
		
		Arrays.sort(byteRanges, new Comparator<ByteRange>() {

			@Override
			public int compare(ByteRange o1, ByteRange o2) {
				return o1.getOffset() - o2.getOffset();
			}
		});
		
		for (int i = 1; i < byteRanges.length; i++) {
			// The length is taken from the next offset before that offset is moved past its
			// reserved area.
			byteRanges[i - 1].setLength(byteRanges[i].getOffset() - byteRanges[i - 1].getOffset());
			byteRanges[i].setOffset(byteRanges[i].getOffset() + byteRanges[i].getLength());
		}
		int last = byteRanges.length - 1;
		byteRanges[last].setLength(totalLength - byteRanges[last].getOffset());
		
		return byteRanges;
	}

	public void replaceObject(byte[] buf, COSName name, COSObject value) throws IOException {
	    RandomAccessByteArray ba = new RandomAccessByteArray(new byte[0]);
	    COSWriter writer = new COSWriter(ba, null);
	    writer.writeObject(value);
	    
	    COSObjectProxy proxy = locations.get(name);
	    // The new value must fit in the reserved space; a shorter one is padded with spaces so
	    // every offset in the buffer stays the same, e.g. 14 bytes in a 20-byte slot leave 6
	    // spaces.
	    if (ba.getLength() > proxy.getLength()) {
	    	throw new IOException("Length of reserved space is less than real object size");
	    }
	    
	    ba.seek(0);
	    ba.read(buf, (int) proxy.getPosition(), (int) ba.getLength());
	    
	    int diff = (int) (proxy.getLength() - ba.getLength());
	    if (diff > 0) {
	    	Arrays.fill(buf, (int) (proxy.getPosition() + ba.getLength()), (int) (proxy.getPosition() + proxy.getLength()), (byte) ' ');
	    }
	}
	
	public void replaceByteRange(byte[] buf, ByteRange[] signatureByteRange) throws IOException {
		COSArray byteRange = COSArray.create();
		
		// Written as a flat array of offset, length pairs.
		for (ByteRange br : signatureByteRange) {
			byteRange.add(COSInteger.create(br.getOffset()));
			byteRange.add(COSInteger.create(br.getLength()));
		}
		replaceObject(buf, PDSignature.DK_ByteRange, byteRange);
	}

	public void replaceSignature(byte[] buf, byte[] signature, int signatureLen) throws IOException {
		if (signature.length > signatureLen) {
	    	throw new IOException("Length of reserved space is less than real object size");
	    }
		// Zero padding to the reserved length keeps the hex string the same size as its
		// placeholder.
		byte[] paddedSignature = new byte[signatureLen];
		System.arraycopy(signature, 0, paddedSignature, 0, signature.length);
	    replaceObject(buf, PDSignature.DK_Contents, COSString.createHex(paddedSignature));
	}
}
