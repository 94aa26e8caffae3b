/*
 * Checks that DCVersionService.getVersionRootFolderID throws MetaException when the root folder
 * has no child with the expected name. A fake IMetaManager installed in TestPortalSystem returns a
 * meta context. That context's thing service gives a root folder ID, and its query service returns
 * a container query whose getChildrenByName yields an empty list. The manager is uninstalled after
 * each test.
 */
package com.talrero.portal.service.version.impl.dcvs;

import static org.junit.Assert.fail;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.IMetaQueryService;
import com.talrero.portal.service.meta2.IThingService;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.query.IThingContainerQuery;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.TestPortalSystem;

import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Test;

/** The version root folder under the storage root. */
public class DCVersionServiceTest
{
    /** A fake of the given type answering one method by name; other methods return null, 0 or a name for toString. */
    private static <T> T fake(Class<T> type, String method, Object answer)
    {
        // The chosen method is matched by name whatever its arguments. A null method name matches
        // nothing, which gives a fake with no answers.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, m, args) -> {
            if (m.getName().equals(method))
                return answer;
            if (m.getName().equals("toString"))
                return type.getSimpleName();
            // int methods return 0 because null cannot be unboxed. This is also how the child list
            // reports a size of 0.
            return m.getReturnType() == int.class ? (Object) 0 : null;
        }));
    }

    @After
    public void uninstallMetaManager()
    {
        TestPortalSystem.uninstall(IMetaManager.class);
    }

    @Test
    public void missingVersionRootFolderIsReportedAsMetaException() throws Exception
    {
        // the root folder has no child named "DCVS Branches"
        IThingContainerQuery query = fake(IThingContainerQuery.class, "getChildrenByName", fake(IThingIDList.class, "size", 0));
        // The root folder ID is a fake with no answers. It only has to be passed along to the
        // container query.
        IThingService thingService = fake(IThingService.class, "getRootFolderID", fake(IThingID.class, null, null));
        // Every call to getQueryService builds a new query service fake, but each of them returns
        // the same query.
        IMetaContext mc = (IMetaContext) Proxy.newProxyInstance(IMetaContext.class.getClassLoader(), new Class<?>[] { IMetaContext.class }, (proxy, m, args) -> {
            switch (m.getName()) {
                case "getThingService": return thingService;
                case "getQueryService": return fake(IMetaQueryService.class, "getContainerQuery", query);
                case "getURI": return fake(IURI.class, null, null);
                default: return null;
            }
        });
        TestPortalSystem.install(IMetaManager.class, fake(IMetaManager.class, "getDefaultContext", mc));

        // fail throws AssertionError, which the MetaException catch does not swallow. So the test
        // fails when no exception is thrown.
        try {
            new DCVersionService().getVersionRootFolderID();
            fail("no error for a missing version root folder");
        } catch (MetaException expected) {
        }
    }
}
