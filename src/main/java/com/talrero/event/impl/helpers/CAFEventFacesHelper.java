package com.talrero.event.impl.helpers;

import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.framework.faces.context.PortalInprocRequest;
import com.talrero.portal.framework.faces.context.PortalInprocResponse;

import java.util.Map;

import javax.faces.FactoryFinder;
import javax.faces.context.FacesContext;
import javax.faces.context.FacesContextFactory;
import javax.faces.lifecycle.Lifecycle;
import javax.faces.lifecycle.LifecycleFactory;
import javax.servlet.ServletContext;

/** A helper class to reduce implementation specificness. */
public class CAFEventFacesHelper
{
   /*--------------------------------------------------------------------*\
   |  Constants
   \*--------------------------------------------------------------------*/
   
   /** Request map key storing the name of the event handler (the
     * servlet context name). */
   private static final String EVENT_HANDLER_KEY = "_eventHandlerID";
   
   /** Request map key storing the context classloader that was active
     * before the faces context was created. */
   private static final String EVENT_CLASSLOADER_KEY = "_evcl";

   /*--------------------------------------------------------------------*\
   |  Methods
   \*--------------------------------------------------------------------*/
   
   /**
	* Gets a new FacesContext instance.
	* @param context - the ServletContext to get the faces context from 
	* (often taken from a webapp).
	* @return The faces context associated with the given ServletContext
	*/
   @Deprecated
   public static FacesContext getFacesContext(ServletContext context)
	  throws PortalException
   {
	  // Captures the name before the classloader switch so it can be stored in the request map
	  // alongside the caller's loader.
	  String servletContextName = context.getServletContextName();
	  ClassLoader currentClassLoader = 
		 Thread.currentThread().getContextClassLoader();
	  ClassLoader cl = ContextUtils.getWebAppClassLoader(context);
	  // The factories below are looked up through the thread context classloader, so it must point
	  // at the web app's loader first; the caller's loader is saved for releaseFacesContext to
	  // restore.
	  Thread.currentThread().setContextClassLoader(cl);
	  try
	  {
		 FacesContextFactory fcf = (FacesContextFactory)
			FactoryFinder.getFactory(FactoryFinder.FACES_CONTEXT_FACTORY);
		 
		 IContext ctx = ContextFactory.acquireContext(true);
		 PortalInprocRequest request = new PortalInprocRequest(ctx);
		 PortalInprocResponse response = new PortalInprocResponse(ctx);
		 LifecycleFactory lcf = (LifecycleFactory)
			FactoryFinder.getFactory(FactoryFinder.LIFECYCLE_FACTORY);
		 Lifecycle lifecycle = lcf.getLifecycle(LifecycleFactory.DEFAULT_LIFECYCLE);
		 FacesContext facesContext = fcf.getFacesContext(
			context, request, response, lifecycle);
		 
		 // The caller's classloader is stored only when a context was created; on a null return
		 // the thread keeps the web app's loader and nothing records the old one.
		 if (facesContext != null)
		 {
			Map<String,Object> requestMap = 
			   facesContext.getExternalContext().getRequestMap();
			requestMap.put(EVENT_CLASSLOADER_KEY, currentClassLoader);
			requestMap.put(EVENT_HANDLER_KEY, servletContextName);
		 }
		 return facesContext;
	  }
	  catch (Exception e)
	  {
		 // On failure the original loader is put back here because no faces context exists to
		 // carry it to releaseFacesContext.
		 Thread.currentThread().setContextClassLoader(currentClassLoader);
		 throw new PortalException(e);
	  }
   }
   
   /**
	* Releases the given FacesContext and restores the old classloader.
	* @param facesContext
	*/
   @Deprecated
   public static void releaseFacesContext(FacesContext facesContext)
   {
	  Map<String,Object> requestMap = 
		 facesContext.getExternalContext().getRequestMap();
	  ClassLoader currentClassLoader = (ClassLoader)
		 requestMap.get(EVENT_CLASSLOADER_KEY);
	  // Restores the loader saved by getFacesContext; this must run before release() clears the
	  // request map that holds it.
	  Thread.currentThread().setContextClassLoader(currentClassLoader);
	  facesContext.release();
   }   

   /**
	* Sets the FacesContext instance on the current thread.
	* @param facesContext - to set as the current instance
	* @throws Exception If the call to set the faces context fails
	*/
   @Deprecated
   public static void setFacesContextInstance(FacesContext facesContext)
	  throws Exception
   {
	  ContextUtils.setCurrentFacesContext(facesContext);
   }
}
