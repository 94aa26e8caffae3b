/*
 * Handles an "executecommand" import element. It looks up a command by name and optional type,
 * fills the command's bean from the element's attributes converted to each property's type, and
 * runs it with access checking forced on or off. Failures are rethrown as PortalException unless
 * ignoreErrors is set. A result that is an IURI becomes the returned child. Recording is handed to
 * the looked-up command when that command implements IXMLImportRecord.
 */
package com.talrero.portal.bizPolicy.command.system.xml;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.command.system.xml.record.IXMLImportElementVisitor;
import com.talrero.portal.bizPolicy.command.system.xml.record.IXMLImportRecord;
import com.talrero.portal.bizPolicy.command.system.xml.record.RecordingContext;
import com.talrero.portal.bizPolicy.impl.Traits;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.MimeUtil;
import com.talrero.rtl.util.ObjectUtil;
import com.talrero.rtl.util.PathUtil;
import com.talrero.rtl.util.obj.IPortalFileBean;
import com.talrero.rtl.util.obj.impl.PortalFileBean;
import com.talrero.rtl.util.xml.XMLUtil;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.IOException;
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
	    property = {"name:String=xmlImport","type:String=executecommand","category:String=system","securityRealm:String=securityrealm.command.restricted","axsrft:Boolean=true"},
	    immediate = true, 
	    service = ICommand.class)
public class XMLImportExecuteCommand extends XMLImport {

	private Logger logger =  LoggerFactory.getLogger(this.getClass());
	
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
		super.activate(config);
	}

	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}
	
	protected IURI importNode(IContext A_Context, Element configElem, IURI parent, List<IURI> uriList) throws BizException, PortalException, PortalAccessException {

		boolean ignoreErrors = StringTools.toBoolean(configElem.getAttribute(IGNORE_ERRORS));
		String commandName = configElem.getAttribute(COMMAND_NAME);
		String commandType = configElem.getAttribute(COMMAND_TYPE);
		String checkAccess = configElem.getAttribute(CHECK_ACCESS);		
		// checkAccess defaults to "true". Boolean.valueOf later treats any value other than "true"
		// (ignoring case) as false, so "yes" turns checks off.
		if(StringTools.isEmpty(checkAccess)) {
			checkAccess = "true";
		}
		
		
		ICommand com = null;
		ICommandManager cm = PortalSystem.getComponentProvider(ICommandManager.class);
		// With no commandType, the command is looked up by name alone.
		if (StringTools.isEmpty(commandType))
			com = cm.getCommand(A_Context, commandName);
		else
			com = cm.getCommand(A_Context, commandName, commandType);

		// An unknown command is logged and the element yields no child, even if ignoreErrors is
		// false.
		if (com == null) {
            logger.info("XMLImportExecuteCommand: Command not found - " + commandName);
			return null;
		}

		// The attribute map is applied twice. It is first passed to setProperties, then each bean
		// property with a matching attribute is set again with a converted value.
		Map<String, Object> attributes = XMLUtil.getMapFromElement(configElem);
		ICommandBean commandBean = com.createBean(A_Context, new HashMap<>());

		Object result = null;
		try {
			commandBean.setProperties(attributes);

			// Properties are found by JavaBeans introspection of the bean's runtime class, so only
			// attributes whose names match a bean property are converted.
			BeanInfo beanInfo = Introspector.getBeanInfo(commandBean.getClass());
			PropertyDescriptor[] descArray = beanInfo.getPropertyDescriptors();
			if (descArray != null)
				for (int i = 0; i < descArray.length; i++) {
					PropertyDescriptor desc = descArray[i];
					Object propValue = attributes.get(desc.getName());
					if (propValue != null) {
						Class<?> propType = desc.getPropertyType();

						boolean done = false;
						String uriValue = (String) propValue;
						// The conversions are tried in order: IURI alias resolution, file bean,
						// context variable, generic conversion. The done flag lets the first match
						// win.
						if (IURI.class.isAssignableFrom(propType) && propValue instanceof String) {
							// for IURI properties - value need to
							// convert? because value can be alias
							// or virtual alias
							IURI uri = resolveAlias(A_Context, uriValue);
							ObjectUtil.setProperty(commandBean, desc.getName(), uri);
							done = true;
						}

                        // Matches properties typed PortalFileBean or any supertype, including
                        // IPortalFileBean and Object. For "/files/logo.png", if the file exists,
                        // the bean gets fileName "logo.png" and the content type for "png".
                        if (!done && propType.isAssignableFrom(PortalFileBean.class) && propValue instanceof String) {
							try {
								File absoluteFile = new File(FileUtil.getRealLocation(uriValue));
								if (absoluteFile.exists()) {
									String fileName = PathUtil.getLastPathSegment(uriValue);
									String extension = StringTools.getLastSegment(fileName, ".");
									String contentType = MimeUtil.getMimeType(extension);
									IPortalFileBean portalFileBean = new PortalFileBean(
										fileName, uriValue, fileName, contentType, false);
									ObjectUtil.setProperty(commandBean, desc.getName(),	portalFileBean);
									done = true;									
								}
							} catch (IOException ioe) {
                                // not file
                            }
						}

						// Values that isContextVariable recognises are replaced by what
						// getContextVariable reads from the import context.
						if (!done 
							&& propValue instanceof String 
							&& isContextVariable((String) propValue)) {
							
							Object targetValue = getContextVariable(A_Context, (String) propValue);
							ObjectUtil.setProperty(commandBean, desc.getName(), targetValue);
							done = true;
						}

						if (!done) {
							// Any remaining value is converted to the property's declared type by
							// ObjectUtil.
							Object targetValue = ObjectUtil.convertToType(propValue, propType);
							ObjectUtil.setProperty(commandBean, desc.getName(), targetValue);
						}
					}
				}

			// executing command
			ITraits originalTraits = A_Context.getTraits();
			// Traits are copied and flag 1 is changed only when the current access state differs
			// from the requested one; otherwise the original traits are used unchanged.
			if (Boolean.valueOf(checkAccess)){
		        if (!originalTraits.hasAccess()) {
			        ITraits newTraits = new Traits(originalTraits.getTraits());
			        newTraits.updateTraits(1, true);
			        A_Context.setTraits(newTraits);
		        } 
			} 
	        else {
		        if (originalTraits.hasAccess()) {
			        ITraits newTraits = new Traits(originalTraits.getTraits());
			        newTraits.updateTraits(1, false);
			        A_Context.setTraits(newTraits);
		        } 
	        }
			try{
				result = com.handle(A_Context, commandBean);
			}finally{
				// The caller's traits are restored even when the command throws.
				A_Context.setTraits(originalTraits);
			}
		}
		catch (Throwable pe) {
			// Every Throwable is caught, including failures while filling the bean, not only
			// errors from handle. With ignoreErrors set, the failure is logged and the result
			// stays null.
			if (!ignoreErrors)
				throw new PortalException(pe);
			logger.info("Failed execute command " + XMLUtil.toString(configElem) + "; " + pe.getMessage());
		}

		// Non-IURI results, including null after an ignored failure, give no child.
		IURI child = (result instanceof IURI) ? (IURI) result : null;

		return child;
	}

	/**
	 * Delegates recording to the configured command if it implements IXMLImportRecord.
	 */
	public void acceptRecord(IXMLImportElementVisitor visitor) throws BizException, PortalException, PortalAccessException {
		logger.debug("recordState called for :" + this.getClass().getSimpleName() );

		RecordingContext  recordingContext = visitor.getContext();
		Element configElem = recordingContext.getCurrentElement();
		
		String commandName = configElem.getAttribute(COMMAND_NAME);
		String commandType = configElem.getAttribute(COMMAND_TYPE);
		String checkAccess = configElem.getAttribute(CHECK_ACCESS);		
		if(StringTools.isEmpty(checkAccess)) {
			checkAccess = "true";
		}
		
		
		IContext  userContext = recordingContext.getUserContext();	
		ICommand com = null;
		ICommandManager cm = PortalSystem.getComponentProvider(ICommandManager.class);
		if (StringTools.isEmpty(commandType))
			com = cm.getCommand(userContext, commandName);
		else
			com = cm.getCommand(userContext, commandName, commandType);

		if (com == null) {
			logger.warn("XMLImportExecuteCommand: Command not found - " + commandName);
		}
		else if (com instanceof IXMLImportRecord) {
			((IXMLImportRecord)com).acceptRecord(visitor );
		}
		else {
            logger.warn("Command hasn't implemented the IXMLImportRecord interface: " + com.getClass().getName());
		}
	}

	// Names of the element attributes read by importNode and acceptRecord.
	protected static final String IGNORE_ERRORS = "ignoreErrors";

	protected static final String COMMAND_NAME = "commandName";

	protected static final String COMMAND_TYPE = "commandType";
	
	protected static final String CHECK_ACCESS = "checkAccess";

}
