/*
 * Handles a "context" import element: it resolves the element's alias to a resource, makes that
 * resource current while the element's children are imported beneath it, and in sync mode deletes
 * existing children that this import did not produce. Both the import context and the injected
 * current resource resolver are switched to the child and then restored in a finally block, so
 * nested context elements unwind correctly. For recording, the same alias becomes an output
 * "context" element placed under the output parent, and the resource's children are visited into
 * it.
 */
package com.talrero.portal.bizPolicy.command.system.xml;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.meta.IBasicPolicy;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.system.xml.record.IXMLImportElementVisitor;
import com.talrero.portal.bizPolicy.command.system.xml.record.RecordingContext;
import com.talrero.portal.bizPolicy.command.system.xml.record.RecordingTools;
import com.talrero.portal.framework.ICurrentResourceResolver;
import com.talrero.portal.framework.IPortalServlet;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.resources.BizPolicy;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.xml.XMLUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.traversal.NodeIterator;

@Component(
	    property = {"name:String=xmlImport","type:String=context","category:String=system","securityRealm:String=securityrealm.command.restricted","axsrft:Boolean=true"},
	    immediate = true, 
	    service = ICommand.class)
public class XMLImportContext extends XMLImport {

	// Named after the runtime class, so subclasses such as XMLImportContextIS log under their own
	// class name.
	protected Logger logger =  LoggerFactory.getLogger(this.getClass());
	
	// Set by the bind method and cleared by unbind; importNode calls it directly, so it must be
	// bound before any import runs.
	private ICurrentResourceResolver currentResourceResolver = null;
	
	@Reference
	protected void bindCurrentResourceResolver(ICurrentResourceResolver service)
	{
		if (logger.isTraceEnabled()) 
			logger.trace("Bound ICurrentResourceResolver");
		currentResourceResolver = service;
	}
	
	protected void unbindCurrentResourceResolver(ICurrentResourceResolver service)
	{
		if (logger.isTraceEnabled()) 
			logger.trace("Unbound ICurrentResourceResolver");
		currentResourceResolver = null;
	}
	
	
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
		super.activate(config);
	}

	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}
	
	// Returns the resolved child, or null when the alias resolves to nothing; an empty alias
	// throws POP.002.0065. On success it appends the URIs produced by the nested import and then
	// the child itself to uriList.
	protected IURI importNode(IContext A_Context, Element configElem, IURI parent, List<IURI> uriList) throws BizException, PortalException, PortalAccessException {

		String aliasName = configElem.getAttribute("alias");
		if (StringTools.isEmpty(aliasName)) {
			throw new PortalException(BizPolicy.class, "POP.002.0065");		
		}

		// Resolution goes through the import context here, whereas acceptRecord resolves the alias
		// by path alone.
		IURI child = resolveAlias(A_Context, aliasName);
		if (child == null) {
            logger.info(PortalSystem.localizeMessage(BizPolicy.class, "POP.002.0093", new Object[] {aliasName}, false));
			return null;
		}
		
		// set context
		IURI _currentResource = A_Context.getCurrentResource();
		// The previous current resource was saved first so the finally block can put it back after
		// nested imports.
		A_Context.setCurrentResource(child);
		IPortalServlet portalServlet = null;
		
		//set the current resource into the current resource resolver. this is important at this point,
		//as resources might be sorted according to order during the import of attributes
		currentResourceResolver.setCurrentResource(child);
		IThingIDList childs = null;
		try {
			// Existing children are listed before the nested import runs, so the list holds what
			// was present before this import. Listing happens only in sync mode, outside
			// delay-list processing, and when the resource is an IThingID backed by container
			// mechanics.
			if (isSyncMode(A_Context) && !isProcessingDelayList(A_Context)) {
				IMechanics mech = getMechanics(child);			
				if (mech instanceof IContainerMechanics && child instanceof IThingID){
					IContainerMechanics cm = (IContainerMechanics) mech;
					childs = cm.listChildren((IThingID) child);
				}
			}
	
			NodeIterator nodeIterator =  new XMLUtil.NodeListIterator(configElem.getChildNodes());
			List<IURI> childUriList = new ArrayList<IURI>();
			// Each child node is imported with the resolved resource as parent, and the URIs it
			// produces are collected in childUriList.
			super.xmlImportList(A_Context,nodeIterator, child, childUriList);			
			if (isSyncMode(A_Context) 
				&& childs != null 
				&& !isProcessingDelayList(A_Context)) {
				// Each pre-existing child missing from childUriList is deleted through its own
				// business policy. For example, if A, B and C existed and the import produced A
				// and C, then B is deleted.
				for (int i = 0; i < childs.size(); i++) {
					IThingID childID = childs.getThingID(i);
					if (!childUriList.contains(childID)) {
						
						IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
						IBasicPolicy bp = (IBasicPolicy) bpm.getBizPolicy(childID); 
						bp.delete(A_Context, childID);
					}
				}
			}
			// Nested URIs are added first, then the context resource itself.
			uriList.addAll(childUriList);		
			uriList.add(child);
		} finally {
			// Restored even when the import or a delete throws, so later sibling elements see the
			// original current resource.
			A_Context.setCurrentResource(_currentResource);
			currentResourceResolver.setCurrentResource(_currentResource);
		}

		return child;
	}
	

	// Records the resolved resource as a "context" element carrying the same alias. The resource's
	// children are recorded inside that element. An empty alias throws, and an unresolvable alias
	// is logged and skipped.
	@Override
	public void acceptRecord(IXMLImportElementVisitor visitor)
			throws BizException, PortalException, PortalAccessException {
		this.logger.debug("recordState called for :" + getClass().getSimpleName());
		
		RecordingContext  recordingContext = visitor.getContext();
		Element configElem = recordingContext.getCurrentElement();
		
		String aliasName = configElem.getAttribute("alias");
		if (StringTools.isEmpty(aliasName)) {
			throw new PortalException(BizPolicy.class, "POP.002.0065");		
		}

		IURI child = XMLImport.resolveURIByPath(aliasName);
		if (child == null) {
            logger.info(PortalSystem.localizeMessage(BizPolicy.class, "POP.002.0093", new Object[] {aliasName}, false));
			return;
		}
		Element outputParent = recordingContext.getOutputParent();
		
		Element newChild = (Element) XMLUtil.createElement(outputParent,"context");
		newChild.setAttribute("alias", aliasName);

		// insertBefore puts the element at the front of the output parent; if the parent has no
		// children, getFirstChild returns null and the DOM appends it instead.
		outputParent.insertBefore(newChild,outputParent.getFirstChild());
		
		// The output parent stays set to the new element after this method returns.
		recordingContext.setOutputParent(newChild);

		RecordingTools.visitChildren(visitor, child, newChild, true);
	}
}
