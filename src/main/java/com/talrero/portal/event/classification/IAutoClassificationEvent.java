/*
 * Declares the auto-classification event and its registration helpers. These offer only the plain
 * Listeners route, with no synchronous or queue variants and no accessors beyond those inherited
 * from IPortalEvent. Adding wraps the callback in an adapter tagged with this event's class, and
 * removal passes the original callback or listener class together with that same class.
 */
package com.talrero.portal.event.classification;

import com.talrero.portal.event.IPortalEvent;
import com.talrero.rtl.event.BaseListeners;
import com.talrero.rtl.event.IEvent;

/**
 * An event that originates when auto-classification happens on a document/object
 *
 */
public interface IAutoClassificationEvent extends IPortalEvent  {
	static class Listeners extends IEvent.Listeners
    {
        private static class Listener extends IEvent.Listeners.Listener
        {
            Listener(IListener listener)
            {
                super(listener, IAutoClassificationEvent.class);
            }

            Listener()
            {
                super(IAutoClassificationEvent.class);
            }

            /**
             * The casts assume an IListener and an IAutoClassificationEvent; any other type throws
             * ClassCastException.
             */
            @Override
            protected void onEvent(Object ev, Object listener)
            {
                ((IListener) listener).onEvent((IAutoClassificationEvent) ev);
            }
        }

        public static void add(IListener listener)
        {
            add(new Listener(listener));
        }
        /**
         * The no-argument adapter supplies the event class while the given listener class stands
         * in for an instance.
         */
        public static void instantiateOnEvent(final Class cls_listener)
        {
        	add(new BaseListeners.ClassEvListener(cls_listener, new Listener()));
        }

        public static void remove(IListener listener)
        {
            remove(listener, IAutoClassificationEvent.class);
        }
		public static void remove(final Class cls_listener)
		{
			remove(cls_listener, IAutoClassificationEvent.class);
		}
    }

    public static interface IListener
    {
        public abstract void onEvent(IAutoClassificationEvent ev);
    }

}
