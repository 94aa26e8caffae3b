/*
 * Checks, before publishing, whether the current user could add an item of a named xtype to a
 * container under a given name. It returns one of three integer codes rather than throwing. The
 * xtype string is turned into a numeric ID through the default meta context's xtype service. The
 * container's mechanics then answer the access and name-clash questions, and only storage failures
 * become a BizException.
 */
package com.talrero.portal.bizPolicy.command.meta;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.IXTypeService;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(service = ICommand.class, property = {"name:String=publishValidate", "category:String=container", "securityRealm:String=securityrealm.command.restricted", "axsrft:Boolean=true"}, immediate = true)
public class PublishValidateCommand extends Command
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

    protected String getCommandBeanClassName()
    {
        return PublishValidateCommandBean.class.getName();
    }

    // Matches handle, which boxes the int code from execute.
    public Class<?> getReturnType()
    {
        return Integer.class;
    }


    public Object handle(IContext context, ICommandBean commandBean) throws BizException
    {
        PublishValidateCommandBean bean = (PublishValidateCommandBean) commandBean;
        return new Integer(execute(context, bean.getResourceURI(), bean.getXtype(), bean.getName()));
    }

    // Access is tested first, so a user who may not add the child gets ERROR_ACCESS even if the
    // name also clashes. For example, an allowed user and a free name return SUCCESS, and an
    // allowed user and an existing primary child of that name return ERROR_UNIQUE_NAME. The
    // resource must be handled by container mechanics for the cast to succeed.
    public int execute(IContext context, IThingID resourceURI, String xtype, String name) throws BizException
    {
        try
        {
            IContainerMechanics mechanics = (IContainerMechanics) getMechanics(resourceURI);
            IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
            IXTypeService service = mm.getDefaultContext().getXTypeService();
            int xtypeID = service.getXTypeID(xtype);

            // Can the target delegate the add?
            if (!mechanics.canAddChild(resourceURI, context.getUserID(), xtypeID))
                return ERROR_ACCESS;
            else if (!mechanics.hasPrimaryChild(resourceURI, name))
                return SUCCESS;
            else
                return ERROR_UNIQUE_NAME;
        }
        catch (PortalException exp)
        {
            throw new BizException(exp, COMMAND_NAME);
        }
    }

    /**
     * Indicates the operation succeeded, and publishing can take place.
     */
    public static final int SUCCESS = 0;
    /**
     * Indicates an error because a child with the published name already exists.
     */
    public static final int ERROR_UNIQUE_NAME = 1;
    /**
     * Indicates an error due to access violations on the resource.
     */
    public static final int ERROR_ACCESS = 2;

    // Names this command in the BizException thrown when a storage call fails.
    public static final String COMMAND_NAME = "publishValidate";
}
