/*
 * Registers an immediate OSGi command named buildPages that compiles the pages under a folder.
 * handle reads the folder from a JspCommandBean and passes it to buildPages, which uses the jsp
 * and nbsp compile helpers from the web application's presentation manager. BuildPortlet reuses
 * _buildPages with a portlet-specific root.
 */
package com.talrero.portal.webapp.jsp.command;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.framework.IPresentationManager;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.presentation.handlers.CompileHelper;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(service = ICommand.class, property = {
		"name:String=buildPages",
		"category:String=jsp",
		"securityRealm:String=securityrealm.command.restricted" }, immediate = true)
public class BuildPages extends Command {
	private Logger logger = LoggerFactory.getLogger(getClass());

	public static final String COMMAND_NAME = "buildPages";
	
	@Override
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
		super.activate(config);
	}
	
	@Override
	@Deactivate
	protected void deactivate(){
		super.deactivate();
	}

	@Override
	protected String getCommandBeanClassName() {
		// handle casts its bean to this class, so the declared bean class and the cast must stay
		// in step.
		return JspCommandBean.class.getName();
	}

	@Override
	public Class<?> getReturnType() {
		// Matches handle, which always returns null.
		return void.class;
	}

	@Override
	public Object handle(IContext context, ICommandBean commandBean) throws BizException {
		JspCommandBean jspBean = (JspCommandBean) commandBean;
		buildPages(context, jspBean.getFolder());
		return null;
	}

	// The context is accepted for callers such as BuildUI but does not affect the build.
	public void buildPages(IContext context, String rootUri) {
		_buildPages(rootUri);
	}

	protected void _buildPages(String rootUri) {
		IWebApplication webApplication = PortalSystem.getComponentProvider(IWebApplication.class);
		IPresentationManager pm = webApplication.getPresManager();
		// Each type's helper is processed in turn with its own catch, so an error in "jsp" is
		// logged and "nbsp" still runs.
		String[] pageTypes = new String[]{"jsp", "nbsp"};
		CompileHelper ch = null;
		for (int i = 0; i < pageTypes.length; i++) {
			ch = (CompileHelper) pm.getComponent(pageTypes[i]);
			try {
				ch.process(rootUri, true, false);
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
		}
		// After the loop, ch is the last helper ("nbsp"), and it gets one more process call with
		// the flags swapped.
		try {
			ch.process(rootUri, false, true);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}
}
