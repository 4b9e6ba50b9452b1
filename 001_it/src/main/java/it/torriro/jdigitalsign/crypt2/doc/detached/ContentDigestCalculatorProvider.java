/*
 * Serves Bouncy Castle DigestCalculator objects whose digests come from a ContentDigestsHolder
 * instead of from bytes written to them. get checks that the holder can supply the requested
 * algorithm. It then returns a calculator whose stream discards everything and whose getDigest
 * looks the value up in the holder again. The flag chosen at construction decides how the
 * parameters of the algorithm identifier are reported.
 */
package it.torriro.jdigitalsign.crypt2.doc.detached;

import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.NullOutputStream;
import it.torriro.jdigitalsign.utils.UnexpectedException;

import java.io.OutputStream;

import org.bouncycastle.asn1.ASN1Null;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.OperatorCreationException;

public class ContentDigestCalculatorProvider implements DigestCalculatorProvider {
    private class ContentDigestCalculator implements DigestCalculator {
        private final AlgorithmIdentifier digestAlgorithmIdentifier;

        public ContentDigestCalculator(AlgorithmIdentifier digestAlgorithmIdentifier) {
            // With the flag set, an identifier that has no parameters gets an explicit DER NULL;
            // with it clear, an explicit NULL is stripped so the parameters are absent. Any other
            // parameters are kept either way.
            if (hashAlgorNullParams) {
                if (digestAlgorithmIdentifier.getParameters() == null) {
                    digestAlgorithmIdentifier = new AlgorithmIdentifier(digestAlgorithmIdentifier.getAlgorithm(), DERNull.INSTANCE);
                }
            } else {
                if (digestAlgorithmIdentifier.getParameters() != null && digestAlgorithmIdentifier.getParameters() instanceof ASN1Null) {
                    digestAlgorithmIdentifier = new AlgorithmIdentifier(digestAlgorithmIdentifier.getAlgorithm());
                }
            }
            this.digestAlgorithmIdentifier = digestAlgorithmIdentifier;
        }

        @Override
        public AlgorithmIdentifier getAlgorithmIdentifier() {
            return digestAlgorithmIdentifier;
        }

        @Override
        public OutputStream getOutputStream() {
            // Bytes written here are dropped because the digest is already held, so content
            // streamed into it does not change what getDigest returns.
            return new NullOutputStream();
        }

        @Override
        public byte[] getDigest() {
            byte[] ret;
            try {
                final DigestInfo digest = ContentDigestCalculatorProvider.this.digest.getDigest(digestAlgorithmIdentifier.getAlgorithm());
                ret = digest.getDigest();
            } catch (final LocalizedException e) {
                throw UnexpectedException.makeUnexpectedException(e);
            }
            return ret;
        }
    }

    private final ContentDigestsHolder digest;
    private final boolean hashAlgorNullParams;

    public ContentDigestCalculatorProvider(final ContentDigestsHolder digest) {
        this(digest, false);
    }

    public ContentDigestCalculatorProvider(final ContentDigestsHolder digest, final boolean hashAlgorNullParams) {
        this.digest = digest;
        this.hashAlgorNullParams = hashAlgorNullParams;
    }

    @Override
    public DigestCalculator get(AlgorithmIdentifier digestAlgorithmIdentifier) throws OperatorCreationException {
        // Looked up only to fail early: an unknown algorithm, or one for which the holder has
        // neither a digest nor content, surfaces here as OperatorCreationException rather than
        // later inside getDigest.
        try {
            digest.getDigest(digestAlgorithmIdentifier.getAlgorithm());
        } catch (final LocalizedException e) {
            throw new OperatorCreationException(e.getMessage(), e);
        }
        return new ContentDigestCalculator(digestAlgorithmIdentifier);
    }
}
