/*
 * Runs a call element: gathers arguments, finds a method by reflection, invokes it and stores the
 * result in the return_result context variable for an enclosing arg element to read. Arguments
 * come from one context variable named by arg, or from child arg elements run against a fresh
 * arg_list. A staticMethod is looked up on a class loaded from the calling web application, from a
 * bundle, or by name. Otherwise methodName is invoked on a context object or on a new instance of
 * class.
 */
package com.talrero.portal.bizPolicy.command.system.xml;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.framework.IPortletContainer;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.portletcontainer.IPortletApplication;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.service.bundle.IBundleManager;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.ObjectUtil;
import com.talrero.rtl.util.xml.XMLUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.osgi.framework.Bundle;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.traversal.NodeIterator;

/**
 * import element: call
 * 
 * Invokes a method with the collected arguments and stores the result
 */
@Component(
		service=ICommand.class,
		property={
				"name:String=xmlImport",
				"type:String=call",
				"category:String=system",
				"securityRealm:String=securityrealm.command.restricted",
				"axsrft:Boolean=true"
		},
		immediate=true
)		


public class XMLImportCall extends XMLImport 
{

	private Logger logger = LoggerFactory.getLogger(this.getClass());

	@Activate
	protected void activate(Map<String, Object> properties) throws InitializationException
	{
		super.activate(properties);
	}
	
	@Deactivate
	protected void deactivate()
	{
		super.deactivate();
	}
	
	@Override
	@SuppressWarnings("unchecked")
	protected IURI importNode(IContext a_context, Element a_configElem, IURI a_parent, List<IURI> a_uriList) throws BizException, PortalException, PortalAccessException
	{
		String className = a_configElem.getAttribute("class");
		String object = a_configElem.getAttribute("object");
		String methodName = a_configElem.getAttribute("method");
		String staticMethod = a_configElem.getAttribute("staticMethod");
		String arg = a_configElem.getAttribute("arg");
		List<Object> argValues = new ArrayList<Object>();

		if( StringTools.notEmpty(arg) ) 
		{
			argValues.add(getContextVariable(a_context, arg));
		}
		else 
		{ 
			// The outer list is saved because a call element can sit inside an arg element of
			// another call, and each level needs its own list.
			Object currentArgList = getContextVariable(a_context, "arg_list");
			try 
			{
				// Children append into argValues through the shared arg_list variable, so their
				// order gives the parameter order.
				setContextVariable(a_context, "arg_list", argValues);
				NodeIterator nodeIterator = new XMLUtil.NodeListIterator(a_configElem.getChildNodes());
				super.xmlImportList(a_context, nodeIterator, null, a_uriList);		
			}
			finally 
			{
				// The outer list is put back even if a child throws; when there was none, this
				// call's list stays in the context.
				if(currentArgList != null) {
					setContextVariable(a_context, "arg_list", currentArgList);
				}
			}
		}
			
		try
		{
			Object resultValue = null;

			if( StringTools.notEmpty(staticMethod) ) 
			{

				Class<?> clas = null;
				// Request-scoped properties of the component doing the import decide which class
				// loader is tried first.
				Map<String, Object> componentProps = (Map<String, Object>)a_context.getAttribute("componentProperties", IContext.SCOPE_REQUEST);
				if (componentProps != null)
				{
					String appName = (String)componentProps.get("name");
					if (appName.endsWith(".war"))
					{
						// For a name such as "shop.war" the suffix is cut, leaving "shop" as the
						// portlet application name.
						appName = appName.substring(0, appName.length() - ".war".length());
						IWebApplication webapp = PortalSystem.getComponentProvider(IWebApplication.class);
						IPortletContainer container = webapp.getPortletContainer();
						IPortletApplication app = container.getPortletApplication(appName);
						if (app != null)
						{
							ClassLoader cl = app.getClassLoader();
							try
							{
								clas = cl.loadClass(className);
							}
							catch (Exception e)
							{
								// A load failure is only logged; the lookup then falls back to
								// ObjectUtil.getClass below.
								logger.info("Unable to load class: " + className);
							}
						}
					}
					else if (appName.endsWith(".pdp") && !PortalSystem.isLibraryMode())
					{
						// This bundle lookup is reached only for .pdp names outside library mode.
						IBundleManager bundleMgr = PortalSystem.getComponentProvider(IBundleManager.class);
						Bundle bundle = bundleMgr.getBundleByFileName(appName);
						if (bundle != null)
						{
							clas = bundle.loadClass(className);
						}
					}
				}
				
				if (clas == null)
				{
					clas = ObjectUtil.getClass(className);
				}

				if( clas != null ) 
				{
					// The method is chosen by name and by the collected argument values;
					// convertListTypes then adapts the values to its parameter types.
					Method m = ObjectUtil.getMatchingMethod(clas, staticMethod, argValues);
					
					if(m != null)
					{
						logger.debug("Invoking static method [" + staticMethod + "] of class [" + className);
						Object[] arguments = ObjectUtil.convertListTypes(m.getParameterTypes(), argValues.toArray());
						// A null receiver invokes the method statically.
						resultValue = m.invoke(null, arguments);
					}
					else
					{
						logger.debug("Unable to find static method [" + staticMethod + "] of class [" + className);
					}
				}				
			}
			else {
				Object instance = null;
				
				if( StringTools.notEmpty(object) ) 
				{
					instance = getContextVariable(a_context, object);
				}
	
				// A new instance of class is made only when object names no context variable
				// holding a value.
				if(instance == null && StringTools.notEmpty(className)) 
				{
					instance = ObjectUtil.createObject(className);
				}
	
				if( instance != null )
				{
					Method m = ObjectUtil.getMatchingMethod(instance.getClass(), methodName, argValues);
					
					if(m != null)
					{
						Object[] arguments = ObjectUtil.convertListTypes(m.getParameterTypes(), argValues.toArray());
						logger.debug("Invoking method: " + methodName + " of " + instance);
						resultValue = m.invoke(instance, arguments);
					}
				}
			}
			
			// A null result, also when no method or instance was found, is stored as the
			// NULL_RESULT marker, which XMLImportArg turns back into null.
			if(resultValue == null){
				resultValue = NULL_RESULT;
			}	
			
			setContextVariable(a_context, "return_result", resultValue);
		}
		catch(Exception e)
		{
			// Any failure here, including exceptions thrown by the invoked method, is logged and
			// swallowed; return_result then keeps its earlier value.
			logger.warn(e.getMessage(), e);
		}
		
		return null;
	}
}
