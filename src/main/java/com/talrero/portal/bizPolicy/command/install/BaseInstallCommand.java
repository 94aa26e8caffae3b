/*
 * Base for install commands: it supplies InstallBean as the command bean, declares no return
 * value, and offers two static lookups that find the install mechanics for a component. A
 * component location and a thing ID are each turned into a name, and that name is looked up as the
 * path "/install/<name>" in the mechanics manager. For a thing ID the name is the thing's name in
 * the language of the portal system locale. A lookup that finds no mechanics, or finds mechanics
 * that are not install mechanics, ends in a PortalException.
 */
package com.talrero.portal.bizPolicy.command.install;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.install.IInstallMechanics;
import com.talrero.portal.resources.BizPolicy;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.PathUtil;

abstract public class BaseInstallCommand extends Command
{
    @Override
    protected String getCommandBeanClassName()
    {
        // Subclasses that do not override this get their parameters in an InstallBean.
        return InstallBean.class.getName();
    }

    @Override
    public Class<?> getReturnType()
    {
        return void.class;
    }

    /**
     * Gets the mechanics which handle the installation process for the given uri.
     */
    public static IInstallMechanics getInstallMechanics(IURI uri) throws PortalException
    {
        IMechanicsManager manager = PortalSystem.getComponentProvider(IMechanicsManager.class);

        // A thing ID is swapped for an install path built from the thing's localized name, so
        // thing IDs and plain paths go through the same lookup below.
        if (uri instanceof IThingID)
        {
            IThingID thingID = (IThingID)uri;
            IThing thing = thingID.getThing();

            IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
            String fileName = thing.getName(gp.getPortalSystemLocale().getLanguage());

            uri = PortalSystem.getPortalSystem().acquireURI("/install/" + fileName);
        }

        IMechanics mechanics = null;
        if (uri != null)
        {
            mechanics = manager.getMechanics(uri);
        }
        if (mechanics != null && (mechanics instanceof IInstallMechanics))
        {
            return (IInstallMechanics)mechanics;
        }
        // Reached when uri is null, when no mechanics are found, or when the mechanics are not
        // install mechanics; the uri is passed as the message argument.
        throw new PortalException(BizPolicy.class, "POP.002.0021", new Object[] {uri});
    }

    /**
     * Gets the mechanics which handle the installation process for the given component location.
     */
    public static IInstallMechanics getInstallMechanics(String componentLocation) throws PortalException
    {
        // The location is cut to the segment PathUtil returns, and the lookup then goes through
        // the IURI overload.
        String fileName = PathUtil.getLastPathSegment(componentLocation);
        IURI uri = PortalSystem.getPortalSystem().acquireURI("/install/" + fileName);
        return getInstallMechanics(uri);
    }
}
