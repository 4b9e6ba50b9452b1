/*
 * Detects a document's format by trying a fixed list of parsers in order: p7x, CMS, PDF, XML, then
 * any data. It returns the first DocumentInfo that is not null. Both parse entry points wrap their
 * arguments in an AllParsersProcessor callback and share processAllParsers. That method filters
 * types through the optional exclude and include sets, builds each parser by reflection with the
 * service factory and copies this parser's options onto it. The file path first reads a header of
 * up to 8192 bytes when none is given, so every delegate receives the same header array.
 */
package it.torriro.jdigitalsign.crypt2.doc;

import it.torriro.jdigitalsign.crypt2.doc.detached.DocumentInfo;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Automatically determines document type.
 */
public class AutomaticDocumentParser extends DocumentParserBase {

    /**
     * Lets one loop drive either parse form; returning null moves the loop on to the next type.
     */
    private interface AllParsersProcessor {
        DocumentInfo process(DocumentParser parser) throws LocalizedException, IOException;
    }

    /**
     * Pairs the type key, matched against the include and exclude sets, with the parser class to
     * instantiate.
     */
    private static class DocTypeParser {
        public final String type;
        public final Class<? extends DocumentParser> parser;

        public DocTypeParser(String type,
                Class<? extends DocumentParser> parser) {
            this.type = type;
            this.parser = parser;
        }

    }

    /**
     * Null means nothing is excluded; when set, listed types are skipped even if they are also
     * included.
     */
    private Set<String> excludes;

    /**
     * Null means every type not excluded is tried; when set, only listed types are tried.
     */
    private Set<String> includes;

    /**
     * The first non-null result stops the search, so earlier entries take precedence; type.any
     * sits last.
     */
    private static final DocTypeParser[] PARSERS = new DocTypeParser[] {
        new DocTypeParser("type.p7x", P7xDocumentParser.class),
        new DocTypeParser("type.cms", CAdESDocumentParser.class),
        new DocTypeParser("type.pdf", PAdESDocumentParser.class),
        new DocTypeParser("type.xml", XAdESDocumentParser.class),
        new DocTypeParser("type.any", DataDocumentParser.class),
    };

    /**
     * No filters: both sets stay null, so all five types are tried.
     */
    public AutomaticDocumentParser(ServiceFactory sf) {
        super(sf);
    }

    /**
     * Creates new instance of an document parser.
     * 
     * @param sf
     *            service factory.
     * @param excludes
     *            document types to exclude from automatic processing.
     * @param includes
     *            document types to include in automatic processing.
     */
    public AutomaticDocumentParser(ServiceFactory sf, String[] excludes,
            String[] includes) {
        super(sf);

        // A null array leaves the set null, which means no filter; an empty array yields an empty
        // set, which excludes nothing.
        if (excludes != null) {
            this.excludes = new HashSet<String>(excludes.length);
            Collections.addAll(this.excludes, excludes);
        }

        // An empty includes array yields an empty set, so no type passes and processAllParsers
        // returns null.
        if (includes != null) {
            this.includes = new HashSet<String>(includes.length);
            Collections.addAll(this.includes, includes);
        }
    }

    @Override
    public DocumentInfo parseFromFile(final File file, byte[] header) throws LocalizedException, IOException {

        if (header == null) {
            // The header size is the smaller of the file length and 8192; for example, a 3000-byte
            // file gets a 3000-byte array.
            header = new byte[(int) Math.min(file.length(), 8192)];
            InputStream is = new FileInputStream(file);
            try {
                is.read(header);
            } finally {
                is.close();
            }
        }

        // A final copy is needed because header is reassigned above, and the anonymous class can
        // capture only final or effectively final locals.
        final byte[] inheader = header;

        final long length = file.length();

        // Files longer than Integer.MAX_VALUE bytes are rejected before any parser runs, though
        // the header has already been read.
        if (length > Integer.MAX_VALUE)
            throw new LocalizedException("error.largeFile", file.getPath());

        return processAllParsers(new AllParsersProcessor() {

            @Override
            public DocumentInfo process(DocumentParser parser) throws LocalizedException, IOException {
                return parser.parseFromFile(file, inheader);
            }

        });
    }

    @Override
    public DocumentInfo parseFromBuffer(final byte[] buffer, final int offset, final int length) throws LocalizedException, IOException {

        return processAllParsers(new AllParsersProcessor() {

            @Override
            public DocumentInfo process(DocumentParser parser) throws LocalizedException, IOException {
                return parser.parseFromBuffer(buffer, offset, length);
            }

        });
    }

    /**
     * Returns null when no parser yields a result, including when the filters leave no type or
     * every constructor fails.
     */
    private DocumentInfo processAllParsers(AllParsersProcessor processor) throws LocalizedException, IOException {

        for (DocTypeParser typeParser: PARSERS) {

            if (this.excludes != null && this.excludes.contains(typeParser.type))
                continue;

            if (this.includes != null && !this.includes.contains(typeParser.type))
                continue;

            // A class with no public (ServiceFactory) constructor, or whose constructor throws,
            // leaves parser null.
            DocumentParser parser = null;
            try {
                Constructor<? extends DocumentParser> c = typeParser.parser.getConstructor(ServiceFactory.class);
                parser = c.newInstance(this.sf);
            } catch (Exception e) {
                // parsers that cannot be instantiated are skipped
            }

            if (parser != null) {
                parser.setOptions(this.options);
                // An exception from a delegate is not caught here, so it ends the whole search
                // instead of moving on to the next type.
                DocumentInfo info = processor.process(parser);
                if (info != null) {
                    return info; 
                }
            }

        } // for all doc type parsers

        return null;
    }

}
