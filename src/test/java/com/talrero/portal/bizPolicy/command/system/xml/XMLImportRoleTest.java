/*
 * Checks that XMLImportRole.importNode, asked in update mode to import a role whose idname no
 * principal lookup finds, stops with a BizException carrying the message key POP.002.0087. A
 * single proxy fake serves as both the command manager and the context. It gives real
 * CreatePrincipal and ModifyRole commands, and a LookupPrincipalByID that finds nothing. setUp
 * installs the command manager in TestPortalSystem and tearDown removes it.
 */
package com.talrero.portal.bizPolicy.command.system.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.command.dir.CreatePrincipal;
import com.talrero.portal.bizPolicy.command.dir.LookupPrincipalByID;
import com.talrero.portal.bizPolicy.command.dir.ModifyRole;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.TestPortalSystem;

import java.lang.reflect.Proxy;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Element;

public class XMLImportRoleTest
{
    /** A fake whose getCommand hands out the command named by its second argument and whose getAttribute gives "update". */
    static <T> T fake(Class<T> type)
    {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            switch (method.getName()) {
                case "equals": return proxy == args[0];
                case "hashCode": return System.identityHashCode(proxy);
                // Every getAttribute call returns XMLImport.UPDATE_MODE, whatever attribute name
                // is asked for.
                case "getAttribute": return XMLImport.UPDATE_MODE;
                case "getCommand":
                    // Commands are chosen by the second argument alone; any other command name
                    // gives null.
                    switch ((String) args[1]) {
                        case "createPrincipal": return new CreatePrincipal();
                        case "modifyRole": return new ModifyRole();
                        case "lookupPrincipalByID": return new LookupPrincipalByID() {
                            @Override
                            public IDirPrincipal lookupPrincipalByID(IContext context, String principalID, int type)
                            {
                                // Because no principal is ever found, the role "auditors" counts
                                // as missing.
                                return null;
                            }
                        };
                    }
                    return null;
                default: return null;
            }
        }));
    }

    @Before
    public void setUp()
    {
        TestPortalSystem.install(ICommandManager.class, fake(ICommandManager.class));
    }

    @After
    public void tearDown()
    {
        TestPortalSystem.uninstall(ICommandManager.class);
    }

    /** An update-mode import naming a role idname that does not exist fails with the import's own message. */
    @Test
    public void updatingAMissingRoleFailsWithABusinessError() throws Exception
    {
        Element role = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("role");
        role.setAttribute("idname", "auditors");
        try {
            // The context is the same kind of fake, and the URI list starts empty.
            new XMLImportRole().importNode(fake(IContext.class), role, null, new ArrayList<IURI>());
            fail("the import went on without the role");
        } catch (BizException e) {
            // The exception must carry this exact key; a BizException with another key fails the
            // test.
            assertEquals("POP.002.0087", e.getMessageKey());
        }
    }
}
