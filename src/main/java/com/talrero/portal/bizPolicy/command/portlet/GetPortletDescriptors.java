/*
 * A deprecated command registered in the restricted realm under the name in
 * GET_PORTLET_DESCRIPTORS. Its bean carries a workspace URI that handle passes to
 * getPortletDescriptors, which throws UnsupportedOperationException instead of returning a string.
 */
package com.talrero.portal.bizPolicy.command.portlet;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Deprecated
@Component(service = ICommand.class, property = {"name:String=getPortletDescriptors",
        "category:String=portlet",
        "securityRealm:String=securityrealm.command.restricted"}, immediate = true)
public class GetPortletDescriptors extends Command
{
    public static final String GET_PORTLET_DESCRIPTORS = "getPortletDescriptors";

    public static final String CATEGORIES_TAG = "categories";

    public static final String CATEGORY_TAG = "category";

    public GetPortletDescriptors()
    {
    }

    @Override
    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException
    {
        super.activate(config);
    }

    @Override
    @Deactivate
    protected void deactivate()
    {
        super.deactivate();
    }

    @Override
    protected String getCommandBeanClassName()
    {
        // The framework fills a GetPortletDescriptorsBean, and that bean's resource URI becomes
        // the workspace URI passed below.
        return GetPortletDescriptorsBean.class.getName();
    }

    @Override
    public Class<?> getReturnType()
    {
        // String.class is the declared result type, the same type getPortletDescriptors declares.
        return String.class;
    }

    @Override
    public Object handle(IContext context, ICommandBean commandBean) throws BizException
    {
        GetPortletDescriptorsBean bean = (GetPortletDescriptorsBean) commandBean;
        return getPortletDescriptors(context, bean.getResourceURI());

    }

    public String getPortletDescriptors(IContext context, IURI workspaceUri) throws BizException
    {
        // UnsupportedOperationException is unchecked, so it leaves through the BizException
        // signature unwrapped and reaches the caller of handle as is.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isWebServiceEnabled() throws PortalException {
        // This command is not offered as a web service.
        return false;
    }
}
