/*
 * OSGi component that turns an uncaught throwable into an error response. handleException takes
 * the request-scoped exception bean, records the throwable in it and logs it. It then sets the
 * HTTP status from the type of the throwable's cause and hands the bean to the dispatch manager's
 * handleError for rendering. The bean lives in request scope under the key "exceptionbean", which
 * hasExceptionBean, getExceptionBean and removeExceptionBean all share. Activation and
 * deactivation are left to Manager.
 */
package com.talrero.portal.framework.error.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.framework.ICurrentResourceResolver;
import com.talrero.portal.framework.IDispatchManager;
import com.talrero.portal.framework.IErrorManager;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.ResourceNotFoundException;
import com.talrero.portal.framework.error.ExceptionBean;
import com.talrero.portal.framework.error.IExceptionBean;
import com.talrero.portal.framework.impl.Manager;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.service.meta2.IDBOStorageService;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.event.ecs.IEventContainerSupport;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component (service = { IErrorManager.class, IComponentProvider.class }, property = "name:String=errorManager", immediate = true)
public class ErrorManager extends Manager implements IErrorManager
{

	//-------------------------------------------------------

	private Logger logger = LoggerFactory.getLogger ( getClass () );

	//-------------------------------------------------------

	protected final static int INITIAL_POOL_SIZE = 10;
	protected final static int MAX_POOL_SIZE = 50;

	//-------------------------------------------------------

	public ErrorManager ()
	{
	}

	//-------------------------------------------------------
	//	 OSGi
	//-------------------------------------------------------

	@Reference
	protected void bindEventSystem (IEventContainerSupport eventSystem)
	{
		// The bind methods keep no reference and only log. As mandatory references under
		// Declarative Services defaults, they hold back activation until these services are
		// available.
		if (logger.isTraceEnabled ())
			logger.trace ( "Bound IEventContainerSupport" );
	}

	@Reference
	protected void bindMetaManager (IMetaManager metaManager)
	{
		if (logger.isTraceEnabled ())
			logger.trace ( "Bound IMetaManager" );
	}

	// The target filter binds only a storage service whose metaContext property is "default".
	@Reference (target = "(metaContext=default)")
	protected void bindDBOStorageService (IDBOStorageService service)
	{
		if (logger.isTraceEnabled ())
			logger.trace ( "Bound IDBOStorageService" );
	}

	//-------------------------------------------------------

	@Activate
	@Override
	protected void activate (Map<String, Object> config)
	throws InitializationException
	{
		super.activate ( config );
	}

	//-------------------------------------------------------

	@Deactivate
	@Override
	protected void deactivate ()
	{
		super.deactivate ();
	}

	//-------------------------------------------------------

	public void handleException (HttpServletRequest request, HttpServletResponse response, Throwable t)
	{
		IExceptionBean exceptionBean = null;

		try
		{
			// If acquiring the context or bean throws anything, a fresh bean is used instead; it
			// is not stored in the request, so later getExceptionBean calls in the same request
			// will not see it.
			exceptionBean = getExceptionBean ( ContextFactory.acquireContext ( request ) );
		}
		catch (Throwable x)
		{
			exceptionBean = new ExceptionBean ();
		}

		// An exception already recorded in the bean wins. Only when none is recorded and t is an
		// Exception is t stored, and t is then re-read so later steps use what the bean holds.
		if ((exceptionBean.getException () == null) && (t instanceof Exception))
		{
			exceptionBean.setException ( (Exception) t );
			t = exceptionBean.getException ();
		}

		logger.error ( t.getMessage (), t );

		// The status is chosen from the direct cause, or from t itself when there is none. For
		// example, a wrapper whose cause is ResourceNotFoundException gives 404; only one level is
		// unwrapped.
		Throwable cause = t.getCause ();
		if (cause == null)
		{
			cause = t;
		}

		if (cause instanceof ResourceNotFoundException)
		{
		  response.setStatus ( HttpServletResponse.SC_NOT_FOUND );

			try
			{
				ICurrentResourceResolver resolver = ((IWebApplication) getComponentProvider ()).getCurrentResourceResolver ();
				// For a 404 the current resource is switched to the URI acquired for
				// "folder.help". If that lookup fails, the 404 status still stands.
				resolver.setCurrentResource ( PortalSystem.getPortalSystem ().acquireURI ( "folder.help" ) );
			}
			catch (PortalException ex)
			{
			}
		}
		else if (cause instanceof PortalAccessException)
		{
		  response.setStatus ( HttpServletResponse.SC_FORBIDDEN );
		}
		else
		{
		  response.setStatus ( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );

			// A non-Exception throwable such as an Error is wrapped so the bean holds an
			// Exception. This replaces any exception the bean already had, but it happens only in
			// the 500 branch.
			if (!(t instanceof Exception))
			{
				exceptionBean.setException ( new Exception ( t ) );
			}
		}

		try
		{
			IDispatchManager dispatchManager = ((IWebApplication) getComponentProvider ()).getDispatchManager ();
			// The dispatch manager renders the error from the bean. A PortalException from it
			// leaves only the status set above.
			dispatchManager.handleError ( request, response, exceptionBean );
		}
		catch (PortalException ex)
		{
		}
	}

	//-------------------------------------------------------

	public boolean hasExceptionBean (IContext context)
	{
		return null != context.getAttribute ( "exceptionbean", IContext.SCOPE_REQUEST );
	}

	//-------------------------------------------------------

	public IExceptionBean getExceptionBean (IContext context)
	{
		// The bean is created lazily and stored, so every call within one request returns the same
		// instance until removeExceptionBean clears it.
		Object attribute = (IExceptionBean) context.getAttribute ( "exceptionbean", IContext.SCOPE_REQUEST );
		if (attribute == null)
		{
			attribute = new ExceptionBean ();
			context.setAttribute ( "exceptionbean", attribute, IContext.SCOPE_REQUEST );
		}

		return ((IExceptionBean) attribute);
	}

	//-------------------------------------------------------

	public void removeExceptionBean (IContext context)
	{
		context.removeAttribute ( "exceptionbean", IContext.SCOPE_REQUEST );
	}

	//-------------------------------------------------------
}
