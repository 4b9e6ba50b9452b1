/*
 * Maps each protocol type to a handler class and creates a new handler instance on each request.
 * The static block registers three built-in handlers, and addHandler can add more or replace one,
 * because a later put for the same type overwrites the earlier entry. getHandler returns an
 * instance that has not been initialized, so callers must call init before requesting a timestamp.
 */
package it.torriro.jdigitalsign.net.timestamp;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory for timestamp protocol instances.
 */
public abstract class TimestampProtocolFactory {

    private static final Logger logger = LoggerFactory.getLogger(TimestampProtocolFactory.class);

    private static class ProtocolRegistry {
        public final TimestampProtocolType protocol;
        public final Class<? extends TimestampProtocol> handler;
        private ProtocolRegistry(TimestampProtocolType protocol, Class<? extends TimestampProtocol> handler) {
            super();
            this.protocol = protocol;
            this.handler = handler;
        }
    }

    private static final Map<TimestampProtocolType, ProtocolRegistry> handlers = new HashMap<TimestampProtocolType, ProtocolRegistry>();
    static {
        // register known protocols
        addHandler(TimestampProtocolType.rfc3161, TimestampProtocolRfc3161.class);
        addHandler(TimestampProtocolType.telecom, TimestampProtocolTelecom.class);
        addHandler(TimestampProtocolType.rfc3161tcp, TimestampProtocolRfc3161Tcp.class);
    }

    /**
     * Adds a new timestamp protocol.
     * @param type
     * @param handler
     */
    public static void addHandler(TimestampProtocolType type, Class<? extends TimestampProtocol> handler) {
        handlers.put(type, new ProtocolRegistry(type, handler));
    }

    /**
     * @return  The supported protocols.
     */
    public static Set<TimestampProtocolType> getSupportedProtocols() {
        // Returns the map's live key view, so later addHandler calls show up in it.
        return handlers.keySet();
    }

    /**
     * @param type  The selected Protocol.
     * @return  The protocol handler or null, in case of error.
     */
    public static TimestampProtocol getHandler(TimestampProtocolType type) {
        // Unregistered types, including null, give null rather than an exception.
        if (!handlers.containsKey(type)) {
            return null;
        }
    
        Class<? extends TimestampProtocol> handler = handlers.get(type).handler;
        try {
            // Needs an accessible no-argument constructor, and any failure is logged and turned
            // into a null result.
            return handler.newInstance();
        } catch (Exception e) {
            logger.warn("failed to create timestamp protocol handler for: " + type.name(), e);
        }
        return null;    
    }
}
