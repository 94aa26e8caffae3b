package com.talrero.portal.bizPolicy.biz.view.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicy;
import com.talrero.portal.bizPolicy.biz.impl.BizPolicy;
import com.talrero.portal.bizPolicy.biz.view.IViewablePolicy;
import com.talrero.portal.bizPolicy.command.view.GetIcon;
import com.talrero.portal.bizPolicy.command.view.View;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.osgi.OsgiServiceComponentData;

import java.util.Collection;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Provides access to <code>IViewable</code>-type commands. 
 * @see IViewablePolicy
 * </p>
 *
 */
@Component(service = {IViewablePolicy.class, IBizPolicy.class},
    property = {"name:String=viewable", "category:String=view"},
    immediate = true)
public class ViewablePolicy extends BizPolicy implements IViewablePolicy
{
    // The logger is taken from the runtime class, so subclasses such as ViewableContainerPolicy
    // log under their own name.
    private Logger logger = LoggerFactory.getLogger(((Object)this).getClass());
    @Override
    @Activate
    protected void activate(Map<java.lang.String, java.lang.Object> config)
        throws InitializationException {
        if (logger.isInfoEnabled()) {
            logger.info("Activating service");
        }
        // Initialisation runs on OSGi activation; the component is immediate, so this happens once
        // the component is satisfied rather than on first use.
        OsgiServiceComponentData data = new OsgiServiceComponentData(config, null, this);
        init(data, "services");
    }
    /**
     * Deactivates this component.
     */
    @Override
    @Deactivate
    protected void deactivate() {
        if (logger.isInfoEnabled()) {
            logger.info("Deactivating service");
        }
        // shutdown is the counterpart of the init call made in activate.
        shutdown();
    }
    
 
	/**
	 * This method provides the access to the view associated with
     * the specified item.
	 *
	 * @param oContext The IContext object that contains the environmental information specific to the request.
	 * @param oURI The URI of <code>IViewable</code> for which a view is to be obtained.
	 * @return IView. The view for <code>IViewable</code> specified by the item ID.
     * @throws BizException Thrown if the view cannot be obtained.
	 */
	@Override
	public IView view(IContext oContext, IURI oURI) throws BizException
	{
		// The command is selected with the URI, so different viewable types may be served by
		// different View commands.
		View oClass = (View)getCommand(oContext, "view", oURI);
		return oClass.view(oContext, oURI);	
	}

    /**
     * Gets the icon of the specified object.
     *
     * @param oContext The IContext object that contains environmental 
     * information specific to the request.
     * @param oURI The URI of the object.
     * @param iconType The type of the icon.
     * @return the icon of the specified object.
     * @throws BizException if failed to retrieve the icon
     */
    public String getIcon(IContext oContext, IURI oURI, String iconType)
        throws BizException
    {
        GetIcon getIcon = (GetIcon)getCommand(oContext, "getIcon", oURI);
        return getIcon.getIcon(oContext, oURI, iconType);
    }
    
    // The paging methods here always throw UnsupportedOperationException; only subclasses that
    // override them, such as ViewableContainerPolicy, support paging.
    @Deprecated
    public IPagingCookie getPagingCookie(IContext oContext, IURI oURI, String sViewId)
        throws BizException {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    public IPagingCookie getPagingCookie(IContext oContext, IURI oURI, String sViewId, int start, int pageSize, String sort, String order, boolean reset)
        throws BizException {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    public void setPagingCookie(IContext oContext, IURI oURI, String sViewId, int start, int pageSize, String sort, String order)
        throws BizException {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    public void pageBackward(IContext oContext, IURI oURI, String sViewId)
        throws BizException {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    public void pageForeward(IContext oContext, IURI oURI, String sViewId)
        throws BizException {
        throw new UnsupportedOperationException();
    }
    
    /**
     * Returns a collection of web service commands in the policy.
	 * @param oContext The IContext object that contains environmental information specific to the request.
     * @return a collection of web service commands in the policy.
     * @throws PortalException Thrown if there is a problem getting a web service command.
     */
	@Override
	public Collection getWebServiceCommands(IContext oContext) throws PortalException{
		// Only view and getIcon are exposed here; the paging commands are added by
		// ViewableContainerPolicy.
		Collection commands = super.getWebServiceCommands(oContext);		
		commands.add(getCommand(oContext,"view"));
        commands.add(getCommand(oContext, "getIcon"));
		return commands;
	}
}
