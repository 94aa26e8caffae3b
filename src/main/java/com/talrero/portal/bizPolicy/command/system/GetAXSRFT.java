/*
 * Returns an anti-XSRF token for the current HTTP request, as a command registered under the name
 * "GetAXSRFT". handle ignores its bean and calls getAXSRFT. That method reads the current request
 * from the portal servlet and asks the token vending unit to produce a token for it. When no
 * request is available, it logs a warning and returns an empty string instead of throwing. The
 * bean declares no fields, so the command takes no input.
 */
package com.talrero.portal.bizPolicy.command.system;

import com.talrero.caf.faces.render.xsrf.AXSRFTUtils;
import com.talrero.caf.faces.render.xsrf.AXSRFTVendingMachineFactory;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.framework.impl.PortalServlet;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Get an AXSRFT token for the current request
 */
@Component(immediate = true
        , property = { "name:String=" + GetAXSRFT.COMMAND_NAME
					, "category:String=system"
	        		, "securityRealm:String=securityrealm.command.restricted"
		     		, "allowedResultSerializers:String=json,text,true"}
        , service = {ICommand.class})
public class GetAXSRFT extends Command {

  /* Because we subclass a command we must define our own logger */
  private Logger logger = LoggerFactory.getLogger(getClass());

  // This string is the registered command name, and it starts with an upper-case letter.
  public static final String COMMAND_NAME = "GetAXSRFT";
  
  
  
  
  // The bean declares nothing and nothing reads from it; it exists only so getCommandBeanClassName
  // has a class to name.
  public static class GetAXSRFTCommandBean extends CommandBean {
		private static final long serialVersionUID = -6833358375455521992L;
	  }
  
  
  @Activate
  @Override
  protected void activate(Map<String,Object> config) throws InitializationException
  {
    super.activate(config);
  }
  
  @Deactivate
  @Override
  protected void deactivate()
  {
    super.deactivate();
  }
  /* (non-Javadoc)
   * @see com.talrero.portal.bizPolicy.command.impl.Command#getCommandBeanClassName()
   */
  @Override
  protected String getCommandBeanClassName() {
    return GetAXSRFTCommandBean.class.getName();
  }

  /* (non-Javadoc)
   * @see com.talrero.portal.bizPolicy.command.ICommand#getReturnType()
   */
  public Class<?> getReturnType() {
    // String matches what getAXSRFT returns in both cases, either a token or the empty string.
    return String.class;
  }

  /* (non-Javadoc)
   * @see com.talrero.portal.bizPolicy.command.ICommand#handle(com.talrero.portal.bizPolicy.IContext, com.talrero.portal.bizPolicy.command.ICommandBean)
   */
  public Object handle(IContext context, ICommandBean commandBean)
      throws BizException {
	  return getAXSRFT(context);
  }

  /**
   * Returns an AXSRF token for the current request, or an empty string
   * if there is no current request.
   * 
   * @param context
   * @return the token
   * @throws BizException
   */
  public String getAXSRFT(IContext context) throws BizException {
	  // An empty string is the default that callers receive when there is no request, so they must
	  // treat "" as meaning no token.
	  String result = "";
	  HttpServletRequest request = PortalServlet.getCurrentRequest();
	  // The null check is what turns a call made outside a request into an empty result rather
	  // than an exception.
	  if(request != null) {
	    // The vending unit is fetched from the factory on every call instead of being cached in a
	    // field.
	    result = AXSRFTVendingMachineFactory.getUnit().produceToken(request);
	  } else {
		logger.warn("getAXSRFT() - request is null and token is \"\"", AXSRFTUtils.getLogger());
	  }
	  return result;
  }
}
