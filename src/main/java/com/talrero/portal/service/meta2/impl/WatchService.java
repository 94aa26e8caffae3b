/*
 * Tracks, for each thread, the set of thing IDs recorded since the watch was started, and hands
 * them back as a list. The set lives on the thread object when the current thread is an RtlThread,
 * and in thread-local storage under a fixed key otherwise. initThingWatch must run first on a
 * thread: until then adds and clears do nothing and getThingWatch returns null. As an OSGi
 * component bound to the default meta context, it registers itself with that context on activation
 * and unregisters on deactivation.
 */
package com.talrero.portal.service.meta2.impl;

import com.talrero.portal.service.meta2.IMetaComponent;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IWatchService;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.thing.impl.ThingIDList;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.osgi.OsgiServiceComponentData;
import com.talrero.rtl.util.ThreadUtil;
import com.talrero.rtl.util.thread.RtlThread;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(service = {IWatchService.class, IMetaComponent.class},
        property = {"name:String=Watch Service",
                "metaContext:String=default"},
        immediate = true
)
public class WatchService extends MetaComponent implements IWatchService
{
    private Logger logger = LoggerFactory.getLogger(getClass());
    // This is the thread-local storage key used only for threads that are not RtlThread.
    private static final String KEY = "thingWatch";

    // Only the meta context whose name property is "default" is bound, and activate casts it to
    // MetaContext, so that binding must already be in place.
    @Reference(target = "(name=default)")
    protected void bindMetaContext(IMetaContext metaContext)
    {
        if (logger.isTraceEnabled())
        {
            logger.trace("Bound IMetaContext(name=default)");
        }
        setMetaContext(metaContext);
    }

    protected void unbindMetaContext(IMetaContext metaContext)
    {
        if (logger.isTraceEnabled())
        {
            logger.trace("Unbound IMetaContext(name=default)");
        }
        setMetaContext(null);
    }

    @Override
    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException
    {
        if (logger.isInfoEnabled())
        {
            logger.info("Activating service");
        }
        ((MetaContext) getMetaContext()).setWatchService(this);
        // The OSGi configuration is wrapped as component data so the shared init path runs in the
        // "services" phase.
        OsgiServiceComponentData data = new OsgiServiceComponentData(config, null, this);
        init(data, "services");
    }

    @Override
    @Deactivate
    protected void deactivate()
    {
        if (logger.isInfoEnabled())
        {
            logger.info("Deactivating service");
        }
        ((MetaContext) getMetaContext()).setWatchService(null);
        shutdown();
    }

    public void initThingWatch()
            throws MetaException
    {
        Thread thread = Thread.currentThread();

        // Every method uses this same RtlThread-or-TLS choice, so a watch started on one kind of
        // thread is only found on that thread.
        if (thread instanceof RtlThread)
        {
            ((RtlThread) thread).setThingWatch(new HashSet<IThingID>(32));
        }
        else
        {
            ThreadUtil.putTLS(KEY, new HashSet<IThingID>(32));
        }
    }

    public void addThingWatch(IThingID thingID)
    {
        Set<IThingID> set = null;
        Thread thread = Thread.currentThread();

        if (thread instanceof RtlThread)
        {
            set = ((RtlThread) thread).getThingWatch();
        }
        else
        {
            set = (Set<IThingID>) ThreadUtil.getTLS(KEY);
        }

        // The set is a HashSet, so adding the same ID twice keeps one entry.
        if (set != null)
        {
            set.add(thingID);
        }
    }

    public void clearWatch()
    {
        Set<IThingID> set = null;
        Thread thread = Thread.currentThread();

        if (thread instanceof RtlThread)
        {
            set = ((RtlThread) thread).getThingWatch();
        }
        else
        {
            set = (Set<IThingID>) ThreadUtil.getTLS(KEY);
        }

        // Clearing keeps the set, so the watch stays active for later adds.
        if (set != null)
        {
            set.clear();
        }
    }

    public IThingIDList getThingWatch()
    {
        Set<IThingID> set = null;
        Thread thread = Thread.currentThread();

        if (thread instanceof RtlThread)
        {
            set = ((RtlThread) thread).getThingWatch();
        }
        else
        {
            set = (Set<IThingID>) ThreadUtil.getTLS(KEY);
        }

        if (set == null)
        {
            return null;
        }

        // The IDs are copied and the set is then emptied, so each ID is reported once. For
        // example, adding A, A and B yields a list of two, and the next call returns an empty
        // list. List order follows HashSet iteration, not insertion order.
        int size = set.size();
        IThingIDList list = new ThingIDList(size);
        for (Iterator<IThingID> it = set.iterator(); it.hasNext();)
        {
            list.add(it.next());
        }
        set.clear();
        return list;
    }
}
