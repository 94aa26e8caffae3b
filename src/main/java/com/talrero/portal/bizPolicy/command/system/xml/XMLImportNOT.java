package com.talrero.portal.bizPolicy.command.system.xml;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.xml.XMLUtil;

import java.util.List;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.w3c.dom.Element;
import org.w3c.dom.traversal.NodeIterator;

@Component(
        service = ICommand.class,
        property = {
                "name:String=xmlImport",
                "type:String=not",
                "category:String=system",
                "securityRealm:String=securityrealm.command.restricted",
                "axsrft:Boolean=true"
        },
        immediate = true
)
public class XMLImportNOT extends XMLImport {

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
		// Child elements run first, and the return_result they leave is what gets negated, so this
		// must stay ahead of the read below.
		NodeIterator nodeIterator = new XMLUtil.NodeListIterator(configElem.getChildNodes());
		super.xmlImportList(context, nodeIterator, null, uriList);
		Object result = getContextVariable(context, "return_result");
		if (result instanceof Boolean)
		{
		  // A Boolean result is simply inverted.
		  result = new Boolean(!(Boolean)result);
		  setContextVariable(context, "return_result", result);
		} else if (result instanceof String)
		{
		  // Any string other than "true", in any case, counts as false, so "yes" or "" becomes
		  // TRUE.
		  boolean isTrue = "true".equalsIgnoreCase((String)result);
		  result = new Boolean(!isTrue);
		  setContextVariable(context, "return_result", result);
		} else
		{
		  // The NULL_RESULT marker counts as no result; no result gives TRUE, and any other object
		  // gives FALSE.
		  if (NULL_RESULT.equals(result))
		    result = null;
		  if (result == null)
		  {
  		  setContextVariable(context, "return_result", Boolean.TRUE);
		  } else
		  {
        setContextVariable(context, "return_result", Boolean.FALSE);		    
		  }
		}
		// The outcome travels only through return_result; no URI is returned.
		return null;
    }
}
