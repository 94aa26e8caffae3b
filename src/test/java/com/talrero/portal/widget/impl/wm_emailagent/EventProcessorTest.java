/*
 * Checks that EventProcessor.processEvent looks up every subscription of a delivery event, even
 * after an earlier lookup throws MetaException. Stubs are proxies driven by an Answer callback.
 * The meta manager, directory system and mechanics manager are installed in TestPortalSystem and
 * uninstalled after each test. The subscription service records each ID it is asked for, throws
 * for the first and returns an answerless subscription for any other.
 */
package com.talrero.portal.widget.impl.wm_emailagent;

import static org.junit.Assert.assertEquals;

import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.subscription.ISubscription;
import com.talrero.portal.service.meta2.subscription.ISubscriptionService;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.notification.delivery.ISubscriptionDeliveryEvent;
import com.talrero.portal.system.TestPortalSystem;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class EventProcessorTest
{
    /** Interface stub: the answer decides each call; null stands for "no answer". */
    private interface Answer { Object answer(String method, Object[] args) throws Throwable; }

    /**
     * equals and hashCode are handled before the callback and always work by identity. Everything
     * else goes to the callback.
     */
    private static <T> T stub(Class<T> type, Answer answer)
    {
        return type.cast(Proxy.newProxyInstance(EventProcessorTest.class.getClassLoader(), new Class<?>[] { type },
            (proxy, method, args) -> {
                if (method.getName().equals("equals")) return proxy == args[0];
                if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
                Object result = answer.answer(method.getName(), args);
                // A null from the callback means "no answer". int, boolean and long methods then
                // get zero or false so unboxing does not fail, and other types get null.
                if (result != null) return result;
                Class<?> r = method.getReturnType();
                return r == int.class ? 0 : r == boolean.class ? false : r == long.class ? 0L : null;
            }));
    }

    @After
    public void uninstall()
    {
        TestPortalSystem.uninstall(IMechanicsManager.class);
        TestPortalSystem.uninstall(IDirSystem.class);
        TestPortalSystem.uninstall(IMetaManager.class);
    }

    @Test
    public void subscriptionsAfterOneThatFailsToLoadAreStillProcessed()
    {
        // Neither ID answers anything. They are told apart only by identity, since equals compares
        // references.
        IThingID broken = stub(IThingID.class, (m, a) -> null);
        IThingID fine = stub(IThingID.class, (m, a) -> null);
        List<IThingID> lookedUp = new ArrayList<IThingID>();
        ISubscription noMail = stub(ISubscription.class, (m, a) -> null);
        ISubscriptionService service = stub(ISubscriptionService.class, (m, a) -> {
            // Every service call is recorded with its first argument, before the check that may
            // throw. So the broken ID is listed too.
            lookedUp.add((IThingID) a[0]);
            if (a[0] == broken) throw new MetaException("broken subscription");
            return noMail;
        });
        IMetaContext mc = stub(IMetaContext.class, (m, a) -> m.equals("getSubscriptionService") ? service : null);
        TestPortalSystem.install(IMetaManager.class, stub(IMetaManager.class, (m, a) -> m.equals("getDefaultContext") ? mc : null));
        TestPortalSystem.install(IDirSystem.class, stub(IDirSystem.class, (m, a) -> null));
        TestPortalSystem.install(IMechanicsManager.class, stub(IMechanicsManager.class, (m, a) -> null));

        // getSubscriptions and getAppCriterias both return the same two IDs, in the same order.
        ISubscriptionDeliveryEvent event = stub(ISubscriptionDeliveryEvent.class, (m, a) ->
            m.equals("getSubscriptions") || m.equals("getAppCriterias") ? Arrays.asList(broken, fine) : null);

        new EventProcessor().processEvent(event);

        // Both IDs in order show the loop went on past the failure. If the exception had ended
        // processing, only the broken ID would be recorded.
        assertEquals(Arrays.asList(broken, fine), lookedUp);
    }
}
