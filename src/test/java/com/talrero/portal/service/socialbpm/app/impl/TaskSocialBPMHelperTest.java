/*
 * Checks that TaskSocialBPMHelper.createContributorsList returns null, meaning no change, when an
 * assignee cannot be resolved. setUp installs a directory system into TestPortalSystem whose
 * methods, apart from hashCode, equals and toString, throw PortalException. tearDown removes it
 * again after each test.
 */
package com.talrero.portal.service.socialbpm.app.impl;

import static org.junit.Assert.assertNull;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.TestPortalSystem;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TaskSocialBPMHelperTest
{
    /** A fake whose hashCode is 0 (so a HashSet visits it first) and whose other methods throw the given exception, or return null. */
    static <T> T fake(Class<T> type, final Exception thrown)
    {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Exception
            {
                if ("hashCode".equals(method.getName()))
                    return 0;
                // Identity equality keeps two fakes distinct even though their hashes are equal.
                if ("equals".equals(method.getName()))
                    return proxy == args[0];
                if ("toString".equals(method.getName()))
                    return "fake " + type.getSimpleName();
                // The same exception instance is thrown on every call.
                if (thrown != null)
                    throw thrown;
                return null;
            }
        }));
    }

    @Before
    public void setUp()
    {
        TestPortalSystem.install(IDirSystem.class, fake(IDirSystem.class, new PortalException("principal not found")));
    }

    @After
    public void tearDown()
    {
        // Uninstalled after each test, so the throwing directory does not reach other tests of the
        // run.
        TestPortalSystem.uninstall(IDirSystem.class);
    }

    @Test
    public void unresolvableAssigneeKeepsExistingContributors()
    {
        // With null as the exception, this URI returns null from every method; only the directory
        // system throws.
        IURI removedUser = fake(IURI.class, null);

        // The existing contributors are unchanged, which is signalled by null.
        assertNull(TaskSocialBPMHelper.createContributorsList(Collections.singletonList(removedUser), null, null,
            Arrays.asList(1, 3)));
    }
}
