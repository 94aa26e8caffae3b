package com.talrero.portal.bizPolicy.command.system.xml;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.ObjectUtil;
import com.talrero.rtl.util.xml.XMLUtil;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ClassUtils;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.traversal.NodeIterator;

@Component
(
    service   = ICommand.class,
    immediate = true,
    property =
    {
       "name:String=xmlImport",
       "type:String=new",
       "category:String=system",
       "securityRealm:String=securityrealm.command.restricted",
       "axsrft:Boolean=true"
    }
)
public class XMLImportNew extends XMLImport {
    private Logger logger;

    public XMLImportNew() {
      logger = LoggerFactory.getLogger(getClass());
    }    

    @Override
    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException {
        super.activate(config);
    }

    @Override
    @Deactivate
    protected void deactivate() {
        super.deactivate();
    }
    
    protected IURI importNode
    (
        IContext          context,        
        Element           configElem, 
        IURI              parent,
        List<IURI>        uriList
    ) throws BizException, PortalException, PortalAccessException
	{
	  String className = configElem.getAttribute("class");
	  List<Object> argValues = new ArrayList<Object>();
	  // Any enclosing arg_list is saved so that it is not lost while this element collects its own
	  // arguments.
	  Object currentArgList = getContextVariable(context, "arg_list");
	  try
	  {
		// While the children run, arg_list is this fresh list; its contents afterwards become the
		// constructor arguments, in order.
		setContextVariable(context, "arg_list", argValues);
		NodeIterator nodeIterator = new XMLUtil.NodeListIterator(configElem.getChildNodes());
		super.xmlImportList(context, nodeIterator, null, uriList);
	  }
	  finally
	  {
		// Only a non-null earlier list is put back; with none, arg_list still refers to argValues
		// after this returns.
		if (currentArgList != null)
		  setContextVariable(context, "arg_list", currentArgList);
	  }
	  try
	  {
	    Class<?> clas = ObjectUtil.getClass(className);
	    Constructor<?>[] constructors = clas.getConstructors();
	    Constructor<?> c, found = null;
	    // The first public constructor is taken whose arity matches and whose parameters accept
	    // each argument, with autoboxing allowed; a null argument fits any non-primitive
	    // parameter. getConstructors returns no set order, so among several fits the pick is not
	    // fixed.
	    for (int i = 0; i < constructors.length; i++)
	    {
	      c = constructors[i];
	      Class<?>[] cparams = c.getParameterTypes();
	      
	      if (cparams.length == argValues.size())
	      {
	        boolean paramsMatched = true;
	        Object value;
	        for (int k = 0; k < argValues.size(); k++)
	        {
	          value = argValues.get(k);
	          if (!ClassUtils.isAssignable(value == null ? null : value.getClass(), cparams[k], true))
	          {
	            paramsMatched = false;
	            break;
	          }
	        }
	        if (paramsMatched)
	        {
	          found = c;
	          break;
	        }
	      }
	    }
	    
	    if (found != null)
	    {
	      Object object = found.newInstance(argValues.toArray());
	      setContextVariable(context, "return_result", object);
	    }
	    else
	    {
	      // When nothing fits, return_result becomes NULL_RESULT, which the NOT command treats as
	      // no result.
	      logger.warn("Could not create class: " + className);
	      setContextVariable(context, "return_result", NULL_RESULT);
	    }
	    
	  }
	  catch (Exception e)
	  {
	    // Load and constructor failures are only logged; return_result keeps its earlier value.
	    logger.warn(e.getMessage(), e);
	  }
	  return null;
    }
}
