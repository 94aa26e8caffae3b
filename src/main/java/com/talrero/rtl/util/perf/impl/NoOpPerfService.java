/*
 * Performance service that does nothing: lifecycle calls return at once, lookups and factories
 * return null, counts are zero, and both actionEnd overloads ignore their arguments. Callers must
 * handle null from getData, getAnalysis, getSerializer, findSchemaByID and actionInit.
 */
package com.talrero.rtl.util.perf.impl;

import com.talrero.rtl.RtlException;
import com.talrero.rtl.util.perf.IPerfActionCallback;
import com.talrero.rtl.util.perf.IPerfAnalysis;
import com.talrero.rtl.util.perf.IPerfData;
import com.talrero.rtl.util.perf.IPerfSchema;
import com.talrero.rtl.util.perf.IPerfSerializer;
import com.talrero.rtl.util.perf.IPerfService;

import java.io.Serializable;

/**
 * The NoOpPerfService is used when performance stats will not be collected.
 */
public class NoOpPerfService implements IPerfService {
    public NoOpPerfService () {}

    public void start() throws RtlException {}
    public void stop() {}
    public void reset() throws RtlException {}

    public IPerfData getData () { return null; }
    public IPerfAnalysis getAnalysis (IPerfData data, int style) { return null; }
    public IPerfSerializer getSerializer () { return null; }

    /**
     * The null token returned here is accepted back by actionStart and actionEnd, which never look
     * at it.
     */
    public Object actionInit (String category, String actionName) { return null; }
    public Object actionInit (String category, String actionName, String customLayout, IPerfActionCallback callback) { return null; }
    public void actionStart (Object object) {}
    /**
     * By Java's most-specific rule, a Serializable data argument selects the overload that returns
     * 0L, and other data goes to this void one.
     */
    public void actionEnd (Object object, Object actionData) {}
    public Long actionEnd (Object object, Serializable actionData) { return 0L; }

    public long getEntryCount () { return 0; }
    public IPerfSchema findSchemaByID (int schemaID) { return null; }

}
