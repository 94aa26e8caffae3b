/*
 * Handles portlet controller requests. It looks up the executePortletMethod command for the
 * requested resource, creates its bean and takes the portlet's controller bean. A controller bean
 * that is not a PortletControllerBean is answered with a redirect to an action URL rebuilt from
 * the request parameters. Otherwise the bean reads the parameters, and if a method is requested
 * the token is checked and the command run, with failures stored on the bean. The reply is then
 * nothing, a redirect to the return URL, or for multipart requests the return-URL layout.
 */
package com.talrero.portal.framework.portlet.dispatch;

import com.talrero.caf.faces.servlet.MultipartUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IReportSummaryBean;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.bizPolicy.impl.ReportSummaryBean;
import com.talrero.portal.framework.FrameworkException;
import com.talrero.portal.framework.ResourceNotFoundException;
import com.talrero.portal.framework.dispatch.IDispatchHandler;
import com.talrero.portal.framework.dispatch.handlers.system.CommandHandler;
import com.talrero.portal.framework.dispatch.util.AXSRFTDispatchUtils;
import com.talrero.portal.framework.impl.PortalServlet;
import com.talrero.portal.framework.portlet.beans.PortletControllerBean;
import com.talrero.portal.framework.presentation.IPresentationData;
import com.talrero.portal.framework.presentation.PresentationData;
import com.talrero.portal.resources.Framework;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.service.portlet.IPortletControllerBean;
import com.talrero.portal.service.portlet.IPortletURL;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.http.ParametersUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(service = IDispatchHandler.class, property = {
        "name:String=portletcontroller",
        "category:String=portlet",
        "authLevel:String=anonymous"
        }, immediate = true)
public class PortletControllerHandler extends CommandHandler
{

  private Logger logger = LoggerFactory.getLogger(getClass());
  
  public static final String METHOD_NAME = "portletcontroller";

  public static final String RETURN_URL_PARAM = "returnUrl";

  // This is the layout that overrideLayout selects for multipart requests. The page reads the URL
  // it must go back to from RETURN_URL_ATTR.
  protected static final String RETURN_URL_LAYOUT = "returnUrl";

  /**
   * used to set attribute for return url jsp to know where to return to...
   */
  protected static final String RETURN_URL_ATTR = "returnUrl";

  public PortletControllerHandler()
  {
  }
  
  @Activate
  @Override
  protected void activate(Map<String, Object> config) throws InitializationException { 
    super.activate(config);
  }
  
  @Deactivate
  @Override
  protected void deactivate() {
    super.deactivate();
  }

  public int handle(HttpServletRequest request, HttpServletResponse response)
      throws FrameworkException
  {
    IPresentationData presentationData = PresentationData
        .getPresentationData(request);

    IURI resourceURI = presentationData.getResourceURI();

    // the portlet method this request runs is not kept in the URLs built while it runs (a return URL
    // made by createRenderUrl would run it again)
    ParametersUtil.addFilterableRequestParam(request, "portletmethod");

    try
    {
      IContext context = ContextFactory.acquireContext(request);

      ICommand command = null;
      if (resourceURI == null)
      {
        // The error message carries the URI of the servlet's current request, not one taken from
        // the request parameter.
        throw new ResourceNotFoundException(PortalServlet.getCurrentRequest().getRequestURI());
      }

      ICommandManager commandManager = PortalSystem.getComponentProvider(ICommandManager.class);
      // The command is looked up by name for this resource. A null result becomes error
      // POP.007.0007 naming the URI.
      command = commandManager.getCommand(context,
          "executePortletMethod", resourceURI);

      if (command == null)
      {
        throw new FrameworkException(Framework.class, "POP.007.0007",
            new Object[]
            { resourceURI.toString() });
      }

      // Recorded before any processing and used only at the end, to choose between redirecting and
      // rendering.
      boolean isMultipartRequest = MultipartUtils.isMultiPart(request);

      Map<String, Object> properties = new HashMap<String, Object>();
      ICommandBean commandBean = command.createBean(context, properties);

      // The cast assumes the command's bean is an IPortletBean. Otherwise the ClassCastException
      // is wrapped by the outer catch.
      IPortletBean portletBean = (IPortletBean) commandBean;

      IPortletControllerBean pcb = portletBean.getControllerBean();
      if (pcb == null)
      {
        throw new FrameworkException(Framework.class, "POP.007.0027");
      }

      // Only the concrete PortletControllerBean reads request parameters here. For any other
      // implementation, a temporary PortletControllerBean parses them, and the real bean takes its
      // layout. The browser is then redirected to an action URL carrying the requested method, the
      // layout and the remaining properties.
      if (!(pcb instanceof PortletControllerBean))
      {
        // force new instance based on query parameters
        PortletControllerBean helper = new PortletControllerBean(
            pcb.getThingID());
        helper.processParameters(request);

        pcb.setLayout(helper.getLayout());

        IPortletURL url = portletBean.createActionUrl();
        url.clearState(); // Go back to the layout
        if (helper.isMethodRequested())
        {
          url.setPortletMethod(helper.getMethodInfo().getName());
        }
        url.setPortletLayout(helper.getLayout());
        url.setParameters(helper.getProperties());

        // at this point, we can just return whatever is left in the
        // properties..
        // as request-url parameters...
        return redirectToURL(request, url.toString());
      }

      ((PortletControllerBean) pcb).processParameters(request);

      if (pcb.isMethodRequested())
      {
        // Only handle commands when the property is on the request
        try
        {
          // The token check sits inside the inner try. A failed check therefore skips the command
          // and is stored on the bean like any other failure, instead of aborting the request.
          AXSRFTDispatchUtils.checkToken(request, response, portletBean);
          
          assignCapabilities(request, portletBean);
          //new Command is expected to handle state properly and return accordingly
          command.handle(context, commandBean);

          // Clearing happens only when the command returned normally. A thrown command skips it,
          // so the state set in the catch is not wiped.
          if (pcb.getMethodInfo().clearStateAfter())
          {
            pcb.clear();
          }

        }
        catch (Exception e)
        {
          // The exception is kept on the controller bean and not rethrown, so the request still
          // goes on to the return-URL handling below.
          pcb.setException(e);

          // Try to bring in reports from itemized operations
          if (ReportSummaryBean.hasReportSummaryBean(context))
          {
           // The context's report summary is attached under ReportSummaryBean.ID next to the
           // stored exception.
           IReportSummaryBean reportSummaryBean = ReportSummaryBean.getReportSummaryBean(context);
           pcb.setProperty(ReportSummaryBean.ID, reportSummaryBean);
          }
        }
      }
      else
      {
        if (logger.isDebugEnabled())
          logger.debug("PortletController-> change layout: " + pcb.getLayout());
      }

      // A null return URL ends the dispatch with DISP_RESPONSE_NONE, and no redirect or rendering
      // is requested from here.
      String url = pcb.getReturnUrl();
      if (url == null)
      {
        return DISP_RESPONSE_NONE;
      }

      // Do not redirect a multi-part request; render the return url layout instead
      if (isMultipartRequest)
      {
        overrideLayout(request, RETURN_URL_LAYOUT);
        // The layout reads the URL from this attribute. DISP_RESPONSE_PRES then asks for that
        // layout to be rendered rather than a redirect.
        request.setAttribute(RETURN_URL_ATTR, url);
        return DISP_RESPONSE_PRES;
      }

      return redirectToURL(request, url);
    }
    catch (Exception e)
    {
      // Covers the ResourceNotFoundException and FrameworkExceptions thrown above, plus any
      // failure outside the inner try, such as a bad cast or a failed redirect.
      throw FrameworkException.reuseOrWrap(e);
    }
  }

  /**
   * Hook for subclasses to assign capabilities before the portlet method runs.
   * @param request
   * @param portletBean
   * @throws PortalException
   */
  protected void assignCapabilities(HttpServletRequest request,
      IPortletBean portletBean) throws PortalException {
  }
}
