package com.talrero.portal.bizPolicy.command.shell;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.themes.ISkinMechanics;
import com.talrero.portal.resources.BizPolicy;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Reloads an individual skin, or all skins
 */
@Component(service = ICommand.class, property = { "name:String=reloadSkin", "category:String=shell", "securityRealm:String=securityrealm.command.restricted",
			"allowedResultSerializers=json", "axsrft:Boolean=true"}, immediate = true)
public class ReloadSkin extends Command {
    // Used only to log why a skin URI could not be resolved.
    private Logger logger = LoggerFactory.getLogger(this.getClass());
    // Must match the name property in the component annotation.
    public static final String COMMAND_NAME = "reloadSkin";
    // Exact, case-sensitive keyword that selects reloading every skin instead of one.
    public static final String ALL = "all";
    
    @Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
		super.activate(config);
	}

	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}
    
	/**
     * Retrieves the class name of command bean associated with this command
     * @return
     */
    @Override
	protected String getCommandBeanClassName() {
        return ReloadSkinCommandBean.class.getName();
    }
	
	/**
	 * Retrieves the return type of this command
	 */
	@Override
	public Class<?> getReturnType() {
		// Declares void, matching the null that handle always returns.
		return void.class;
	}
    
    /**
     * Execute the logic of this command using the context and the bean of this command
     */
    @Override
	public Object handle(IContext context, ICommandBean commandBean) throws BizException {
        ReloadSkinCommandBean bean = (ReloadSkinCommandBean) commandBean;
        reloadSkin(context, bean.getSkin());
        return null;
    }

    /**
     * Reload a skin or all skins 
     * 
     * @param ctx
     * @param The name or URI of the skin or the value all to reload all skins
     * @throws BizException
     */
    public void reloadSkin(IContext ctx, String skin) throws BizException {

        // Only the exact value "all" takes this branch; any other value, including null, is
        // treated as a skin name or URI.
        if (ALL.equals(skin)) {
            try {
                // The skin mechanics are looked up under a fixed ID here rather than derived from
                // a skin.
                ISkinMechanics mechanics = (ISkinMechanics) getMechanics("wm_xt_skin"); // Singleton ID
                mechanics.reloadSkins();
            } catch (PortalException e) {
                throw new BizException(e, COMMAND_NAME);
            }

        } else {

            IThingID skinId;
            try {
                // The resolved URI is cast to a thing ID because reloading a single skin needs
                // one.
                skinId = (IThingID) PortalSystem.getPortalSystem().acquireURI(skin);
            } catch (PortalException e) {
                // The cause is logged here because the BizException thrown next carries only the
                // skin text, not the original exception.
                logger.warn(e.getMessage(), e);
                throw new BizException(BizPolicy.class, "POP.002.0058", new Object[] { skin }, COMMAND_NAME);
            }

            try {
                IMechanics gm = getMechanics(skinId);
                // A URI whose mechanics are not skin mechanics is reported with the same message
                // as one that cannot be resolved.
                if (!(gm instanceof ISkinMechanics)) {
                    throw new BizException(BizPolicy.class, "POP.002.0058", new Object[] { skin }, COMMAND_NAME);
                }
                ISkinMechanics mechanics = (ISkinMechanics) gm;
                mechanics.reloadSkin(skinId);
            } catch (PortalException e) {
                throw new BizException(e, COMMAND_NAME);
            }
        }
    }

}
