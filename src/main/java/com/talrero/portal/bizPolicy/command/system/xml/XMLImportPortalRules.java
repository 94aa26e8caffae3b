/*
 * Imports and records portal-rule items. In both paths the first "rule" element found under the
 * config element is removed and stored as serialized XML in a "ruleStorage" attribute. importNode
 * then passes the element to the superclass import. acceptRecord compares it with the current
 * export of the matching item and records only the changed attributes, or records a delete entry
 * when no item matches.
 */
package com.talrero.portal.bizPolicy.command.system.xml;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.system.xml.record.IXMLImportElementVisitor;
import com.talrero.portal.bizPolicy.command.system.xml.record.RecordingContext;
import com.talrero.portal.bizPolicy.command.system.xml.record.RecordingTools;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.xml.XMLUtil;

import java.util.List;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Component(
		service = {ICommand.class},
		property = {
		        "name:String=xmlImport", "type:String=wm_xt_portalrules",
		        "category:String=system", "securityRealm:String=securityrealm.command.restricted",
		        "axsrft:Boolean=true"
		},
		immediate=true
		)

public class XMLImportPortalRules extends XMLImport
{

	private Logger logger = LoggerFactory.getLogger(getClass());
	
	@Override
	@Activate
	protected void activate(Map<String, Object>config) throws InitializationException {
		super.activate(config);
	}


	
	@Override
	@Deactivate
	protected void deactivate()
	{
		super.deactivate();
	}

	/**
	 * Imports the rule into the item being imported.
	 */
	@Override
	protected IURI importNode(IContext context, Element configElem, IURI parent, List<IURI> uriList)
		throws BizException, PortalException, PortalAccessException
	{
		// getElementsByTagName searches all descendants in document order; only the first match is
		// moved, and any later "rule" elements stay in place.
		NodeList nodeList = configElem.getElementsByTagName("rule");
		
		Node node = nodeList.item(0);
		
		if (node != null)
		{
			// This changes the caller's element, so the rule body reaches the generic import only
			// as the ruleStorage attribute.
			configElem.removeChild(node);
			String text = XMLUtil.toString(node);
			
			configElem.setAttribute("ruleStorage", text);
		}
		
		IURI uri = super.importNode(context, configElem, parent, uriList);

		return uri;
	}

	@Override
	public void acceptRecord(IXMLImportElementVisitor visitor) throws BizException, PortalException, PortalAccessException
	{
		logger.debug("recordState called for: " + this.getClass().getSimpleName());

		RecordingContext recordingContext = visitor.getContext();
		Element currentElement = recordingContext.getCurrentElement();
		
		String tagName = currentElement.getTagName();

		// locate the item being worked on
		IThingID itemID = RecordingTools.getCurrentThing(visitor);

		// item found, lets figure out how to import it

		if (itemID != null)
		{
			try
			{
				Element thingExportElement = RecordingTools.getThingExport(recordingContext, itemID);

				// The rule is moved into an attribute before the change map is built, so the
				// comparison with the exported item sees it as the ruleStorage attribute.
				NodeList nodeList = currentElement.getElementsByTagName("rule");
				Node node = nodeList.item(0);
				
				if (node != null)
				{
					currentElement.removeChild(node);
					String text = XMLUtil.toString(node);
					
					currentElement.setAttribute("ruleStorage", text);
				}				

				
				Map<String, String> diffMap = RecordingTools.getAttribChangeMap(thingExportElement, recordingContext.getCurrentElement());

				Element outputParent = recordingContext.getOutputParent();
				Element folderElement = (Element) XMLUtil.createElement(outputParent, tagName);

				// The name is always written, so the entry identifies the item even when no
				// attribute changed.
				folderElement.setAttribute("name", itemID.getThing().getName());
				for (Map.Entry<String, String> diffEntry : diffMap.entrySet()) {
					folderElement.setAttribute(diffEntry.getKey(), diffEntry.getValue());
				}

				outputParent.appendChild(folderElement);
				
				RecordingTools.processAliases(itemID,visitor);

			} catch (Exception e)
			{
				logger.warn("Failed to save exported file", e);
			}
		}
		else
		{
			// item not found, record a delete entry for it
			Element outputParent = recordingContext.getOutputParent();
			// A non-empty alias takes precedence over the name for identifying the item to delete.
			Element deleteElement = (Element) XMLUtil.createElement(outputParent, "delete");
			String newItemAlias = currentElement.getAttribute("alias");
			if (StringTools.notEmpty(newItemAlias))
				deleteElement.setAttribute("alias", newItemAlias);
			else
			{				
				String newItemName = currentElement.getAttribute("name");
				deleteElement.setAttribute("name", newItemName);
			}
		}
	}


}
