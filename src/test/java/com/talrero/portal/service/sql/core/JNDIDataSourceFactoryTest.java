/*
 * Checks that datasource bind and unbind calls made on another thread while the factory activates
 * are not lost. The helper takes the monitor of the factory's static deferredDatasources set and
 * starts the call. It waits until that thread is blocked on a monitor, then activates the factory
 * while still holding the set. The call can only go on after activation releases the monitor, and
 * join makes sure it has finished before the test looks up the JNDI entry.
 */
package com.talrero.portal.service.sql.core;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.eclipse.jetty.plus.jndi.NamingEntryUtil;
import org.junit.After;
import org.junit.Test;

/** Datasource binds and unbinds that run on another thread while the factory is being activated. */
public class JNDIDataSourceFactoryTest
{
    private final JNDIDataSourceFactory factory = new JNDIDataSourceFactory();

    interface Call { void run() throws Exception; }

    /** Starts the call on another thread and activates the factory once that thread waits for the deferred set. */
    private void activateWhile(Call call) throws Exception
    {
        // The field is static, so it is read with a null instance.
        Field deferred = JNDIDataSourceFactory.class.getDeclaredField("deferredDatasources");
        deferred.setAccessible(true);
        Thread other;
        synchronized (deferred.get(null)) {
            other = new Thread(() -> { try { call.run(); } catch (Exception e) { throw new RuntimeException(e); } });
            other.start();
            // BLOCKED means the thread is waiting to enter a monitor, here expected to be the set
            // held above. If the call never blocks, this loop does not end.
            while (other.getState() != Thread.State.BLOCKED)
                Thread.sleep(1);
            factory.activate(new HashMap<String, Object>());
        }
        // Joining makes the bind or unbind complete before the assertion reads the naming entry.
        other.join();
    }

    @After
    public void tearDown()
    {
        // Each test activates the factory, so each one deactivates it afterwards.
        factory.deactivate();
    }

    @Test
    public void bindDuringActivationIsBound() throws Exception
    {
        activateWhile(() -> JNDIDataSourceFactory.bind("bindRace"));
        assertNotNull(NamingEntryUtil.lookupNamingEntry(null, JNDIDataSourceFactory.WEBM_JDBC_PREFIX + "bindRace"));
    }

    @Test
    public void unbindDuringActivationIsUnbound() throws Exception
    {
        JNDIDataSourceFactory.bind("unbindRace");
        activateWhile(() -> JNDIDataSourceFactory.unbind("unbindRace"));
        assertNull(NamingEntryUtil.lookupNamingEntry(null, JNDIDataSourceFactory.WEBM_JDBC_PREFIX + "unbindRace"));
    }
}
