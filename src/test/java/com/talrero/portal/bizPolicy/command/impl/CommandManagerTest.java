/*
 * Before each test, binds a default resolver and three commands to a fresh CommandManager; two of
 * the commands share the name delete, one without a type and one with the type wm_xt_skin. The
 * tests check lookups by name, by name and type string, and by name and URI. Commands, traits and
 * the context are dynamic proxies made by fake, which answer each method from a map keyed by
 * method name.
 */
package com.talrero.portal.bizPolicy.command.impl;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.system.URI;

/** ?command=NAME is resolved to the command bound under that name, or under name_type for a type. */
public class CommandManagerTest {

    private CommandManager manager;
    private IContext context;
    private final ICommand getVmId = command("getVmID");
    private final ICommand delete = command("delete");
    private final ICommand deleteSkin = command("deleteSkin");

    @SuppressWarnings("unchecked")
    private static <T> T fake(Class<T> type, String label, Map<String, Object> answers) {
        // Handles the Object methods itself, so proxies are compared and hashed by identity. Other
        // calls return the answer stored for their name, with false in place of null for boolean
        // returns, since a proxy handler that returns null for a primitive return type throws
        // NullPointerException.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
            if (m.getName().equals("toString"))
                return label;
            if (m.getName().equals("equals"))
                return p == a[0];
            if (m.getName().equals("hashCode"))
                return System.identityHashCode(p);
            Object r = answers.get(m.getName());
            return r == null && m.getReturnType() == boolean.class ? Boolean.FALSE : r;
        });
    }

    private static ICommand command(String label) {
        return fake(ICommand.class, label, new HashMap<String, Object>());
    }

    private static Map<String, Object> config(String name, String type) {
        Map<String, Object> config = new HashMap<String, Object>();
        config.put("name", name);
        if (type != null)
            config.put("type", type);
        return config;
    }

    @Before
    public void bind() {
        manager = new CommandManager();
        manager.bindCommandResolver(new DefaultResolver(), config("default", null));
        manager.bindCommand(getVmId, config("getVmID", null));
        manager.bindCommand(delete, config("delete", null));
        // Same name as delete plus a type, so lookups for wm_xt_skin are expected to prefer this
        // command.
        manager.bindCommand(deleteSkin, config("delete", "wm_xt_skin"));
        ITraits traits = fake(ITraits.class, "traits", new HashMap<String, Object>());
        Map<String, Object> ctx = new HashMap<String, Object>();
        // The context answers getTraits with a traits proxy whose other methods give null or
        // false.
        ctx.put("getTraits", traits);
        context = fake(IContext.class, "context", ctx);
    }

    @Test
    public void commandIsFoundByItsNameInAnyCase() throws Exception {
        assertSame(getVmId, manager.getCommand(context, "getVmID"));
        assertSame(getVmId, manager.getCommand(context, "GETVMID"));
        assertNull(manager.getCommand(context, "noSuchCommand"));
    }

    @Test
    public void typeSpecificCommandWinsAndOtherTypesFallBackToThePlainOne() throws Exception {
        assertSame(deleteSkin, manager.getCommand(context, "delete", "wm_xt_skin"));
        // A type without its own binding and a null type both fall back to the plain delete.
        assertSame(delete, manager.getCommand(context, "delete", "wm_xt_shell"));
        assertSame(delete, manager.getCommand(context, "delete", (String) null));
    }

    @Test
    public void uriCommandsResolveByTheServiceNameOfTheUri() throws Exception {
        assertSame(deleteSkin, manager.getCommand(context, "delete", new URI("/wm_xt_skin/corporate")));
        assertSame(delete, manager.getCommand(context, "delete", new URI("/meta/default/folder")));
        try {
            // The cast picks the URI overload; unlike a null type, a null URI must raise
            // BizException.
            manager.getCommand(context, "delete", (com.talrero.portal.system.IURI) null);
            fail("command without a uri resolved");
        } catch (BizException expected) {
        }
    }

    @Test
    public void unboundCommandIsNoLongerFound() throws Exception {
        // Unbinding uses the same command and properties as the bind did.
        manager.unbindCommand(deleteSkin, config("delete", "wm_xt_skin"));

        assertSame(delete, manager.getCommand(context, "delete", "wm_xt_skin"));
    }
}
