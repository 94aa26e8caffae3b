/*
 * Applies and records portlet wiring, where a named property of the parent portlet takes its value
 * from a property of a source portlet. Import runs in two passes: on the first, the element is
 * queued with delayImport, and when the delay list is processed, the source is resolved and the
 * wirePortlet command wires a single property. acceptRecord works the other way round, writing a
 * wiring element for the context portlet's named property. It uses NONE placeholders when that
 * property is not wired.
 */
package com.talrero.portal.bizPolicy.command.system.xml;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.command.portlet.WirePortlet;
import com.talrero.portal.bizPolicy.command.system.xml.record.IXMLImportElementVisitor;
import com.talrero.portal.bizPolicy.command.system.xml.record.RecordingContext;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.portlet.IPortletMechanics;
import com.talrero.portal.mech.storage.page.WiredProperty;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.URI;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.xml.XMLUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

@Component(
	service      = {ICommand.class},
	immediate    = true,
	property = {
		"name:String=xmlImport",
		"type:String=wiring",
		"category:String=system",
		"securityRealm:String=securityrealm.command.restricted",
		"axsrft:Boolean=true"
	}
)
public class XMLImportWiring extends XMLImport {
	
    @Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
		super.activate(config);
	}
	/** Method deactivate.
	 */
	@Deactivate
	protected void deactivate()
	{
		super.deactivate();
	}

	private Logger logger = LoggerFactory.getLogger(getClass());

	public XMLImportWiring() {
		// NOP
	}

	protected IURI importNode(IContext ctx
			, Element configElem
			, IURI parent 
			, List<IURI> uriList) throws BizException, PortalException, PortalAccessException 
	{

		// Outside delay-list processing the element is only queued, and null is returned; the
		// wiring itself happens when the queued element is imported again.
		if (!isProcessingDelayList(ctx))  {
			delayImport( ctx, configElem, parent);
			return null;
		}
		String name = configElem.getAttribute("name");
		String source = configElem.getAttribute("portlet");
		// The portlet attribute takes precedence, and source is read only when portlet is empty.
		if (StringTools.isEmpty(source)) {
			source = configElem.getAttribute("source");
		}
		String sourceProperty = configElem.getAttribute("property");

		String sourceURI = resolveProperty(ctx, source);
		// resolveProperty may map the source to a URI; when it yields null, the attribute text is
		// used as the URI directly.
		if (sourceURI == null) {
			sourceURI = source;
		}
		
		// The check comes after attribute parsing but before any URI is acquired, so a non-thing
		// parent causes no lookups.
		if (!(parent instanceof IThingID)) {
			// A non-thing parent cannot be wired; it is ignored.
			return null;
		}
		
		IURI sourceID = PortalSystem.getPortalSystem().acquireURI(sourceURI);
		// When acquireURI finds nothing, a plain URI is built from the same text so the wiring can
		// still be stored.
		if (sourceID == null) {
			sourceID = new URI(sourceURI);
		}

		ICommandManager cm = PortalSystem.getComponentProvider(ICommandManager.class);
		WirePortlet wirePortlet = (WirePortlet)cm.getCommand(ctx, "wirePortlet", parent);
		Map<String, WiredProperty> wiredPropMap = new HashMap<String, WiredProperty>();
		// The map has one entry, keyed by the element's name attribute, pointing at the source URI
		// and its property.
		wiredPropMap.put(name, new WiredProperty(sourceID, sourceProperty));
		wirePortlet.wirePortlet(ctx, (IThingID)parent, wiredPropMap);

		// Null is returned after wiring as well as on the skipped paths.
		return null;
	}

	/**
	 * @see com.talrero.portal.bizPolicy.command.ICommand#acceptRecord(com.talrero.portal.bizPolicy.command.system.xml.record.IXMLImportElementVisitor)
	 */
	public void acceptRecord(IXMLImportElementVisitor visitor) throws BizException, PortalException,PortalAccessException {
		logger.debug("recordState called for: "+getClass().getSimpleName());
		RecordingContext recordingContext = visitor.getContext();
		IMechanicsManager mechManager = PortalSystem.getComponentProvider(IMechanicsManager.class);

		// Only contexts whose mechanics are portlet mechanics produce output; any other context is
		// logged in the else branch.
		IMechanics mechanics = mechManager.getMechanics(recordingContext.getContextURI());
		if (mechanics instanceof IPortletMechanics) {
			IThingID itemID = (IThingID)recordingContext.getContextURI();

			IContext userContext = recordingContext.getUserContext();
			IPortletMechanics portletMech = (IPortletMechanics)mechanics;
			IPortletBean portletBean = portletMech.getPortletBean(itemID, userContext.getUserID());

			String name = recordingContext.getCurrentElement().getAttribute("name");
			WiredProperty wiredProperty = portletMech.getWiredProperty(userContext, portletBean, name);
			// An unwired property is still written out, with NONE for both portlet and property.
			if (wiredProperty == null) {
				// The property is not wired, publish anyway
				Element outputParent = recordingContext.getOutputParent();
				Element wiringChild = (Element)XMLUtil.createElement(outputParent, "wiring");
				wiringChild.setAttribute("name", name);
				wiringChild.setAttribute("portlet", "NONE");
				wiringChild.setAttribute("property", "NONE");
				// Inserting before the first child places the wiring element ahead of existing
				// output; when the parent has no children, getFirstChild is null and DOM
				// insertBefore appends it instead.
				outputParent.insertBefore(wiringChild, outputParent.getFirstChild());

			} else {
				Element outputParent = recordingContext.getOutputParent();
				Element wiringChild = (Element)XMLUtil.createElement(outputParent, "wiring");
				wiringChild.setAttribute("name", name);
				// The recorded portlet is the string form of the source URI held by the wired
				// property.
				wiringChild.setAttribute("portlet", wiredProperty.getPortlet().toString());
				wiringChild.setAttribute("property", wiredProperty.getProperty());
				outputParent.insertBefore(wiringChild, outputParent.getFirstChild());
			}
		} else {
			logger.warn("Context URI is not a portlet: " + recordingContext.getContextURI());
		}
	}
}
