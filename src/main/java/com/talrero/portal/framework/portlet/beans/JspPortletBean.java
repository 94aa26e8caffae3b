package com.talrero.portal.framework.portlet.beans;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.impl.PortalServlet;
import com.talrero.portal.framework.presentation.IPresentationData;
import com.talrero.portal.framework.presentation.IPresentationHandler;
import com.talrero.portal.framework.presentation.handlers.Jsp;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.io.ByteAccessStringReader;
import com.talrero.rtl.io.StringAccessReader;
import com.talrero.rtl.script.jsp.runtime.IDCTagPoolBoy;

import java.io.IOException;
import java.io.Reader;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bean class for portlets whose display is rendered by a JSP page.
 */
public class JspPortletBean extends CachePortletBean {
  private static final long    serialVersionUID     = -6150940816702581960L;

  private Logger               logger               = LoggerFactory.getLogger(this.getClass());

  public static final String   JSP_EXTENSION        = ".jsp";

  /**
   * The name of the JSP presentation handler component.
   */
  public static final String  JSP_HANDLER           = "jsp";

  /**
   * The presentation handler.
   */
  protected IPresentationHandler m_handler = null;

  /**
   * Return the content for this resource. This is a helper method used by
   * getContent(), with the intention that it handles the caching logic, and
   * this helper does the actual content generation. This default implementation
   * simply generates the content (retrieves it from JSP).
   *
   * @return The generated contented. Can be null.
   */
  @Override
  protected Reader getContentInternal() throws IOException, PortalException {
    // This is always null, so content is generated on every call, and caching only converts it to
    // bytes and passes it to setCacheData.
    Object cachedJspContent = null;

    if (cachedJspContent == null) {
      // generate the content
      Reader generatedReader = generateContent();

      // When caching is off, the generated reader is returned directly, and it may be null.
      if (!isCacheEnabled())
        return generatedReader;

      if (generatedReader == null) {
        // When there is no content, an empty String is cached, so that an empty result still
        // produces a cache entry.
        cachedJspContent = "";
      } else {
        cachedJspContent = (StringTools.loadStringFromReader(generatedReader))
            .getBytes(StringTools.SYSTEM_ENCODING);
      }

      setCacheData(cachedJspContent);
    }

    if (cachedJspContent instanceof byte[]) {
      return new ByteAccessStringReader((byte[]) cachedJspContent);
    } else {
      return new StringAccessReader((String) cachedJspContent);
    }
  }

  protected Reader generateContent() throws IOException, PortalException {
    if (getPageUrl() == null) {
      return null;
    }

    IDCTagPoolBoy poolBoy = null;
    PageContext pageContext = getPageContext();
    // A page context is borrowed from the pool only when none is present; only a borrowed one is
    // released in the outer finally.
    if (pageContext == null) {
      Jsp jsp = (Jsp) this.getHandler();
      poolBoy = jsp.getPoolBoy();

      try {
        pageContext = poolBoy.acquirePageContext(null, PortalServlet.getCurrentRequest(),
            PortalServlet.getCurrentResponse(), null, true, 512,
            m_directContentOutputEnabled);
      } catch (JspException je) {
        throw new PortalException(je);
      }
      // The context is published so that code rendering inside this call can reach it; it is
      // removed again before the context is released.
      getPortletContext().setAttribute("pageContext", pageContext, IContext.SCOPE_REQUEST);
    }

    try {
      Reader reader;
      IPresentationData pdo = getPresentationData();

      String beanName = "portlet";
      String xtypeBeanName = "xtypeBean";
      // The request-scoped beans are saved so that nested portlet renders can put the outer
      // portlet's beans back afterward.
      Object saveBean = pageContext.getAttribute(beanName, PageContext.REQUEST_SCOPE);
      Object saveXtypeBean = pageContext.getAttribute(xtypeBeanName, PageContext.REQUEST_SCOPE);

      String oldResource = pdo.getResource();
      String oldPortletHome = pdo.getPortlet();
      Object oldContext = pdo.getContext();

      setPageContextBeans(pageContext, beanName, xtypeBeanName);

      String pageUrl = getPageUrl();

      pdo.setResource(pageUrl);
      pdo.setPortlet(getResourceLocation("/", true));
      pdo.setContext(pageContext);

      reader = null;
      try {
        reader = getHandler().render(pdo, canReturnContent());
      } finally {
        pdo.setResource(oldResource);
        pdo.setPortlet(oldPortletHome);
        pdo.setContext(oldContext);
        if (saveBean != null)
          pageContext.setAttribute(beanName, saveBean, PageContext.REQUEST_SCOPE);
        else
          pageContext.removeAttribute(beanName, PageContext.REQUEST_SCOPE);
        if (saveXtypeBean != null)
          pageContext.setAttribute(xtypeBeanName, saveXtypeBean, PageContext.REQUEST_SCOPE);
        else
          pageContext.removeAttribute(xtypeBeanName, PageContext.REQUEST_SCOPE);
      }
      return reader;
    } finally {
      if (poolBoy != null) {
        try {
          getPortletContext().removeAttribute("pageContext", IContext.SCOPE_REQUEST);
          poolBoy.releasePageContext(pageContext);
        } catch (Exception e) {
          logger.info(e.getMessage(), e);
        }
      }
    }
  }

  /**
   * Set both (legacy and cross typed) the 'portlet' bean to this one and the
   * 'xtypeBean' to the portlet's thing for the JSP page context.
   *
   * @param pageContext The JSP page context to link these objects into.
   * @param beanName The bean name for this portlet.
   * @param xtypeBeanName The bean name for the thing of this portlet.
   */
  protected void setPageContextBeans(PageContext pageContext, String beanName, String xtypeBeanName)
      throws PortalException {
    pageContext.setAttribute(beanName, this, PageContext.REQUEST_SCOPE);
    pageContext.setAttribute(xtypeBeanName, getPortletThingID().getThing(),
        PageContext.REQUEST_SCOPE);
  }

  /**
   * Take the layout and convert it to a page URL.
   *
   * @return The URL for the page to include.
   */
  protected String getPageUrl() throws PortalException {
    String jspName = getJspName();
    // Names that start with "/" are used as absolute paths; other names are resolved against this
    // resource's location.
    if (jspName.startsWith("/"))
      return jspName;
    return getResourceLocation(jspName, false);
  }

  protected String getJspName() throws PortalException {
    if (!usePortletController()) {
      return getLayout() + JSP_EXTENSION;
    }
    return getLayoutInfo().getImplementation() + JSP_EXTENSION;
  }

  /**
   * Return whether this portlet should return content after
   * rendering. This determines if the rendered content should
   * be written/flushed to the output stream or returned to
   * the caller as a return value from a read on the Reader
   * instance returned by JspPortletBean.getContent.
   *
   * @return False if contnet should not be returned.
   */
  @Override
  protected boolean canReturnContent() {
    // The rendered content must be returned, not streamed out, whenever caching needs it or direct
    // output is off.
    return isCacheEnabled() || !this.isDirectContentOutputEnabled();
  }

  /**
   * Return the content cache secondary key object for this portlet's content.
   *
   * @return The (String) secondary cache key.
   */
  @Override
  protected String getContentKey() {
    StringBuffer sb = new StringBuffer(56);
    sb.append(super.getContentKey());
    try {
      // If the layout cannot be read, the key is just the content type followed by the delimiter.
      sb.append(getLayout());
    } catch (PortalException pe) {
      // just don't append layout to key
    } // end try/catch

    return sb.toString();
  }

  /**
   * Return the Portlet presentation handler for this type of portlet.
   * Subclasses should override.
   *
   * @return The presentation handler for this portlet content type.
   */
  protected IPresentationHandler getHandler() {
    // The handler is looked up once per bean and kept in m_handler.
    if (m_handler == null) {
      IWebApplication wa = PortalSystem
          .getComponentProvider(IWebApplication.class);
      m_handler = (IPresentationHandler) wa.getPresManager().getComponent(JSP_HANDLER);
    }
    return m_handler;
  }

}
