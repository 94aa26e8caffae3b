package com.talrero.portal.portlet.impl.wm_htmltext;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.render.html.input.HTMLInputRenderer;
import com.talrero.portal.PortalException;
import com.talrero.portal.framework.IPortletContainer;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.portlet.beans.BasicPortletBean;
import com.talrero.portal.framework.portletcontainer.IPortletApplication;
import com.talrero.portal.mech.portlet.ILocalePortletMechanics;
import com.talrero.portal.mech.portlet.IPortletMechanics;
import com.talrero.portal.portlet.wm_htmltext.PortalHTMLInputHelper;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.ObjectUtil;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.List;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * IP Portlet for publishing raw HTML, CSS and Javascript. IP portlet HTML Text properties can be localized using 
 * the ILocalePortletMechanics and getLocaleProperty() mechanic. If the stored property is empty and the locale property 
 * does not exist or is returned null the exposed property will be derived from the resource bundle and resource keys.
 */
public class Htmltext extends BasicPortletBean implements IInitializable
{
  private static final long serialVersionUID = 4854335223345980873L;
  /**
   * The object used to log errors and warnings.
   */
  private Logger logger = LoggerFactory.getLogger(getClass());
  /**
   * the html text
   */
  public static final String PROPERTY_HTMLTEXT = "HTMLText";
  /**
   * The resource bundle class
   */
  public static final String PROPERTY_RBCLASS = "resourceBundleClass";
  /**
   * The property key used to store the resource bundle key
   */
  public static final String PROPERTY_RBKEY = "resourceBundleKey";
  /**
   * The property key used to retrieve a message string representing a comma-separated list of arguments
   * to be supplied to the MessageFormat object when substituting placeholders in the provided text 
   */
  public static final String PROPERTY_RMSGARGS = "resourceMsgArgs";

  /* (non-Javadoc)
   * @see com.talrero.portal.system.init.IInitializable#init(com.talrero.portal.system.IComponentData, java.lang.String)
   */
  public void init(IComponentData data, String phase) throws InitializationException
  {
    // This installs a process-wide helper on HTMLInputRenderer, which affects every renderer
    // rather than just this portlet; shutdown() removes it again.
    HTMLInputRenderer.setHTMLInputHelper(new PortalHTMLInputHelper());
  }

  /* (non-Javadoc)
   * @see com.talrero.portal.system.init.IInitializable#shutdown()
   */
  public void shutdown()
  {
    HTMLInputRenderer.setHTMLInputHelper(null);
  }

  protected Reader getContentInternal() throws IOException, PortalException
  {
    // The text goes through the getProperty override below, so stored, localized or bundle-based
    // text is all rendered the same way.
    return new StringReader(getPropertyAsString(PROPERTY_HTMLTEXT));
  }

  @Override
  public Object getProperty(String name)
  {
    // property override for HTML Text that attempts to resolve a message from a resource bundle using optional arguments 
    // and prepares the final output as a string and substitutes it in as the return value
    if (PROPERTY_HTMLTEXT.equals(name))
    {
      // A non-empty stored value always wins; localization and resource bundles are tried only
      // when it is empty.
      String prop = (String) super.getProperty(PROPERTY_HTMLTEXT);
      if ( !StringTools.isEmpty(prop))
      {
        return prop;
      }
      // try to get the htmltext based on locale information provided by mechanics
      try
      {
        IPortletMechanics portletMechanics = getPortletMechanics();
        if (portletMechanics instanceof ILocalePortletMechanics)
        {
          ILocalePortletMechanics localePortletMechanics = (ILocalePortletMechanics) portletMechanics;
          Object result = localePortletMechanics.getLocaleProperty(this, name, getPortletContext().getLocale());
          if (result != null && ! "".equals(result))
          {
            return result;
          }
        }
      }
      catch (PortalException e)
      {
        // getProperty cannot declare PortalException, so a mechanics failure is passed on
        // unchecked instead of moving on to the bundle lookup.
        throw new RuntimeException(e);
      }
      // resolve the class for the resource bundle from the rb class property
      String rbClass = getPropertyAsString(PROPERTY_RBCLASS);
      // get the resource bundle key
      String rbKey = getPropertyAsString(PROPERTY_RBKEY);
      // construct optional message arguments 
      String[] msgArgs = null;
      // If the argument list cannot be parsed, the failure is only logged and the message is
      // resolved with null arguments.
      try
      {
        List<String> args = StringTools.getListFromCsv(getPropertyAsString(PROPERTY_RMSGARGS));
        msgArgs = args.toArray(new String[args.size()]);
      }
      catch (Exception ex)
      {
        logger.error("Unable to process the supplied message arguments");
      }
      // Both the class and the key are required; if either is missing the property resolves to an
      // empty string.
      if ( !StringTools.isEmpty(rbClass) && !StringTools.isEmpty(rbKey)) {
        try
        {
          // "webApp:bundleClass" loads the bundle through that web application's class loader, so
          // bundle classes packaged only in that application can be found.
          String[] rbPath = rbClass.split(":");
          if (rbPath.length > 1) {
            rbClass = rbPath[1];
            String webAppName = rbPath[0];
            IWebApplication webapp = PortalSystem.getComponentProvider(IWebApplication.class);
            IPortletContainer container = webapp.getPortletContainer();
            IPortletApplication app = container.getPortletApplication(webAppName);
            if (app == null) {
              logger.warn("Unable to find web application: " + webAppName);
              // If the named application is missing, the raw class and key are returned as the
              // text, so the problem shows up in the page instead of failing.
              return rbClass + ":" + rbKey;
            }
            ClassLoader cl = app.getClassLoader();
            @SuppressWarnings("unchecked")
            Class<? extends ResourceBundle> rbClassInstance = (Class<? extends ResourceBundle>) cl.loadClass(rbClass);
            return PortalSystem.localizeMessage(rbClassInstance, rbKey, msgArgs, false);
          }
          else {
            // no web application prefix: resolve the bundle class by name
            @SuppressWarnings("unchecked")
            Class<? extends ResourceBundle> bundleClass = ObjectUtil.getClass(rbClass);
            return PortalSystem.localizeMessage(bundleClass, rbKey, msgArgs, false);
          }
        }
        catch (ClassNotFoundException e)
        {
          // When the bundle class cannot be found, the exception message is rendered as the
          // property value instead of being thrown.
          return e.getMessage();
        }
      }
      return "";
    }
    // Every other property name falls through to the normal lookup unchanged.
    return super.getProperty(name);
  }
}
