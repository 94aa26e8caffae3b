package com.talrero.portal.portlet.wm_cforms_submit.command;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.framework.FrameworkException;
import com.talrero.portal.framework.impl.PortalServlet;
import com.talrero.portal.framework.portlet.IPortletController;
import com.talrero.portal.framework.portlet.beans.BasicPortletBean;
import com.talrero.portal.framework.portlet.beans.rest.RestfulURLBuilder;
import com.talrero.portal.framework.session.impl.JumpingBean;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.portlet.IPortletMechanics;
import com.talrero.portal.mech.portlet.IPortletProxyMechanics;
import com.talrero.portal.mech.storage.IFolderMechanics;
import com.talrero.portal.mech.storage.page.PageData;
import com.talrero.portal.mech.storage.page.PortletData;
import com.talrero.portal.mech.storage.page.PortletHelper;
import com.talrero.portal.resources.Framework;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.impl.ThingIDList;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.service.portlet.IPortletControllerBean;
import com.talrero.portal.service.portlet.IPortletURL;
import com.talrero.portal.service.portlet.info.IPortletMethodInfo;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.URI;
import com.talrero.portal.system.init.InitializationException;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered as an OSGi command under COMMAND_NAME; the axsrft flag is a property of the
 * registration.
 */
@Component(service = ICommand.class, property = {"name:String=" + FinishCompositeForm.COMMAND_NAME,
		"category:String=cforms", "axsrft:Boolean=true"}, immediate = true)
public class FinishCompositeForm extends Command {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

	public static final String COMMAND_NAME = "FinishCompositeForm";
	
	/** Parameter containing ordering of portlets */
	public static final String PARAM_ORDERING = "ordering";
	
	/** The finish method of the composite forms portlets */ 
	public static final String PROPERTY_FINISH_METHOD = "finishMethod";
	
	/** Attr set before execution of finish method */ 
	public static final String ATTR_PORTLET_METHOD = "portletmethod";

	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
		super.activate(config);
	}

	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}

	/** @see AbstractCommand#getCommandBeanClassName() */
	protected String getCommandBeanClassName() {
		return FinishCompositeFormCommandBean.class.getName();
	}

	/** @see Command#getReturnType() */
	public Class<?> getReturnType() {
		return Void.class;
	}
	
	/** @see Command#handle(com.talrero.portal.bizPolicy.IContext, com.talrero.portal.bizPolicy.command.ICommandBean) */
	public Object handle(IContext context, ICommandBean commandBean)
		throws BizException {
		FinishCompositeFormCommandBean bean = (FinishCompositeFormCommandBean) commandBean;
		execute(context, bean.getResourceURI(), bean.getSubmitPortlet(), bean.getProperties());
		return null;
	}

	/**
	 * Execute this command, which means
	 *    1) List all portlets of the composite form
	 *    2) For each portlet build a command which will call the finish method
	 *    3) For each command call the handle() method
	 *    4) Determine the return URL and set it
	 * @param context
	 * @param formUri
	 */
	public void execute(IContext context, IURI formUri, IURI submitButtonUri, Map properties)
		throws BizException	{
		// Order matters: navigational state must be restored before the beans are built, so finish
		// methods see the state from the referring page.
		try {
			// Get the URL builder for the current request
			RestfulURLBuilder builder = RestfulURLBuilder.getInstance(PortalServlet.getCurrentRequest());
			
			// Restore controller bean state from the referral URL.
			initializeControllerBeans(builder, context);
			
			// List the portlets of the composite form (either from property or from folder)
			List<IPortletBean> portlets = listPortlets(context, formUri, submitButtonUri, properties);
			
			// Execute the finish method for each the portlet
			for (int i = 0; i < portlets.size(); i++) {
				IPortletBean portletBean = portlets.get(i);
				executePortletCommand(context, formUri, submitButtonUri, properties, portletBean);
			}
			
			// Determine if there is any finish URL set from either the composite form or the submit button
			setReturnUrl(context, formUri, submitButtonUri, properties, portlets);
		} catch (BizException e) {
			throw e;
		} catch (PortalException e) {
			// Checked portal and URL failures are wrapped so callers only see BizException; a
			// BizException itself is rethrown unchanged.
			throw new BizException(e, COMMAND_NAME);
		} catch (MalformedURLException e) {
			throw new BizException(e, COMMAND_NAME);
		}
	}
	
	/**
	 * List all instances of the composite form
	 *  1) Check for the value of the property "ordering" 
	 *  2) Otherwise use the portlet order of the page data
	 *  3) Get the portlet bean for each portlet id
	 * @param ctx
	 * @param formUri
	 * @param submitButtonUri
	 * @param properties
	 * @return
	 * @throws PortalException
	 */
	protected List<IPortletBean> listPortlets(IContext ctx, IURI formUri, IURI submitButtonUri, Map properties) throws PortalException {
		// A comma-separated ordering overrides the folder's page layout; for example "a,b" runs a
		// then b.
		String ordering = (String) properties.get(PARAM_ORDERING);
		ThingIDList list = null;
		
		// No ordering: take portlets in the folder's layout order, after applying the user's
		// personalization, so the order matches what the user sees.
		if (ordering == null) {
			IThingID formId = (IThingID) formUri;
	        IFolderMechanics fm = (IFolderMechanics)getMechanics(formUri);

			// Gets the page data for this composite form.
			PageData page = fm.getPageData(formId, ctx.getUserID());

            // Apply the user's personalization to the page data.
            fm.personalizePageData(formId, ctx.getUserID(), page);
		
			// Use the portlet order of the page data.
			list = new ThingIDList(16);
			List<PortletData> listPortlets = page.listPortlets( new ArrayList< PortletData >() );
	    	Iterator<PortletData> i = listPortlets.iterator();
	    	while (i.hasNext()) {
	    		PortletData pd = i.next();
	    		list.add( ( IThingID ) pd.getUri() );
	    	}
		} else {
			StringTokenizer tokens = new StringTokenizer(ordering, ",");
			list = new ThingIDList(tokens.countTokens());
			while (tokens.hasMoreTokens()) {
				// Tokens are not trimmed, so spaces around commas become part of the URI text.
				IURI uri = PortalSystem.getPortalSystem().acquireURI(tokens.nextToken());
				// IThingIDList must only contain IThingID objects - we cannot add other subtypes of URIs.
				if (uri instanceof IThingID) {
					list.add((IThingID) uri);
				}
			}
		}
		List<IPortletBean> beanList = new ArrayList<IPortletBean>(); 
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				IThingID portletId = list.getThingID(i);
				// Each portlet gets its own copy of the request properties, with uri and
				// resourceURI pointing at that portlet, so one bean's entries never leak into
				// another.
				Map<String, Object> portletProperties = new HashMap<String, Object>(properties);
				portletProperties.put("uri", portletId.toString());
				portletProperties.put("resourceURI", portletId.toString());
	
				// Get the command for the next portlet
				// All commands executed by CompositeFormPortlet are executePortletMethod
		        // commands. Use the non-secure getCommand method. When the command is handled, its createBean
				// method will perform the security check.
	            ICommandManager cm = (ICommandManager)getComponentProvider();
	            ICommand cmd = cm.getCommand(ctx, "executePortletMethod", portletId);
	
				// Create the command bean
				ICommandBean commandBean = cmd.createBean(ctx, portletProperties);
				IPortletBean portletBean = (IPortletBean) commandBean;
	
				beanList.add(portletBean);
			}
		}
		return beanList;
	}
	
	/**
	 * Execute the finish method of the portlet of a composite forms 
	 * @param ctx
	 * @param formUri
	 * @param submitButtonUri
	 * @param properties
	 * @param portletBean
	 * @throws PortalException
	 */
	protected void executePortletCommand(IContext ctx, IURI formUri, IURI submitButtonUri, Map properties, IPortletBean portletBean) throws PortalException {
		IPortletControllerBean pcb = portletBean.getControllerBean();
		// A portlet without a controller bean aborts the whole submit rather than being skipped.
		if(pcb == null){
			throw new FrameworkException(Framework.class, "POP.007.0027");
		}
        String method = (String) pcb.getProperty(PROPERTY_FINISH_METHOD);
		// An empty method or the literal "void" marks a portlet with nothing to run on finish.
		if (!StringTools.isEmpty(method) && !"void".equals(method)) {
            try
            {
                // Need to set an attribute in the context so CompositeFormPortletBean can:
                // 1) not call methods that have no finish method
                // 2) keep track of what the final portlet method pushed
                ctx.setAttribute(ATTR_PORTLET_METHOD, method, IContext.SCOPE_REQUEST );
    			// Call the method
                // All commands executed by CompositeFormPortlet are executePortletMethod
                // commands. Use the non-secure getCommand method. When the command is handled, its createBean
                // method will perform the security check.
                ICommandManager cm = (ICommandManager)getComponentProvider();
                ICommand cmd = cm.getCommand(ctx, "executePortletMethod", portletBean.getPortletThingID());
    			// The bean built in listPortlets is reused as the command bean, so the portlet ID
    			// here must match the one it was created for.
    			cmd.handle(ctx, (ICommandBean) portletBean);
            }
            finally
            {
                // Remove the attribute whether we throw an exception or not
                ctx.removeAttribute( ATTR_PORTLET_METHOD, IContext.SCOPE_REQUEST );
            }
		}
	}

	/** 
	 * Set the return URL.
	 */
	protected void setReturnUrl(IContext ctx, IURI formUri, IURI submitButtonUri, Map properties, List<IPortletBean> portletBeans) throws PortalException {
		// Without a submit portlet the return URL is left unchanged.
		if (submitButtonUri != null) {	    
            // Default is the completion URL
            PortletHelper helper = new PortletHelper();
			PortletData pd = new PortletData(submitButtonUri);
			IPortletBean bean = helper.getInitializedBean(ctx, pd, true);
		    String url = ((BasicPortletBean) bean).getFinishUrl();
		    if (url != null && url.length() > 0) {
	            JumpingBean jump = JumpingBean.getBean(ctx);
	    	    jump.setJumpUrl(url);
	        }
            else if (portletBeans != null)
            {
            	// if there is no URL from composite form, check each portlet parameters

    			// Set up the final portlet URL
                IPortletURL portletURL = bean.createRenderUrl();
            	// Adds an empty-URI part with no parameters to the render URL.
            	IPortletURL undecoratedURL = portletURL.addPortletURL(new URI(""));
	            undecoratedURL.clearParameters();
	            // Also, set and clear the proper attributes that each individual portlet has 
	            // indicated requires changes to the portlet URL.
	    		Iterator<IPortletBean> beanIter = portletBeans.iterator();
	    		while (beanIter != null && beanIter.hasNext())
	    		{
	                IPortletBean portletBean = beanIter.next();
	    			// Each portlet's URL part is added even when it has no finish method, so its
	    			// current state carries into the return URL.
	    			IPortletURL generatedURL = portletURL.addPortletURL(portletBean.getPortletThingID());
					IPortletControllerBean pcb = portletBean.getControllerBean();
			        String method = (String) pcb.getProperty(PROPERTY_FINISH_METHOD);
					if (!StringTools.isEmpty(method) && !"void".equals(method)) {
		                IPortletMethodInfo methodInfo = portletBean.getPortletInfo().getControllerInfo().getMethod(method);
		                if (methodInfo != null)
		                {
		                    // Methods declaring clearStateAfter drop that portlet's parameters; a
		                    // defined default layout is applied as well.
		                    if (methodInfo.clearStateAfter())
		                    {
		                        generatedURL.clearParameters();
		                    }
		                    // Apply the method's default layout.
		                    if (methodInfo.getDefaultLayout() != null) {
		                        generatedURL.setPortletLayout(methodInfo.getDefaultLayout().getName());
		                    }
		                }
					}
	    		}
                // Now put it into the jump bean
	            JumpingBean jump = JumpingBean.getBean(ctx);
    			String returnURL = portletURL.toString();
	    	    jump.setJumpUrl(returnURL);
	        }
		}
	}
	
	/**
	 * Initialize the controller beans based on the referral info.
	 * @param builder
	 * @param context
	 */
	protected void initializeControllerBeans(RestfulURLBuilder builder, IContext context)
	{
		for (Iterator it = builder.getParamGroupsInfo().iterator(); it.hasNext(); )
		{
			RestfulURLBuilder.ParamGroupInfo gi = ( RestfulURLBuilder.ParamGroupInfo ) it.next();
			// Groups with an empty URI cannot be mapped to a portlet and are skipped.
			if("".equals(gi.getUri()))continue;
			try
			{
				IURI uri = PortalSystem.getPortalSystem().acquireURI(gi.getUri());
				IPortletMechanics mechanics = getPortletMechanics(uri);
				IPortletController pcb = null;
				if(mechanics != null){
					pcb = mechanics.getPortletController(context, uri);
				}
				if(pcb != null) pcb.setNavigationalState(gi.getParameterMap());
			}
			catch ( PortalException e )
			{
				// A group that fails to resolve is logged and skipped so the other portlets' state
				// is still restored.
				logger.error(e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Returns the portlet mechanics for the uri, or null if it has none.
	 * @param uri
	 * @return
	 * @throws PortalException
	 */
	private IPortletMechanics getPortletMechanics(IURI uri) throws PortalException {
		// Proxy portlets are unwrapped to their target's mechanics; URIs that are not portlets
		// yield null and are ignored by the caller.
		IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
		IMechanics mechanics = mm.getMechanics(uri);
		if(mechanics instanceof IPortletProxyMechanics){
			return ((IPortletProxyMechanics) mechanics).getPortletMechanics();
		}else if(mechanics instanceof IPortletMechanics){
			return ((IPortletMechanics) mechanics);
		}else{
			return null;
		}
	}

	/**
	 * Command Bean.
	 */
	public static class FinishCompositeFormCommandBean
		extends CommandBean {
        private static final long serialVersionUID = -7559874123162644422L;
		/** The composite form */
		protected IURI m_resourceURI = null;

		/** The submit porlet */
		protected IURI m_submitPortlet = null;

		/** @see CommandBean#release() */
		public void release() {
			// Clears both URIs before the superclass release so a reused bean does not carry over
			// the previous form.
			m_resourceURI = null;
			m_submitPortlet = null;
			super.release();
		}

		/**
		 * Getter for resourceURI property.
		 */
		public IURI getResourceURI() {
			return m_resourceURI;
		}

		/**
		 * Setter for resourceURI property.
		 *
		 * @param resourceURI the new resourceURI value.
		 */
		public void setResourceURI(IURI resourceURI) {
			m_resourceURI = resourceURI;
		}

		/**
		 * Getter for submitPortlet property.
		 */
		public IURI getSubmitPortlet() {
			return m_submitPortlet;
		}

		/**
		 * Setter for submitPortlet property.
		 *
		 * @param submitPortlet the new submitPortlet value.
		 */
		public void setSubmitPortlet(IURI submitPortlet) {
			m_submitPortlet = submitPortlet;
		}
	}

    public boolean isWebServiceEnabled() throws PortalException {
    	return false;
    }
}
