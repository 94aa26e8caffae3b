/*
 * Checks that the portlet notification deliverer keeps going through a delivery event's
 * subscriptions after loading one of them throws. Every collaborator is a dynamic proxy. The
 * subscription service throws MetaException for the first subscription ID and returns the same
 * subscription for any other. That subscription's subscriber ID resolves to a portlet that is both
 * a thing and an event listener, and the portlet copies each event it gets into a list. The test
 * expects that list to hold the source event exactly once.
 */
package com.talrero.portal.service.notification.delivery.impl;

import static org.junit.Assert.assertEquals;

import com.talrero.portal.event.IPortalEvent;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.subscription.ISubscriber;
import com.talrero.portal.service.meta2.subscription.ISubscription;
import com.talrero.portal.service.meta2.subscription.ISubscriptionService;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.notification.delivery.ISubscriptionDeliveryEvent;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class PortletNotificationDelivererTest
{
    /** Interface stub: methods named in answers return that value (or throw it), others return a default. */
    private static Object stub(Map<String, Object> answers, Class<?>... types)
    {
        // Answers are looked up by method name only, so overloads share one answer. A Throwable
        // answer is thrown rather than returned. Without an answer, equals and hashCode work by
        // identity, which keeps two stubs of the same interface distinct when compared or hashed.
        return Proxy.newProxyInstance(PortletNotificationDelivererTest.class.getClassLoader(), types,
            (proxy, method, args) -> {
                Object answer = answers.get(method.getName());
                if (answer instanceof Throwable) throw (Throwable) answer;
                if (answer != null) return answer;
                if (method.getName().equals("equals")) return proxy == args[0];
                if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
                Class<?> r = method.getReturnType();
                // A null return for an int, boolean or long method would fail when the proxy
                // unboxes it, so these get zero or false. Other primitive return types still get
                // null.
                return r == int.class ? 0 : r == boolean.class ? false : r == long.class ? 0L : null;
            });
    }

    private static Map<String, Object> answers(Object... pairs)
    {
        Map<String, Object> map = new HashMap<String, Object>();
        // Arguments are read as name, value, name, value. An odd count throws
        // ArrayIndexOutOfBoundsException, and a repeated name keeps its last value.
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    @Test
    public void subscriptionsAfterOneThatFailsToLoadAreStillNotified()
    {
        List<IPortalEvent> received = new ArrayList<IPortalEvent>();
        IPortalEvent.IListener listener = received::add;
        // The portlet implements both IThing and IPortalEvent.IListener, so it can be reached as a
        // thing and used as a listener. Its onEvent forwards into received. hashCode and toString
        // return fixed values, and every other method returns null.
        IThing portlet = (IThing) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] { IThing.class, IPortalEvent.IListener.class },
            (proxy, method, args) -> {
                if (method.getName().equals("onEvent")) { listener.onEvent((IPortalEvent) args[0]); return null; }
                return method.getName().equals("hashCode") ? 1 : method.getName().equals("toString") ? "portlet" : null;
            });
        // The subscriber's ID returns the portlet from getThing. This is how a subscription leads
        // to the listener that should receive the event.
        IThingID portletID = (IThingID) stub(answers("getTypeID", 5, "getThing", portlet), IThingID.class);
        ISubscriber subscriber = (ISubscriber) stub(answers("getID", portletID), ISubscriber.class);
        ISubscription sub = (ISubscription) stub(answers("getDeliveryModes", 4, "getSubscriber", subscriber), ISubscription.class);

        // The array is created empty and filled after the service proxy exists. The service must
        // compare against the IDs, while each ID needs the meta context, and the meta context
        // needs the service.
        IThingID[] subIDs = new IThingID[2];
        ISubscriptionService service = (ISubscriptionService) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] { ISubscriptionService.class },
            (proxy, method, args) -> {
                // The comparison is by identity. Only the first ID fails, and every other argument
                // gets the working subscription.
                if (args[0] == subIDs[0]) throw new MetaException("broken subscription");
                return sub;
            });
        IMetaContext mc = (IMetaContext) stub(answers("getSubscriptionService", service), IMetaContext.class);
        subIDs[0] = (IThingID) stub(answers("getMetaContext", mc), IThingID.class);
        subIDs[1] = (IThingID) stub(answers("getMetaContext", mc), IThingID.class);

        IPortalEvent source = (IPortalEvent) stub(answers("toString", "source event"), IPortalEvent.class);
        ISubscriptionDeliveryEvent event = (ISubscriptionDeliveryEvent) stub(
            answers("getSourceEvent", source, "getSubscriptions", Arrays.asList(subIDs)), ISubscriptionDeliveryEvent.class);

        PortletNotificationDeliverer.getInstance().onEvent(event);

        // A single entry means the second subscription was delivered. If the failure on the first
        // had ended the loop, the list would be empty.
        assertEquals(Arrays.asList(source), received);
    }
}
