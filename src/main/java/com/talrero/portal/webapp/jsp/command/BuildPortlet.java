/*
 * Registers a buildPortlet command that compiles a single portlet's pages. It inherits the compile
 * loop of BuildPages and only changes the bean field it reads and the root it passes.
 */
package com.talrero.portal.webapp.jsp.command;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(service = ICommand.class, property = {
		"name:String=buildPortlet",
		"category:String=jsp",
		"securityRealm:String=securityrealm.command.restricted" }, immediate = true)
public class BuildPortlet extends BuildPages {
	public static final String COMMAND_NAME = "buildPortlet";

	// Prefix joined directly to the portlet name, so "weather" gives "/ui/portlets/weather".
	public static final String PORTLETS_ROOT = "/ui/portlets/";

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
	public Object handle(IContext context, ICommandBean commandBean) throws BizException {
		JspCommandBean jspBean = (JspCommandBean) commandBean;
		// Reads the portlet name rather than the folder; a null name becomes the literal text
		// "null" in the path.
		buildPortlet(context, jspBean.getPortletName());
		return null;
	}

	public void buildPortlet(IContext context, String portletName) {
		_buildPages(PORTLETS_ROOT + portletName);
	}
}
