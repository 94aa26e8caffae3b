/*
 * Handles the system administrator's password-change form as an OSGi dispatch handler that extends
 * AuthenticateUser. handle changes the password only when the user is "sysadmin", the new and
 * confirmed passwords match, and the old password matches the stored admin hash. It then writes
 * the new password through DirPrincipalProvider and the modifyPrincipalEx command, starts a fresh
 * session and redirects to "/". If the change throws, handleException renders the login page
 * chosen by the login page rules or rethrows. Any other request gets a fresh session flagged as
 * sysadmin and a redirect to "/?changePass=true".
 */
package com.talrero.portal.framework.dispatch.handlers.system;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.command.dir.ModifyPrincipalEx;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.framework.FrameworkException;
import com.talrero.portal.framework.IErrorManager;
import com.talrero.portal.framework.IPortalServlet;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.auth.AuthInfo;
import com.talrero.portal.framework.dispatch.IDispatchHandler;
import com.talrero.portal.framework.presentation.PresentationData;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.dir.IDirSystemMechanics;
import com.talrero.portal.mech.rules.IRuleMechanics;
import com.talrero.portal.portlet.wm_xt_sysdirsvc.service.SystemDirPrincipalProvider;
import com.talrero.portal.service.dir.AuthenticationException;
import com.talrero.portal.service.dir.impl.DirPrincipalProvider;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IRule;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component
(
	service = IDispatchHandler.class,
	property = 
		{
            "name:String=handlesysadmin",
            "category:String=system",
            "authLevel:String=anonymous",
            "layout:String=/ui/portlets/wm_login/widget.jsp"
		},
	immediate = true
)

public class SysadminHandler 
	extends AuthenticateUser 
{
	private Logger logger = LoggerFactory.getLogger(getClass());
	// Set and cleared by the bind/unbind pair below; only handleException uses it, when it makes
	// the login page the current resource.
	private IPortalServlet portalServlet = null;
	
	// Declarative Services pairs unbindPortalServlet with this method through the bind/unbind
	// naming convention.
	@Reference
	protected void bindPortalServlet(IPortalServlet service)
	{
		if (logger.isTraceEnabled())
			logger.trace("Bound IPortalServlet");
		portalServlet = service;
	}
	
	protected void unbindPortalServlet(IPortalServlet service)
	{
		if (logger.isTraceEnabled())
			logger.trace("Unbound IPortalServlet");
		portalServlet = null;
	}
	
	@Override
	@Activate
	protected void activate(Map<String,Object> config) throws InitializationException
	{
		// The annotations here make Declarative Services call this override, which hands the
		// component properties on to AuthenticateUser.
		super.activate(config);
	}

	@Override
	@Deactivate
	protected void deactivate()
	{
		super.deactivate();
	}

	
	public int handle( HttpServletRequest request, HttpServletResponse response ) throws FrameworkException
	{
	
		try {
			// Only a request carrying "new-password" takes the change path; every other request,
			// and every failed check inside it, falls through to the redirect at the end.
			if(request.getParameter("new-password") != null)
			{
	
				String username = request.getParameter("username");
				String oldPassword = request.getParameter("password");
				String newPassword = request.getParameter("new-password");
				String confirmedPassword = request.getParameter("confirm-password");

				IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
				// The directory system mechanics supplies the stored admin user for the hash check
				// below.
				IDirSystemMechanics dsm = (IDirSystemMechanics)mm.getMechanics("directorysystem");
				
				
				// All four checks must pass, and matchHash runs only after the cheap ones succeed;
				// for example, new-password "a" with confirm-password "b" fails here and ends in
				// the "/?changePass=true" redirect.
				if("sysadmin".equals(username) && newPassword != null && newPassword.equals(confirmedPassword) && SystemDirPrincipalProvider.matchHash(dsm.getAdminUser(), username, oldPassword))
				{
	    		    // editSysAdmin adds "skipCheckAuth" to this same map before passing it on.
	    		    Map<String,Object> passMap = new HashMap<String,Object>();
	 			    passMap.put("password", newPassword);
	 			    
				    try
				    {
				        editSysAdmin (passMap);
				    }
				    catch( PortalException e )
				    {
				        // Returns 6 when a login page rule applies; otherwise the rethrown
				        // exception reaches the outer catch and becomes a FrameworkException.
				        return handleException (request, e);
				    }
				    
				    // After invalidate, getSession() creates a new session, so the success flag
				    // lands in a fresh session rather than the old one.
				    request.getSession().invalidate();
				    request.getSession().setAttribute("changePassSuccess", Boolean.TRUE);
				    return redirectToURL(request, Character.toString('/'));
				    
				}
			}
		} catch (PortalException pe) {
			// Wraps every PortalException from the change path, including those rethrown by
			// handleException.
			throw new FrameworkException(pe);
		}
	
	    /**
	    * Something has gone wrong.  Invalidate current request and go to login page for sysadmin.
	    */
	    request.getSession().invalidate();
	    // The flag is set on the new session created after invalidation, for the login page to
	    // read.
	    request.getSession().setAttribute("isSysAdmin", Boolean.TRUE);
	    return redirectToURL(request, "/?changePass=true");
	    
	}


	// When changing the sysadmin password fails, show the login page with the error
	// if a login page rule applies; otherwise rethrow the exception.
	private int handleException( HttpServletRequest request, PortalException exception ) throws PortalException
	{
		// Marks the current session as a login session before the error is shown.
		AuthInfo ai = AuthInfo.getAuthInfo(request.getSession());
		ai.setIsLoginSession(true);
		
		request.getSession().setAttribute("isSysAdmin", Boolean.TRUE);
	
	    /**
	    * Ensure that currentResource is set to loginpage instead of admin user so that tools that depend on *
	    * currentResource have the correct info.
	    **/
		PortalSystem ps = PortalSystem.getPortalSystem();
		IWebApplication webApplication = PortalSystem.getComponentProvider(IWebApplication.class);
		IErrorManager errorManager = webApplication.getErrorManager();
        IContext context = ContextFactory.acquireContext(request);
		// Stores the exception in the error manager's bean for this request context so the
		// rendered page can show it.
		errorManager.getExceptionBean( context ).setException( exception );
		IURI loginPageID = null;
		
		// If the rules mechanics is missing or of another type, loginPageID stays null and the
		// exception is rethrown.
		IMechanics m = PortalSystem.getComponentProvider(IMechanicsManager.class).getMechanics("wm_xt_portalrules");
		if( m instanceof IRuleMechanics )
		{
			IRuleMechanics rulesMech = (IRuleMechanics)m;
			// Picks the login page rule for the current user from the folder named by
			// "loginpage.rule.folder".
			IThingID ruleID = rulesMech.getRuleForUser( (IThingID)ps.acquireURI("loginpage.rule.folder"), context.getUserID() );
			if (ruleID != null)
			{
				IRule rule = (IRule)ruleID.getThing();
				// A rule with an empty target leaves loginPageID null, which also ends in a
				// rethrow.
				if (!com.talrero.caf.common.StringTools.isEmpty(rule.getTargetURI()))
					loginPageID = ps.acquireURI( rule.getTargetURI() );
			}
		}
		
	    // instanceof is false for null, so this covers both the no-rule case and a target that is
	    // not a thing.
	    if( loginPageID instanceof IThingID)
	    {
	    	// Render the login page as the current resource
			IThingID thingID = (IThingID)loginPageID;
			String type = thingID.getMetaContext().getXTypeService().getXTypeName( thingID.getXTypeID() );

			// The servlet, the presentation layout and the context are all pointed at the login
			// page so tools reading the current resource agree.
			portalServlet.setCurrentResource( loginPageID );
			PresentationData pData = PresentationData.getPresentationData(request);
			pData.setLayout("loginPage");
	
		    context.setCurrentResource( loginPageID );
		    context.setCurrentResourceType(type);
		    // Returns 6 to the dispatcher instead of redirecting, unlike the other paths in
		    // handle.
		    return 6;
	    }
	    else
	    	throw exception;
	}


	/**
	 * Changes the sysadmin user's attributes to the supplied values, skipping the authentication check.
	 *
	 * @param	props=Map of new properties and values for this user.  Key is user property control (String), value is Object
	 * @throws	PortalException if any problems occur
	 */
	private static void editSysAdmin( Map<String,Object> props )
		throws PortalException
	{
		// Mutates the caller's map; the same map, flag included, becomes the command's attribute
		// map below.
		props.put("skipCheckAuth", "true");		
		// A false result is turned into an AuthenticationException keyed by "dir.admin.user", and
		// the command below is not run.
		if( !DirPrincipalProvider.modifyPassword("sysadmin", props) )
        {
            throw new AuthenticationException("dir.admin.user"); 
        }
		
		IURI principalUri = PortalSystem.getPortalSystem().acquireURI("dir.admin.user");
		
		// Modify principal command
		ICommandManager cm = PortalSystem.getComponentProvider(ICommandManager.class);
	
		// Runs the command under the admin context, not the requesting user's context.
		IContext context = ContextFactory.acquireAdminContext();
		ICommand cmd = cm.getCommand(context, "modifyPrincipalEx", principalUri);
		ModifyPrincipalEx.ModifyPrincipalBeanEx bean = new ModifyPrincipalEx.ModifyPrincipalBeanEx();
		bean.setPrincipalURI(principalUri);
		bean.setAttrMap(props);
		cmd.handle(context, bean);
	}
}
