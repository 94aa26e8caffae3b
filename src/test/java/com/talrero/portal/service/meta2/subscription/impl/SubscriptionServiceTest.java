/*
 * Checks how SubscriptionService reads and writes the layout="..." entry in the info string of an
 * application criteria folder. serviceFor wires a meta context whose SQL worker returns a row and
 * whose thing ID service turns any created ID into the folder ID, which leads to the fake folder.
 * The folder fake stores what setInfo receives as its next getInfo answer, so a write can be
 * checked by reading the info back.
 */
package com.talrero.portal.service.meta2.subscription.impl;

import static org.junit.Assert.assertEquals;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IThingIDService;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.sql.ISqlWorker;

import java.lang.reflect.Proxy;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** The layout kept in the info of an application criteria folder. */
public class SubscriptionServiceTest
{
    /** A fake of the given type answering by method name; other methods return null, 0 or false. */
    private static <T> T fake(Class<T> type, final Map<String, Object> answers)
    {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, m, args) -> {
            // Saving the argument as the getInfo answer lets the fake hold state like a stored
            // field; this needs the answers map to be mutable.
            if ("setInfo".equals(m.getName()))
                answers.put("getInfo", args[0]);
            if (answers.containsKey(m.getName()))
                return answers.get(m.getName());
            return m.getReturnType() == boolean.class ? Boolean.FALSE : m.getReturnType() == int.class ? (Object) 0 : null;
        }));
    }

    private static Map<String, Object> answer(String method, Object value)
    {
        // A mutable HashMap, since fake writes into it and serviceFor adds to it.
        Map<String, Object> answers = new HashMap<String, Object>();
        answers.put(method, value);
        return answers;
    }

    /** A service whose criterion folder is the given thing. */
    private static SubscriptionService serviceFor(IThing folder)
    {
        IThingID folderID = fake(IThingID.class, answer("getThing", folder));
        // next is always true; every other getter returns null, 0 or false.
        ResultSet row = fake(ResultSet.class, answer("next", Boolean.TRUE));
        Map<String, Object> mcAnswers = answer("createWorker", fake(ISqlWorker.class, answer("executeQueryProcResult", row)));
        // Any thing ID created, whatever the numbers read from the row, is folderID.
        mcAnswers.put("getThingIDService", fake(IThingIDService.class, answer("createThingID", folderID)));
        SubscriptionService service = new SubscriptionService();
        service.setMetaContext(fake(IMetaContext.class, mcAnswers));
        return service;
    }

    @Test
    public void setLayoutReplacesTheLayoutEntryOfTheFolderInfo() throws Exception
    {
        // the criterion's folder holds info name="crit" layout="old.jsp" desc="d"
        IThing folder = fake(IThing.class, answer("getInfo", "name=\"crit\" layout=\"old.jsp\" desc=\"d\""));
        SubscriptionService service = serviceFor(folder);
        IThingID critID = fake(IThingID.class, answer("getDbID", 5));

        service.setAppCriteriaLayout(critID, "new.jsp");

        // The new layout is read back.
        assertEquals("new.jsp", service.getAppCriteriaLayout(critID));
        // Only the layout value changed; the other tokens keep their order, and trim allows
        // whitespace at either end.
        assertEquals("name=\"crit\" layout=\"new.jsp\" desc=\"d\"", folder.getInfo().trim());
    }

    @Test
    public void layoutIsReadAndReplacedInInfoOfMoreThanFiveTokens() throws Exception
    {
        // layout is the seventh token, past the fifth.
        IThing folder = fake(IThing.class, answer("getInfo", "a=\"1\" b=\"2\" c=\"3\" d=\"4\" e=\"5\" f=\"6\" layout=\"old.jsp\""));
        SubscriptionService service = serviceFor(folder);
        IThingID critID = fake(IThingID.class, answer("getDbID", 5));

        assertEquals("old.jsp", service.getAppCriteriaLayout(critID));
        service.setAppCriteriaLayout(critID, "new.jsp");
        // Replaced in place, with the six tokens before it untouched.
        assertEquals("a=\"1\" b=\"2\" c=\"3\" d=\"4\" e=\"5\" f=\"6\" layout=\"new.jsp\"", folder.getInfo().trim());
    }
}
