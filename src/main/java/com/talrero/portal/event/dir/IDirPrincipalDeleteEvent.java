package com.talrero.portal.event.dir;

import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

/**
 * <p>An event that originates when a user or group is deleted. <br>
 * The events can be tracked using the listeners that can be added or
 * removed using the static methods from after the class
 * declaration.<p>
 *
 */
public interface IDirPrincipalDeleteEvent extends IDirPrincipalLifecycleEvent
{

    /**
     * Asynchronous registry for principal deletion, keyed on IDirPrincipalDeleteEvent.
     */
    static class Listeners extends IEvent.Listeners
    {
        private static class Listener extends IEvent.Listeners.Listener
        {
            Listener(IListener listener)
            {
                super(listener, IDirPrincipalDeleteEvent.class);
            }

            Listener()
            {
                super(IDirPrincipalDeleteEvent.class);
            }

            @Override
            protected void onEvent(Object ev, Object listener)
            {
                ((IListener) listener).onEvent((IDirPrincipalDeleteEvent) ev);
            }
        }

        public static void add(IListener listener)
        {
            add(new Listener(listener));
        }

        /**
         * Registers a listener class rather than an instance; the wrapper is built with no
         * listener of its own.
         */
        public static void instantiateOnEvent(final Class cls_listener)
        {
            add(new BaseListeners.ClassEvListener(cls_listener, new Listener()));
        }

        public static void remove(IListener listener)
        {
            remove(listener, IDirPrincipalDeleteEvent.class);
        }

        /**
         * Removes a registration made by instantiateOnEvent, matched by class and event type.
         */
        public static void remove(final Class cls_listener)
        {
            remove(cls_listener, IDirPrincipalDeleteEvent.class);
        }
    }

    /**
     * Synchronous registry, whose listeners receive onSynchronousEvent rather than onEvent.
     */
    public static class SynchronousListeners extends IEvent.SynchronousListeners
    {
        private static class SynchronousListener extends IEvent.SynchronousListeners.SynchronousListener
        {
            SynchronousListener(ISynchronousListener listener)
            {
                super(listener, IDirPrincipalDeleteEvent.class);
            }

            @Override
            protected void onEvent(Object ev, Object listener)
            {
                ((ISynchronousListener) listener).onSynchronousEvent((IDirPrincipalDeleteEvent) ev);
            }
        }

        public static void add(ISynchronousListener listener)
        {
            add(new SynchronousListener(listener));
        }

        public static void remove(ISynchronousListener listener)
        {
            remove(listener, IDirPrincipalDeleteEvent.class);
        }
    }

    /**
     * Queue registration reuses the asynchronous Listener wrapper, so queued listeners implement
     * IListener.
     */
    public static class QueueListeners extends IEvent.QueueListeners
    {
        public static void add(IListener listener, String queue_name)
        {
            add(new Listeners.Listener(listener), queue_name);
        }

        public static void remove(IListener listener, String queue_name)
        {
            remove(listener, IDirPrincipalDeleteEvent.class, queue_name);
        }
    }

    /**
     * For groups, gets the members directly under the group.
     *
     * @return Members of group, if group.
     */
    public IDirPrincipalList getMembers();
    /**
     * For users, gets the container objects directly under the user.
     *
     * @return User's membership, if user.
     */
    public IDirPrincipalList getMembership();

    /**
     * Get ThingID of the deleted DirectoryServiceThing
     */
    public default IThingID getGetDirectoryServiceThingID() {
        // The default gives null, so listeners must handle a missing ID unless the implementation
        // overrides this.
        return null;
    }


    /**
     * IThingID of the Deleted DirectoryPrincipal
     */
    public IThingID getDeletedDirectoryPrincipalID();

    /**
     * IThingID of the Deleted DirectoryAccessor
     */
    public IThingID getDeletedThingID();

    /**
     * IURI Principal identification
     */
    public default IURI getDirectoryURI() {
        // The default gives null; callers must not assume a URI is present.
        return null;
    }

    /**
     * Get Principal DN
     */
    public default String getPrincipalDN() {
        // The default gives null; the DN is available only where an implementation supplies it.
        return null;
    }

    /**
     * Get Principal Email
     */
    public default String getEmail() {
        // The default gives null; a deleted principal may have no email available.
        return null;
    }

    public static interface IListener
    {
        public abstract void onEvent(IDirPrincipalDeleteEvent ev);
    }

    public static interface ISynchronousListener
    {
        public abstract void onSynchronousEvent(IDirPrincipalDeleteEvent ev);
    }
}
