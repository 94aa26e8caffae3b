/*
 * Turns acl import elements into aliases whose value is a number built from access rights, and
 * records existing aliases back into acl or delete elements. On import, importNode parses the
 * value attribute as a comma separated list of right names and resolves each name to a number. It
 * then stores the total through the alias mechanics under the alias attribute. On recording,
 * acceptRecord reads the alias's stored value, decodes it with RightSet and writes the right names
 * from rightNamesCache into a new acl element; if the alias no longer resolves it writes a delete
 * element instead.
 */
package com.talrero.portal.bizPolicy.command.system.xml;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.system.xml.record.IXMLImportElementVisitor;
import com.talrero.portal.bizPolicy.command.system.xml.record.RecordingContext;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.alias.IAliasMechanics;
import com.talrero.portal.resources.BizPolicy;
import com.talrero.portal.service.cache.caches.IAliasValue;
import com.talrero.portal.service.meta2.access.IAccessRight;
import com.talrero.portal.service.meta2.access.IRightSet;
import com.talrero.portal.service.meta2.access.RightSet;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.ObjectUtil;
import com.talrero.rtl.util.xml.XMLUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

/**
 * Imports acl records into the data model
 */
@Component(
		service=ICommand.class,
		property={
				"name:String=xmlImport",
				"type:String=acl",
				"category:String=system",
				"securityRealm:String=securityrealm.command.restricted",
				"axsrft:Boolean=true"
		},
		immediate=true
)		

public class XMLImportAcl extends XMLImport implements IAccessRight
{
	
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	// Static, so every instance shares it, and filled once by the initializer below; it maps each
	// integer that RightSet.toIntArray yields to the right name written back into the value
	// attribute when recording.
	protected static Map<Integer, String> rightNamesCache = new TreeMap<Integer, String>();
	
	// Initialize a cache of right names
	static {
		rightNamesCache.put(new Integer(0), "READ");
		rightNamesCache.put(new Integer(4), "MODIFY");
		rightNamesCache.put(new Integer(7), "DELETE");
		rightNamesCache.put(new Integer(6), "MODIFY_PERMISSION");
		rightNamesCache.put(new Integer(2), "CREATE_ITEM");
		rightNamesCache.put(new Integer(1), "CREATE_CONTAINER");
		rightNamesCache.put(new Integer(3), "CREATE_REFERENCE");
		rightNamesCache.put(new Integer(5), "MODIFY_REFERENCE");
		rightNamesCache.put(new Integer(8), "DELETE_REFERENCE");
	}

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
		// Running total of the resolved rights; each name's number is added, so "READ, MODIFY"
		// stores the sum of the numbers READ and MODIFY resolve to.
		int accessRights = 0;
		
		String value = a_configElem.getAttribute("value");
		
		if(StringTools.isEmpty(value))
		{
			throw new PortalException( BizPolicy.class, "POP.002.0062"); // Access rights value is not specified
		}
		
		// Each entry is trimmed before the lookup, so spaces after the commas are accepted.
		List<String> list = StringTools.getListFromCsv(value);

		Iterator<String> it = list.iterator();
		while (it.hasNext()) 
		{
			String right = it.next();
			// The name is resolved against this class, which implements IAccessRight; a result of
			// -1 means no such name and aborts the import with the offending name in the message.
			int curRights = ObjectUtil.getNamedValue(XMLImportAcl.class, right.trim());
			
			if(curRights == -1){
				throw new PortalException(BizPolicy.class, "POP.002.0063", new Object[] {right}); // Unknown access right
			}
			accessRights += curRights;
		}
		
		// The alias is checked only after all rights are resolved, so an unknown right is reported
		// before a missing alias.
		String aliasName = a_configElem.getAttribute("alias");
		
		if( StringTools.isEmpty(aliasName) )
		{
			throw new PortalException( BizPolicy.class, "POP.002.0064");  // Alias attribute is missing
		}
		
		IAliasMechanics aliasMechanics = (IAliasMechanics) getMechanics("alias");
		// The total is stored as its decimal string, which acceptRecord later parses back with
		// Integer.parseInt.
		aliasMechanics.createAlias(aliasName, String.valueOf(accessRights), true);
		
		return null;
	}

	public void acceptRecord(IXMLImportElementVisitor a_xmlIEV) throws BizException, PortalException, PortalAccessException 
	{
		logger.debug( "recordState called for: " + this.getClass().getSimpleName());
		
		RecordingContext recordingContext = a_xmlIEV.getContext();		
		IURI itemID = null;
		String alias = recordingContext.getCurrentElement().getAttribute("alias");
		String name = recordingContext.getCurrentElement().getAttribute("name");
		
		// check alias
		if (StringTools.notEmpty(alias))
		{
			// An alias that no longer resolves to a URI is recorded as a delete element naming
			// that alias.
			itemID = PortalSystem.getPortalSystem().acquireURI(alias);
			
			if (itemID == null) 
			{
				Element outputParent = recordingContext.getOutputParent();
				Element contextChild = (Element) XMLUtil.createElement(outputParent, "delete");
				contextChild.setAttribute("alias", alias);
				// Inserting before the first child puts each recorded element at the front, so the
				// output holds them in reverse recording order; on an empty parent the null
				// reference makes insertBefore append.
				outputParent.insertBefore(contextChild, outputParent.getFirstChild());
			}
			else
			{
				Element outputParent = recordingContext.getOutputParent();
				Element contextChild = (Element) XMLUtil.createElement(outputParent, "acl");
				contextChild.setAttribute("alias", alias);
				contextChild.setAttribute("name", name);
				
				IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
				IAliasMechanics aliasMechanics = (IAliasMechanics) mm.getMechanics("alias");
				String value = null;
				
				IAliasValue lookupAlias = aliasMechanics.lookupAlias(alias);
				if(lookupAlias != null){
					value = lookupAlias.getValue();
				}
				
				StringBuilder valueBuilder = new StringBuilder();
				// A missing alias lookup or an empty stored value yields an empty value attribute.
				if (!StringTools.isEmpty(value)){
					int rightValues = Integer.parseInt(value);
			        // The stored integer is read as a bit mask; each int from toIntArray is mapped
			        // to its name and the names are joined with commas, the inverse of the parsing
			        // in importNode.
			        IRightSet rightSet = RightSet.fromBitMask(rightValues);
					int[] intArray = rightSet.toIntArray();
					
					for (int i : intArray) {
						if (valueBuilder.length() > 0)
						{
							valueBuilder.append(",");
						}
						
						String rightName = rightNamesCache.get(i);
						valueBuilder.append(rightName);
					}					
				}
				
				contextChild.setAttribute("value", valueBuilder.toString());
				outputParent.insertBefore(contextChild, outputParent.getFirstChild());
			}
		}		
		else
		{
			// Without an alias nothing is written to the output.
			logger.warn("alias attribute is missing.");
		}
	}
}
