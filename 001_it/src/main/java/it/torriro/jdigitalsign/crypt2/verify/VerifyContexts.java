/*
 * Registry of context objects keyed by simple class name, shared between verification steps.
 * Objects stored by setContext(Object) are keyed by their runtime class, so getContext with a
 * supertype or interface does not find them, and two classes with the same simple name in
 * different packages replace each other.
 */
package it.torriro.jdigitalsign.crypt2.verify;

import it.torriro.jdigitalsign.utils.UnexpectedException;

import java.util.HashMap;
import java.util.Map;

public class VerifyContexts
{
    private final Map<String, Object> contexts;

	public VerifyContexts() {
	    this.contexts = new HashMap<String, Object>(3);
    }

    /**
     * Instantiate from avaiable contexts
     * @param contexts
     */
	public VerifyContexts(Object... contexts) {
	    this.contexts = new HashMap<String, Object>(3);
	    // Null entries are skipped, since keying reads the object's class.
	    if((contexts != null) && (contexts.length != 0)) {
	        for(Object context : contexts) {
	            if(context != null)
	                setContext(context);
	        }
	    }
    }

	/**
	 * Clone a context
	 * @param create - create context when missing
	 * @param copyof
	 * @return
	 */
	public VerifyContexts copyOf(boolean create, Class<?>... copyof) {
        VerifyContexts ret = new VerifyContexts();
        // With no classes every entry is copied, so both registries share the same context
        // objects.
        if((copyof == null) || (copyof.length == 0)) {
            ret.contexts.putAll(this.contexts);
        } else {
            for(Class<?> clazz : copyof) {
                // With create set, missing contexts are built and stored in this registry as well
                // as in the copy.
                Object context = create ? getCreatedContext(clazz) : getContext(clazz);
                if(context != null)
                    ret.setContext(context);
            }
        }
        return ret;
	}

	/**
	 * @param name
	 * @return
	 */
	@SuppressWarnings("unchecked")
    public <T> T getContext(String name) {
		// The cast is unchecked, so a wrong T fails only where the caller uses the result.
		return (T)contexts.get(name);
	}

	public void setContext(String name, Object context) {
	    contexts.put(name, context);
	}

    @SuppressWarnings("unchecked")
    public <T> T getContext(Class<T> clazz) {
        return (T)contexts.get(clazz.getSimpleName());
    }

    public void setContext(Object context) {
        setContext(context.getClass().getSimpleName(), context);
    }
    /**
     * Returns the stored instance, or builds one with the no-arg constructor and stores it;
     * construction failures surface as unchecked exceptions from UnexpectedException.
     */
    public <T> T getCreatedContext(Class<T> clazz) {
        T ret = getContext(clazz);
        if(ret == null) {
            ret = getFreshContext(clazz);
        	try {
        		ret = clazz.newInstance();
        	} catch (InstantiationException e) {
                throw UnexpectedException.makeUnexpectedException(e);
            } catch (IllegalAccessException e) {
        		throw UnexpectedException.makeUnexpectedException(e);
        	}
        	contexts.put(clazz.getSimpleName(), ret);
        }
        return ret;
    }

    /**
     * Always builds a new instance and replaces any stored one under the same name.
     */
    public <T> T getFreshContext(Class<T> clazz) {
        T ret;
        try {
            ret = clazz.newInstance();
        } catch (InstantiationException e) {
            throw UnexpectedException.makeUnexpectedException(e);
        } catch (IllegalAccessException e) {
            throw UnexpectedException.makeUnexpectedException(e);
        }
        contexts.put(clazz.getSimpleName(), ret);
        return ret;
    }
}
