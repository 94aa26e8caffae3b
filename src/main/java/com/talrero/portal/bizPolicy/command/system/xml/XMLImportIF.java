/*
 * Evaluates an if element's condition attribute against a context variable and imports or records
 * the element's children only when the condition holds. The same test runs in importNode, using
 * the import context, and in acceptRecord, using the recording's user context. importNode always
 * returns null, so the element yields no node of its own. Its children are imported under the if
 * element's own parent.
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
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.ObjectUtil;
import com.talrero.rtl.util.xml.XMLUtil;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.traversal.NodeIterator;

/**
 * Differs from the other xmlImport components here only by its type value, if.
 */
@Component(service = ICommand.class, property = { //
		"name:String=xmlImport", //
		"type:String=if", //
		"category:String=system", //
		"securityRealm:String=securityrealm.command.restricted", //
        "axsrft:Boolean=true" //
}, immediate = true)
public class XMLImportIF extends XMLImport {

	private Logger logger = LoggerFactory.getLogger(getClass());
	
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
	
	@Override
	protected IURI importNode(IContext context, Element configElem, IURI parent, List<IURI> uriList)
			throws BizException, PortalException, PortalAccessException {

		// A missing condition attribute, an unset variable or the NULL_RESULT marker all leave
		// this false, so the children are skipped.
		boolean conditionTrue = false;
		String conditionName = configElem.getAttribute("condition");
		
		if (StringTools.notEmpty(conditionName)) {
			Object conditionValue = getContextVariable(context, conditionName);
			if (conditionValue != null && conditionValue != NULL_RESULT) {
				if (conditionValue instanceof Boolean) {
					// A Boolean variable is used as is; for example, Boolean.FALSE skips the
					// children.
					conditionTrue = (Boolean)conditionValue;
				} else {
					// Any other value is converted to Boolean. If the conversion yields null,
					// orElse makes the condition true.
					conditionTrue = 
						Optional.ofNullable(
								ObjectUtil.convertToType(conditionValue, Boolean.class))
						.map(e -> e)
						.orElse(true);
				}
			}
		}
		
		if (conditionTrue) {
			NodeIterator nodeIterator = new XMLUtil.NodeListIterator(configElem.getChildNodes());
			// Children share the if element's parent and add their URIs to the same uriList.
			super.xmlImportList(context, nodeIterator, parent, uriList);
		}
		
		return null;
	}
	
	@Override
	public void acceptRecord(IXMLImportElementVisitor visitor) throws BizException, PortalException, PortalAccessException {
		logger.debug("recordState called for: " + getClass().getSimpleName());
		
		RecordingContext recordingContext = visitor.getContext();
		IContext userContext = recordingContext.getUserContext();
		Element currentElement = recordingContext.getCurrentElement();
		Element outputParent = recordingContext.getOutputParent();
		
		// Repeats the test from importNode, so recording follows the same branch the import would
		// take.
		boolean conditionTrue = false;
		String conditionName = currentElement.getAttribute("condition");
		
		if (StringTools.notEmpty(conditionName)) {
			Object conditionValue = getContextVariable(userContext, conditionName);
			if (conditionValue != null && conditionValue != NULL_RESULT) {
				if (conditionValue instanceof Boolean) {
					conditionTrue = (Boolean)conditionValue;
				} else {
					conditionTrue = 
						Optional.ofNullable(
								ObjectUtil.convertToType(conditionValue, Boolean.class))
						.map(e -> e)
						.orElse(true);
				}
			}
		}
		
		if (conditionTrue) {
			IURI currentContextURI = recordingContext.getContextURI();
			// Children are recorded against the current context URI into the same output parent.
			// No element is written for the if itself, so its children appear in its place.
			RecordingTools.visitChildren(visitor, currentContextURI, outputParent, false);
		}
	}
}
