/*
 * Defines a system event with no accessors that prompts listeners to refresh licenses, with static
 * helpers to add and remove plain listeners by instance or by class. Each instance is wrapped in a
 * private adapter bound to ILicenseRefreshEvent.class, whose onEvent casts back to the typed event
 * and listener. There are no synchronous or queue helpers.
 */
package com.talrero.portal.event.system;

/*
 Tells listeners to refresh their licenses
 */
public interface ILicenseRefreshEvent extends com.talrero.portal.event.ISystemEvent {
    public interface IListener {
        public void onEvent(ILicenseRefreshEvent ev);
    }

    public static class Listeners extends com.talrero.rtl.event.IEvent.Listeners {
        private static class Listener extends com.talrero.rtl.event.IEvent.Listeners.Listener {
            Listener(ILicenseRefreshEvent.IListener listener) {
                super(listener, ILicenseRefreshEvent.class);
            }

            Listener() {
                super(ILicenseRefreshEvent.class);
            }

            protected void onEvent(Object ev, Object listener) {
                ((IListener) listener).onEvent((ILicenseRefreshEvent) ev);
            }

        }

        public static void add(IListener listener) {
            add(new Listener(listener));
        }

        /**
         * The adapter passed here carries only the event type; the listener class is given in
         * place of an instance.
         */
        public static void instantiateOnEvent(Class<?> cls_listener) {
            add(new com.talrero.rtl.event.BaseListeners.ClassEvListener((Class) cls_listener, new Listener()));
        }

        public static void remove(IListener listener) {
            remove(listener, ILicenseRefreshEvent.class);
        }

        /*
         Removes all event listeners of the given class.
         */
        public static void remove(Class<?> cls_listener) {
            remove(cls_listener, ILicenseRefreshEvent.class);
        }

    }

}
