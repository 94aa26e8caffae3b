/*
 * Checks that UpdateDataSource.updateServiceThing, when a data source is renamed from "old" to
 * "new", removes the alias mws.datasource.old and then creates mws.datasource.new pointing at the
 * service. Each interface is a proxy stub answering by method name. The alias policy is reached
 * through an IBizPolicyManager installed in TestPortalSystem along with a global provider, and
 * tearDown removes both.
 */
package com.talrero.portal.bizPolicy.command.sql;

import static org.junit.Assert.assertEquals;

import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.alias.IAliasPolicy;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.service.cache.caches.IAliasValue;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.sql.IConnectionInfo;
import com.talrero.portal.system.TestPortalSystem;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.w3c.dom.Document;

public class UpdateDataSourceTest
{
    /** Interface stub: answer() gives the result by method name; unknown methods return null. */
    interface Answer { Object answer(String method, Object[] args) throws Exception; }

    static <T> T stub(Class<T> type, Answer answer)
    {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
            (proxy, method, args) -> method.getName().equals("hashCode") ? System.identityHashCode(proxy)
                : method.getName().equals("equals") ? proxy == args[0] : answer.answer(method.getName(), args)));
    }

    @After
    public void tearDown()
    {
        TestPortalSystem.uninstall(IGlobalProvider.class);
        TestPortalSystem.uninstall(IBizPolicyManager.class);
    }

    @Test
    public void renamedDataSourceMovesItsAliasToTheNewName() throws Exception
    {
        List<String> aliasCalls = new ArrayList<String>();
        IThingID serviceID = stub(IThingID.class, (m, a) -> m.equals("toString") ? "service" : null);
        IAliasValue existing = stub(IAliasValue.class, (m, a) -> null);
        IAliasPolicy aliases = stub(IAliasPolicy.class, (m, a) -> {
            // Only the old alias name looks up to an existing value; any other name finds none.
            if (m.equals("lookupAlias")) return "mws.datasource.old".equals(a[1]) ? existing : null;
            // Removals and creations are recorded in call order, which the final assertion checks.
            if (m.equals("removeAlias")) aliasCalls.add("remove " + a[1]);
            if (m.equals("createAlias")) aliasCalls.add("create " + a[1] + " -> " + a[2]);
            return null;
        });
        TestPortalSystem.install(IGlobalProvider.class, stub(IGlobalProvider.class, (m, a) -> Locale.ENGLISH));
        // Every call on the policy manager returns the alias stub, whatever is asked for.
        TestPortalSystem.install(IBizPolicyManager.class, stub(IBizPolicyManager.class, (m, a) -> aliases));

        // A one-element array holds the name so the lambda can change it through setName.
        String[] name = { "new" };
        IConnectionInfo connInfo = stub(IConnectionInfo.class, (m, a) -> {
            switch (m) {
                case "getName": return name[0];
                case "setName": name[0] = (String) a[0]; return null;
                // toXMLNode builds an empty connection element in the document it is given.
                case "toXMLNode": return ((Document) a[0]).createElement("connection");
                // The service ID exists only while the held name is "old", so the expected "->
                // service" shows the ID was read under the old name.
                case "getServiceID": return "old".equals(name[0]) ? serviceID : null;
                default: return null;
            }
        });

        new UpdateDataSource().updateServiceThing(stub(IContext.class, (m, a) -> null), "old", connInfo,
            stub(IThingID.class, (m, a) -> null), stub(IContainerMechanics.class, (m, a) -> null));

        assertEquals(Arrays.asList("remove mws.datasource.old", "create mws.datasource.new -> service"), aliasCalls);
    }
}
