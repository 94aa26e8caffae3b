/*
 * Checks that DccbInstallService, with failonerror set to "false", carries on after a component
 * fails and installs the rest in list order. A fake context provider and business policy manager
 * lead to an install policy proxy that throws for bad.cdp and records the file names of the
 * others. tearDown removes both fakes.
 */
package com.talrero.portal.service.install.impl;

import static org.junit.Assert.assertEquals;

import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.install.IInstallPolicy;
import com.talrero.portal.system.TestPortalSystem;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

/** Installing the components listed in a dccb archive. */
public class DccbInstallServiceTest
{
    /** A fake of the given type whose methods all return the given answer. */
    private static <T> T fake(Class<T> type, final Object answer)
    {
        // Every method, toString and hashCode included, returns answer.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
            (proxy, m, args) -> answer));
    }

    @After
    public void tearDown()
    {
        TestPortalSystem.uninstall(IContextProvider.class);
        TestPortalSystem.uninstall(IBizPolicyManager.class);
    }

    @Test
    public void failureWithoutFailOnErrorStillInstallsTheRemainingComponents() throws Exception
    {
        // the first listed component fails to install
        final List<String> installed = new ArrayList<String>();
        IInstallPolicy policy = (IInstallPolicy) Proxy.newProxyInstance(IInstallPolicy.class.getClassLoader(),
            new Class<?>[] { IInstallPolicy.class }, (proxy, m, args) -> {
                if ("installComponent".equals(m.getName())) {
                    // args[1] is the component path; an unchecked exception from the handler
                    // reaches the caller unchanged.
                    if (((String) args[1]).endsWith("bad.cdp"))
                        throw new IllegalStateException("cannot install");
                    installed.add(new File((String) args[1]).getName());
                }
                return null;
            });
        // The provider hands out a context whose methods all return null.
        TestPortalSystem.install(IContextProvider.class, fake(IContextProvider.class, fake(IContext.class, null)));
        // Any request to the manager yields the policy proxy.
        TestPortalSystem.install(IBizPolicyManager.class, fake(IBizPolicyManager.class, policy));

        final Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("component.list", Arrays.asList(new File("bad.cdp"), new File("a.cdp"), new File("b.cdp")));
        // Given as the string "false".
        properties.put("component.deploy.components.failonerror", "false");
        new DccbInstallService() {
            @Override
            protected void prePrepare(String componentLocation, Map<String, Object> props) {}

            @Override
            protected boolean prepare(Map<String, Object> props) { return true; }
        }.install("dccb.zip", properties);

        // bad.cdp came first and failed, yet both later components were installed, in order.
        assertEquals(Arrays.asList("a.cdp", "b.cdp"), installed);
    }
}
