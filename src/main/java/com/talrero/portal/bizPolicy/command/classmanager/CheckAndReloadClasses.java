package com.talrero.portal.bizPolicy.command.classmanager;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.classmanager.IClassManagerMechanics;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * CheckAndReloadClasses command.
 */
@Deprecated
@Component(
        service = {ICommand.class},
        property = {
                "name:String=" + CheckAndReloadClasses.CHECK_AND_RELOAD_CLASSES,
                "category:String=classmanager",
                "securityRealm:String=securityrealm.command.administrative",
                "axsrft:Boolean=true"},
        immediate = true
)
public class CheckAndReloadClasses extends Command {

    // Also used as the component's registered command name in the annotation above.
    public static final String CHECK_AND_RELOAD_CLASSES = "checkAndReloadClasses";

    @Activate
    protected void activate(Map<String, Object> properties) throws InitializationException {
        super.activate(properties);
    }

    @Deactivate
    protected void deactivate(){
        super.deactivate();
    }

    /**
     * Returns command bean name used by this command.
     *
     * @return the name of command bean class
     */
    protected String getCommandBeanClassName() {
        // No bean class because createBean below always returns null for this parameterless
        // command.
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.talrero.portal.bizPolicy.command.ICommand#getReturnType()
     */
    public Class<?> getReturnType() {
        // Void.TYPE (primitive void), unlike Void.class used by some sibling commands.
        return Void.TYPE;
    }

    /**
     * This command takes no parameters, so no command bean is created.
     * 
     * @param ctx
     *            context of command
     * @param data
     *            bean properties
     * @return always null
     * @throws BizException
     */
    public ICommandBean createBean(IContext ctx, Map<String, ?> data)
            throws BizException {
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.talrero.portal.bizPolicy.command.impl.Command#handle(com.talrero.portal.bizPolicy.IContext,
     * com.talrero.portal.bizPolicy.command.ICommandBean)
     */
    public Object handle(IContext ctx, ICommandBean bean)
            throws BizException {
        // The bean is ignored; it is always null because createBean returns null.
        checkAndReloadClasses(ctx);
        return null;
    }

    /**
     * Checks and reloads classes through the class manager mechanics.
     * 
     * @param ctx
     *            context of command
     * @throws BizException
     */
    public void checkAndReloadClasses(IContext ctx) throws BizException {
        try {
            // Looks up the mechanics named "classmanager"; the cast fails if that name is bound to
            // another type, which ends up wrapped below.
            IMechanicsManager mm = PortalSystem
                    .getComponentProvider(IMechanicsManager.class);
            IClassManagerMechanics cmm = (IClassManagerMechanics) mm
                    .getMechanics("classmanager");
            cmm.checkAndReloadClasses();
        } catch (Exception e) {
            throw new com.talrero.portal.bizPolicy.BizException(e, getComponentName());
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.talrero.portal.bizPolicy.command.ICommand#isWebServiceEnabled()
     */
    public boolean isWebServiceEnabled() throws PortalException {
        // Kept off the web service interface; only callable in-process.
        return false;
    }
}
