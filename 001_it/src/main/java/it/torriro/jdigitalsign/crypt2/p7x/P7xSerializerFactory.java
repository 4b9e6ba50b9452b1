/*
 * Maps each P7xFormat to the serializer class that handles it and creates a fresh instance on each
 * request.
 */
package it.torriro.jdigitalsign.crypt2.p7x;

import it.torriro.jdigitalsign.utils.UnexpectedException;

import java.util.HashMap;
import java.util.Map;

public abstract class P7xSerializerFactory
{
    /**
     * All seven formats are registered. DS, DIKE and SISS share MimeP7xSerializer, and the three
     * detached formats share DetachedP7xSerializer.
     */
    private static final Map<P7xFormat, Class<? extends P7xSerializer>> serializers = 
        new HashMap<P7xFormat, Class<? extends P7xSerializer>>();
    
    static {
        serializers.put(P7xFormat.DS, MimeP7xSerializer.class);
        serializers.put(P7xFormat.DIKE, MimeP7xSerializer.class);
        serializers.put(P7xFormat.SISS, MimeP7xSerializer.class);
        serializers.put(P7xFormat.TSD, TsdP7xSerializer.class);
        serializers.put(P7xFormat.DS_DETACHED, DetachedP7xSerializer.class);
        serializers.put(P7xFormat.DS_DETACHED_B64, DetachedP7xSerializer.class);
        serializers.put(P7xFormat.DIKE_DETACHED, DetachedP7xSerializer.class);
    }

    public static P7xSerializer createSerializer(P7xFormat format)
    {
        try {
            Class<? extends P7xSerializer> serializerClass = serializers.get(format);
            // A null format finds no class. That failure, like any instantiation failure, is
            // rethrown through UnexpectedException.
            return serializerClass.newInstance();
        }
        catch (Exception e) {
            throw UnexpectedException.makeUnexpectedException(e);
        }
    }

}
