package com.talrero.portal.service.meta2.thing.impl;

import static org.junit.Assert.assertEquals;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IThingIDService;
import com.talrero.portal.service.meta2.IXTypeService;
import com.talrero.portal.service.sql.ISqlWorker;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Creating things in the database. */
public class BasicThingFactoryTest
{
    /** A fake of the given type whose methods all return the given answer, or 0 where an int is due. */
    private static <T> T fake(Class<T> type, final Object answer)
    {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
            (proxy, m, args) -> m.getReturnType() == int.class ? (Object) 0 : answer));
    }

    @Test
    public void migrationKeepsTheGivenIdWithoutParentOrOwner() throws Exception
    {
        // the database hands back the id the procedure received last, or 1 if none
        final List<Object> calls = new ArrayList<Object>();
        ISqlWorker worker = (ISqlWorker) Proxy.newProxyInstance(ISqlWorker.class.getClassLoader(),
            new Class<?>[] { ISqlWorker.class }, (proxy, m, args) -> {
                if (!"executeQueryProcOut".equals(m.getName()))
                    return null;
                Object[] params = (Object[]) args[1];
                calls.add(args[0]);
                return new Object[] { params.length > 6 ? params[6] : 1 };
            });
        IMetaContext mc = (IMetaContext) Proxy.newProxyInstance(IMetaContext.class.getClassLoader(),
            new Class<?>[] { IMetaContext.class }, (proxy, m, args) -> {
                if ("createWorker".equals(m.getName()))
                    return worker;
                if ("getXTypeService".equals(m.getName()))
                    return fake(IXTypeService.class, null);
                // records the database id the new thing ID is built from
                return (IThingIDService) Proxy.newProxyInstance(IThingIDService.class.getClassLoader(),
                    new Class<?>[] { IThingIDService.class }, (p, m2, a2) -> {
                        calls.add(a2[1]);
                        return null;
                    });
            });

        new BasicThingFactory().createForMigration(12, 4711, null, null, false, mc);

        assertEquals(Arrays.asList("spThingNewPar", 4711), calls);
    }
}
