/*
 * Handles alias import elements and their recording. importNode picks the node the alias belongs
 * to, the parent by default or the node named by the uri attribute, and hands it with the element
 * to checkAlias. acceptRecord passes the recording context's current node to
 * RecordingTools.processAliases.
 */
package com.talrero.portal.bizPolicy.command.system.xml;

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
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.List;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

/**
 * Imports alias records into the data model
 */
@Component(
		service=ICommand.class,
		property={
				"name:String=xmlImport",
				"type:String=alias",
				"category:String=system",
				"securityRealm:String=securityrealm.command.restricted",
				"axsrft:Boolean=true"
		},
		immediate=true
)		

public class XMLImportAlias extends XMLImport
{
	// Name of the attribute that, when non-empty, points the alias at another node than the
	// parent.
	public static final String URI = "uri";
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
	protected IURI importNode(IContext a_context, Element a_configElem, IURI a_parent, List<IURI> a_uriList) throws BizException, PortalException, PortalAccessException
	{
		IURI target = a_parent;

		String uri = a_configElem.getAttribute(URI);
		
		if( uri != null && uri.length() > 0 )
			target = PortalSystem.getPortalSystem().acquireURI(uri);
		
		// checkAlias receives the resolved target rather than the parent, so the uri attribute
		// decides which node the alias is checked against.
		checkAlias(a_context, target, a_configElem);
		
		// The parent is returned unchanged even when uri pointed elsewhere, so the redirect
		// affects only this alias.
		return a_parent;
	}

	public void acceptRecord(IXMLImportElementVisitor a_xmlIEV) throws BizException, PortalException, PortalAccessException 
	{
		logger.debug( "recordState called for: " + this.getClass().getSimpleName());
		
		RecordingContext recordingContext = a_xmlIEV.getContext();		
		// The context URI is cast to IThingID; a context URI of another type makes the cast throw
		// ClassCastException.
		IThingID itemID = (IThingID)recordingContext.getContextURI();
		
		RecordingTools.processAliases(itemID, a_xmlIEV);
	}
}
