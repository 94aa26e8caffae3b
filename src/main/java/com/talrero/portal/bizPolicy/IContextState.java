package com.talrero.portal.bizPolicy;

import java.io.Serializable;
import java.util.Map;

/**
 * Snapshot of context state, kept as a serializable map.
 */
public interface IContextState extends Serializable, Map<Object, Object> {
    /**
     * Determines if this state is out of date for the given context.
     *
     * @param context
     */
    public boolean isOutOfDate(IContext context);
}
