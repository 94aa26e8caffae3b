/*
 * Imports a role element by creating or modifying a directory role through the createPrincipal,
 * lookupPrincipalByID and modifyRole commands. It then imports the element's children with the
 * role's thing ID as their parent. The element's attributes become the property map handed to
 * those commands. The role's thing ID goes through checkAlias and is returned as the element's
 * result.
 */
package com.talrero.portal.bizPolicy.command.system.xml;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.command.dir.CreatePrincipal;
import com.talrero.portal.bizPolicy.command.dir.LookupPrincipalByID;
import com.talrero.portal.bizPolicy.command.dir.ModifyRole;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.resources.BizPolicy;
import com.talrero.portal.service.dir.IDirConstants;
import com.talrero.portal.service.dir.IDirRole;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.xml.XMLUtil;

import java.util.List;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.w3c.dom.Element;
import org.w3c.dom.traversal.NodeIterator;

/**
 * Registered as the xmlImport command of type role, under the restricted command security realm.
 */
@Component(service=ICommand.class, property = {"name:String=xmlImport", "type:String=role", "category:String=system", "securityRealm:String=securityrealm.command.restricted", "axsrft:Boolean=true" }, immediate=true)
public class XMLImportRole extends XMLImport
{
    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException
    {
        super.activate(config);
    }

    @Deactivate
    protected void deactivate()
    {
        super.deactivate();
    }

    protected IURI importNode(IContext context, Element configElem, IURI parent,
        List<IURI> uriList) throws BizException, PortalException, PortalAccessException
    {

        ICommandManager commandManager = PortalSystem
            .getComponentProvider(ICommandManager.class);

        CreatePrincipal createPrincipal = (CreatePrincipal) commandManager
            .getCommand(context, "createPrincipal");
        LookupPrincipalByID lookupPrincipalByID = (LookupPrincipalByID) commandManager
            .getCommand(context, "lookupPrincipalByID");

        // Every attribute of the element, including name and roleProvider, becomes a property;
        // create mode adds uid and dn on top.
        Map<String, String> props = XMLUtil.getMapFromElementAttributes(configElem);
        IDirRole dirRole = null;
        // In update mode the role is looked up by its idname and changed in place; an idname
        // that names no role fails the import.
        if (isUpdateMode(context))
        {
            String uid = props.get("idname");
            dirRole = (IDirRole) lookupPrincipalByID.lookupPrincipalByID(context, uid, IDirConstants.ROLE_TYPE);
            if (dirRole == null)
                throw new BizException(BizPolicy.class, "POP.002.0087", new Object[]{uid});
            ModifyRole modifyRole = (ModifyRole) commandManager
                .getCommand(context, "modifyRole");
            // The role is changed through its own directory URI and role provider, so update mode
            // never reads the roleProvider attribute.
            modifyRole.modifyRole(context, dirRole.getDirectoryURI(), dirRole
                .getRoleProviderID(), props);
        }
        else
        {
            String roleProvider = configElem.getAttribute("roleProvider");
            String uid = configElem.getAttribute("name");
            // For name="editors" the map gains uid=editors and dn=uid=editors.
            props.put("uid", uid);
            props.put("dn", "uid=" + uid);
            // The lookup runs before the empty-name check below, so an empty name is looked up
            // first and only then rejected with POP.002.0098.
            dirRole = (IDirRole) lookupPrincipalByID.lookupPrincipalByID(context, uid, IDirConstants.ROLE_TYPE);

            if (StringTools.isEmpty(uid)|| StringTools.isEmpty(roleProvider))
                throw new BizException(BizPolicy.class, "POP.002.0098");

            // roleProvider is resolved as a URI and must name a thing; otherwise the import fails
            // with POP.002.0099.
            IThingID roleProviderID =
                (IThingID)PortalSystem.getPortalSystem().acquireURI(roleProvider);

            if (roleProviderID == null)
                throw new BizException(BizPolicy.class, "POP.002.0099", new Object[]{roleProvider});


            // An existing role with this name is reused as it is: create mode neither recreates
            // nor modifies it, so the element's other attributes are not applied to it.
            if (dirRole == null)
                dirRole = (IDirRole)createPrincipal.createPrincipal(context, roleProviderID,
                    IDirConstants.ROLE_TYPE, uid, props);
        }
        checkAlias(context, dirRole.getThingID(), configElem);
        NodeIterator nodeIterator = new XMLUtil.NodeListIterator(configElem
            .getChildNodes());

        // Children are imported with the role's thing ID as parent and share the same uriList,
        // before that ID is returned.
        xmlImportList(context, nodeIterator, dirRole.getThingID(), uriList);
        return dirRole.getThingID();
    }
}
