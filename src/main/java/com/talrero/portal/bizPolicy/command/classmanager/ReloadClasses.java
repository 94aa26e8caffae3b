/*
 * Reloads the classes of one thing type group through the class manager mechanics, taking the
 * group name from a ClassManagerBean. handle casts its bean and passes the group name to
 * reloadClasses. reloadClasses rejects an empty name, looks up the mechanics manager and asks its
 * classmanager mechanics to reload that group.
 */
package com.talrero.portal.bizPolicy.command.classmanager;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.classmanager.IClassManagerMechanics;
import com.talrero.portal.resources.BizPolicy;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * ReloadClasses command.
 */
@Deprecated
@Component(
        service = {ICommand.class},
        property = {
                "name:String=reloadClasses",
                "category:String=classmanager",
                "securityRealm:String=securityrealm.command.administrative",
                "axsrft:Boolean=true"},
        immediate = true
)
public class ReloadClasses extends Command {

    @Activate
    protected void activate(Map<String, Object> properties) throws InitializationException {
        super.activate(properties);
    }

    @Deactivate
    protected void deactivate() {
        super.deactivate();
    }

    /**
     * Returns command bean name used by this command.
     *
     * @return the name of command bean class
     */
    protected String getCommandBeanClassName() {
        // handle casts to this type, so the bean passed in must be a ClassManagerBean.
        return ClassManagerBean.class.getName();
    }

    public Class<?> getReturnType() {
        return Void.TYPE;
    }

    public Object handle(IContext ctx, ICommandBean bean)
            throws BizException {
        ClassManagerBean registryBean = (ClassManagerBean) bean;
        reloadClasses(ctx, registryBean.getGroupName());
        return null;
    }

    /**
     * Reloads the classes of the given thing type group.
     * 
     * @param ctx
     *            context of command
     * @param groupName
     *            name of the thing type group
     * @throws BizException
     */
    public void reloadClasses(IContext ctx, String groupName)
            throws BizException {
        try {
            // An empty name throws before any mechanics lookup; that BizException is itself caught
            // below and wrapped once more with the component name.
            if (StringTools.isEmpty(groupName))
                throw new BizException(BizPolicy.class, "POP.002.0012");
            IMechanicsManager mm = PortalSystem
                    .getComponentProvider(IMechanicsManager.class);
            // The mechanics registered as classmanager is cast to IClassManagerMechanics; a failed
            // cast is also wrapped by the catch below.
            IClassManagerMechanics cmm = (IClassManagerMechanics) mm
                    .getMechanics("classmanager");
            cmm.reloadClassesForThingType(groupName);
        } catch (Exception e) {
            // Every failure in the block, including a null manager or a failed cast, reaches
            // callers as a BizException carrying the component name.
            throw new com.talrero.portal.bizPolicy.BizException(e, getComponentName());
        }
    }

    public boolean isWebServiceEnabled() throws PortalException {
        return false;
    }
}
