/*
 * Evaluates one arg element and appends the value to the arg_list context variable, which an
 * enclosing call element installs. The value is a context variable named by the value attribute,
 * that attribute's literal text, or the return_result produced by running the element's children.
 */
package com.talrero.portal.bizPolicy.command.system.xml;

import com.talrero.caf.common.StringTools;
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

/**
 * import element: arg
 * 
 * Evaluates an argument and appends it to the current argument list
 */
@Component(
		service=ICommand.class,
		property={
				"name:String=xmlImport",
				"type:String=arg",
				"category:String=system",
				"securityRealm:String=securityrealm.command.restricted",
				"axsrft:Boolean=true"
		},
		immediate=true
)		

public class XMLImportArg extends XMLImport
{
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
	protected IURI importNode(IContext a_context, Element a_configElem, IURI a_parent, List<IURI> a_uriList) throws BizException, PortalException, PortalAccessException
	{
		final String VALUE = "value";
		String valueName = a_configElem.getAttribute(VALUE);
			
		Object returnResult = null;
		if(StringTools.notEmpty(valueName) ) 
		{
			returnResult = getContextVariable(a_context, valueName);
			// No variable by that name means the text itself is the argument, so value="42" passes
			// the string "42" unless a variable named 42 exists.
			if(returnResult == null) 
			{
				// allow the arg@value attribute be used as a direct value
				returnResult = valueName;
			}
		}
		else 
		{
			// Cleared first so a result left by an earlier call is not taken as this argument when
			// the children produce none.
			removeContextVariable(a_context, "return_result");
			NodeIterator nodeIterator = new XMLUtil.NodeListIterator(a_configElem.getChildNodes());
			super.xmlImportList(a_context, nodeIterator, null, a_uriList);		
			returnResult = getContextVariable(a_context, "return_result");

			// NULL_RESULT marks a call that returned null; it becomes a real null argument here.
			if(returnResult == NULL_RESULT) 
			{
				returnResult = null;
			}
		}
	
		@SuppressWarnings("unchecked")
		List<Object> argList = (List<Object>) getContextVariable(a_context, "arg_list");
		
		// Requires arg_list to be set already; XMLImportCall installs it for its children, so
		// argument order follows element order.
		argList.add(returnResult);
		
		return null;
	}
}
