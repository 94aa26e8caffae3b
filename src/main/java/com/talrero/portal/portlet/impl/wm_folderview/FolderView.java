package com.talrero.portal.portlet.impl.wm_folderview;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.command.meta.ListChildren;
import com.talrero.portal.framework.portlet.beans.rest.RestfulPseudoPortletBean;
import com.talrero.portal.framework.presentation.PresentationData;
import com.talrero.portal.framework.session.impl.BrowserBean;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.dir.IUserMechanics;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.mech.themes.ISkinMechanics;
import com.talrero.portal.service.meta2.access.RightSet;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.view.IThingView;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.encode.HTMLEncoder;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;

import javax.portlet.PortletURL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The FolderView class is used to render a simple list of all child objects within a given portlet.
 */
public class FolderView extends RestfulPseudoPortletBean
{
  private static final long serialVersionUID = 755644162927737947L;
  /**
   * The object used to log debug messages.
   */
  private Logger logger = LoggerFactory.getLogger(getClass());
  /**
   * Property key used to store the listViewTargetURI
   */
  public static final String PROPERTY_LIST_VIEW_TARGET_URI = "listViewTargetURI";
  /**
   * Property key used to store the default sort
   */
  public static final String PROPERTY_SORT = "sort";
  /**
   * Property key used to store the default sort order
   */
  public static final String PROPERTY_ORDER = "order";
  /**
   * Property key used to store the default start element
   */
  public static final String PROPERTY_START = "start";
  /**
   * Property key used to store the default view page size
   */
  public static final String PROPERTY_PAGE_SIZE = "pageSize";
  /**
   * Property key used to store the default view depth
   */
  public static final String PROPERTY_DEPTH = "viewDepth";
  /**
   * Property key used to store the default setting for whether children should be rendered in a new browser window
   */
  public static final String PROPERTY_NEW_WINDOW = "newWindow";
  /**
   * Property key used to store the default setting for whether children should reuse the same browser window
   */
  public static final String PROPERTY_REUSE_WINDOW = "reuseWindow";
  /**
   * Property key used to store the show title bar property.
   */
  public static final String PROPERTY_SHOW_TITLEBAR = "showTitlebar";
  /**
   * The target view depth
   */
  protected int m_proxyDepth = 0;
  /**
   * The number of items to retrieve when paging
   */
  protected int m_pageSize = 0;
  /**
   * The list view object
   */
  protected IListView<? extends IView> m_list = null;
  /**
   * The render URL used to build the paging and sorting links
   */
  protected PortletURL m_pagingUrl = null;

  /**
   * Clears every per-request field before handing the bean back to the superclass, so a reused
   * instance recomputes the page size, list and paging URL instead of carrying over another
   * request's values.
   */
  @Override
  public void release()
  {
    m_proxyDepth = 0;
    m_pageSize = 0;
    m_list = null;
    m_pagingUrl = null;
    super.release();
  }

 /**
   * Indicate that the content content will need to be cached on a per user basis
   * @return true;
   */
  public boolean getContentVariesByUser()
  {
    return true;
  }

  /**
   * Build and return a key used to cache content for this portlet.
   * @return A key used to cache content for this portlet
   */
  protected String getContentKey()
  {
    // The request URL is reduced to its hash code, so the key stays short however long the URL is;
    // two URLs with the same hash would share a cache entry.
    String url = String.valueOf(getCurrentRequestURL().hashCode());
    StringBuffer b = new StringBuffer(32 + url.length());
    b.append(getPortletTypeName());
    b.append(getStart());
    b.append(getSort());
    b.append(getPageSize());
    // Only the first letter of the order is kept, "a" or "d", which is enough to tell the two sort
    // directions apart.
    if (getOrder().length() > 0)
      b.append(getOrder().charAt(0));
    b.append(getDepth());
    if (getNewWindow())
      b.append('n');
    if (getReuseWindow())
      b.append('r');
    if (getShowTitlebar())
      b.append('t');
    b.append(getVisualStyle());
    b.append(url);
    // The browser check goes into the key because the cached markup may differ for Internet
    // Explorer, and content cached for one browser type must not be served to the other.
    b.append(BrowserBean.getBean(getRequest()).isType("ie"));
    return b.toString();    
  }

  /**
   * Returns the layout template to use to render this portlet.
   * @return The layout template to use to render this portlet
   */
  public String getLayout()
  {
    return "widget" + getVisualStyle();
  }

  /**
   * Returns the target proxy container for this view. The target URI may be directly set or inherited from the current resource. 
   * The target URI will also be rewritten to the closest fully containable object.
   * @return the target proxy container for this view
   * @throws PortalException Thrown if there is a problem retrieving the property.  For example the value may have been not been set and a fallback 
   * method like getContentResource() is to be provided a PortalException will be thrown.
   */
  public IThingID getProxyThingID() throws PortalException
  {
    // The target is resolved once and then reused; the configured URI wins over the current
    // resource.
    if (m_proxyId == null)
    {
      String id = getPropertyAsString(PROPERTY_LIST_VIEW_TARGET_URI, "");
      if (!"".equals(id))
      {
        m_proxyId = (IThingID) PortalSystem.getPortalSystem().acquireURI(id);
      }
      // fall back to the current resource
      if (m_proxyId == null)
      {
        IURI curResource = getPortletContext().getCurrentResource();
        if (curResource instanceof IThingID)
        {
          IThingID thingId = (IThingID) curResource;
          IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
          IBasicMechanics bm = (IBasicMechanics) mm.getMechanics(thingId);
          // roll back to containing object
          if (!bm.isContainer(thingId))
            m_proxyId = thingId.getThing().getParentID();
          else
            m_proxyId = thingId;
        }
      }
    }
    return m_proxyId;
  }

  /**
   * Return a list of objects for this instance
   * @return a list of objects for this instance
   * @throws PortalException Thrown if there is a problem retrieving the property.  For example the value may have been not been set and a fallback 
   * method like getContentResource() is to be provided a PortalException will be thrown.
   */
  public Iterator<? extends IView> list() throws PortalException
  {
    return getList().iterator();
  }

  /**
   * Return an list view for this instance
   * @return an list view for this instance
   * @throws PortalException Thrown if there is a problem retrieving the property.  For example the value may have been not been set and a fallback 
   * method like getContentResource() is to be provided a PortalException will be thrown.
   */
  public IListView<? extends IView> getList() throws PortalException
  {
    ICommandManager cm = PortalSystem.getComponentProvider(ICommandManager.class);
    ListChildren cmd = (ListChildren) cm.getCommand(getPortletContext(), "listChildren", getProxyThingID());
    // Every call runs a fresh listChildren query and replaces m_list, so the paging helpers below
    // each repeat the query rather than reusing an earlier result.
    m_list = cmd.listChildren(getPortletContext(), getProxyThingID(), getStart(), getPageSize(), getSort(), getOrder(), new RightSet(new int[]{0}), getDepth(), true, false);
    return m_list;
  }

  /**
   * Get an IPagingCookie for use with views in support of this portlet bean.
   * @return An IPagingCookie object for use with views in support of this portlet bean.
   * @throws PortalException Thrown if there is a problem retrieving the property.  For example the value may have been not been set and a fallback 
   * method like getContentResource() is to be provided a PortalException will be thrown.
   */
  public IPagingCookie getPagingCookie() throws PortalException
  {
    return getList().getCookie();
  }

  /**
   * Get the default icon image.
   * @return the default icon image
   * @throws PortalException Thrown if there is a problem retrieving the property.  For example the value may have been not been set and a fallback 
   * method like getContentResource() is to be provided a PortalException will be thrown.
   */
  public String getDefaultIcon() throws PortalException
  {
    PresentationData pdo = PresentationData.getPresentationData(getRequest());
    return pdo.getImages() + "icon_basic.gif";
  }

  /**
   * Return the depth of the object as represented in the specified thing view.
   * @param view The thing view used in determining the object depth
   * @return The depth of the object as represented in the specified thing view
   * @throws PortalException Thrown if there is a problem retrieving the property.  For example the value may have been not been set and a fallback 
   * method like getContentResource() is to be provided a PortalException will be thrown.
   */
  public int getDepth(IThingView view) throws PortalException
  {
    return view.getDepth();
  }

  /**
   * Get the mechanics object associated with the provided view object.
   * @param view The view object used to locate the mechanics object
   * @return the mechanics object associated with the provided view object
   * @throws PortalException Thrown if there is a problem retrieving the property.  For example the value may have been not been set and a fallback 
   * method like getContentResource() is to be provided a PortalException will be thrown.
   */
  public IBasicMechanics getMechanics(IThingView view) throws PortalException
  {
    IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
    return (IBasicMechanics) mm.getMechanics(view.getURI());
  }

  /**
   * Get a paging link for the provided view and column
   * @param key The table column used to sort the list view
   * @return A paging link for the provided view and column
   * @throws PortalException Thrown if there is a problem retrieving the property.  For example the value may have been not been set and a fallback 
   * method like getContentResource() is to be provided a PortalException will be thrown.
   */
  public String getSortLink(String key) throws PortalException
  {
    if (m_pagingUrl == null)
      m_pagingUrl = createRenderURL();
    String order = getOrder();
    // Clicking the column already sorted on flips the direction; any other column keeps the
    // current order.
    if (key.equals(getSort()))
      order = !"ascending".equals(getOrder()) ? "ascending" : "descending";
    // A sort change always restarts at item 1, because the old offset has no meaning in the new
    // ordering.
    m_pagingUrl.setParameter(PROPERTY_START, "1");
    m_pagingUrl.setParameter(PROPERTY_PAGE_SIZE, String.valueOf(getPageSize()));
    m_pagingUrl.setParameter(PROPERTY_SORT, key);
    m_pagingUrl.setParameter(PROPERTY_ORDER, order);
    return m_pagingUrl.toString();
  }

  /**
   * Print an image representing the current sort icon if the provided view matches the current portlet sort.
   * @param out The writer object used to print the sort link
   * @param key String
   * @throws PortalException Thrown if there is a problem retrieving the property.  For example the value may have been not been set and a fallback 
   * method like getContentResource() is to be provided a PortalException will be thrown.
   * @throws IOException Thrown if the writer object cannot be written to
   */
  public void printSortIcon(Writer out, String key) throws PortalException, IOException
  {
    if (key.equals(getSort()))
    {
      IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
      ISkinMechanics sm = (ISkinMechanics) mm.getMechanics("wm_xt_skin");
      String property = "ascending".equals(getOrder()) ? "images/ascending.gif" : "images/descending.gif";
      String icon = sm.getCurrentClientProperty(getPortletContext(), property);
      out.write("<img alt='' src='"); //$NON-NLS-1$
      out.write(icon);
      out.write("' width='10' height='10' align='absmiddle' border='0' />");
    }
  }

  /**
   * Returns the link used to page back or an empty string if showing the first page
   * @return The link used to page back or an empty string if showing the first page
   * @throws PortalException Thrown if there is a problem retrieving the property.  For example the value may have been not been set and a fallback 
   * method like getContentResource() is to be provided a PortalException will be thrown.
   */
  public String getPreviousLink() throws PortalException
  {
    IPagingCookie cookie = getPagingCookie();
    if (cookie.hasPrevious())
    {
      if (m_pagingUrl == null)
        m_pagingUrl = createRenderURL();
      // The start is clamped at 1; for example, start 5 with page size 10 would give -5, so the
      // link goes to item 1.
      int start = getStart() - getPageSize();
      if (start < 1)
        start = 1;
      m_pagingUrl.setParameter(PROPERTY_START, String.valueOf(start));
      m_pagingUrl.setParameter(PROPERTY_PAGE_SIZE, String.valueOf(getPageSize()));
      m_pagingUrl.setParameter(PROPERTY_SORT, getSort());
      m_pagingUrl.setParameter(PROPERTY_ORDER, getOrder());
      return m_pagingUrl.toString();
    }
    return ""; //$NON-NLS-1$
  }

  /**
   * Returns the link used to page forward or an empty string if showing the last page
   * @return The link used to page forward or an empty string if showing the last page
   * @throws PortalException Thrown if there is a problem retrieving the property.  For example the value may have been not been set and a fallback 
   * method like getContentResource() is to be provided a PortalException will be thrown.
   */
  public String getNextLink() throws PortalException
  {
    IPagingCookie cookie = getPagingCookie();
    if (cookie.hasNext())
    {
      if (m_pagingUrl == null)
        m_pagingUrl = createRenderURL();
      // No upper clamp is needed here, because the link is only built when the cookie reports a
      // next page.
      int start = getStart() + getPageSize();
      m_pagingUrl.setParameter(PROPERTY_START, String.valueOf(start));
      m_pagingUrl.setParameter(PROPERTY_PAGE_SIZE, String.valueOf(getPageSize()));
      m_pagingUrl.setParameter(PROPERTY_SORT, getSort());
      m_pagingUrl.setParameter(PROPERTY_ORDER, getOrder());
      return m_pagingUrl.toString();
    }
    return ""; //$NON-NLS-1$
  }

  /**
   * Print the list of supported pages up to the max number of supported pages 
   * @param out The writer object used to print the paging links
   * @param max The maximum number of page links to be printed
   * @throws PortalException Thrown if there is a problem retrieving the property.  For example the value may have been not been set and a fallback 
   * method like getContentResource() is to be provided a PortalException will be thrown.
   * @throws IOException Thrown if the writer object cannot be written to
   */
  public void printPages(Writer out, int max) throws PortalException, IOException
  {
    // Page links are printed only when there is more than one page; a single page writes nothing.
    IPagingCookie cookie = getPagingCookie();
    if (cookie.hasPrevious() || cookie.hasNext())
    {
      if (m_pagingUrl == null)
        m_pagingUrl = createRenderURL();
      m_pagingUrl.setParameter(PROPERTY_PAGE_SIZE, String.valueOf(getPageSize()));
      m_pagingUrl.setParameter(PROPERTY_SORT, getSort());
      m_pagingUrl.setParameter(PROPERTY_ORDER, getOrder());
      int pageSize = getPageSize();
      int cur = cookie.getPageIndex();
      int first = cur, last = cur;
      int total = cookie.getPageCount();
      // The window grows one page per step until it holds max pages. It alternates sides around
      // the current page and switches to the open side once it hits page 1 or the last page. For
      // example, with cur 5, max 5 and total 20 this gives pages 3 to 7.
      for (int i = 1; i < max; i++)
      {
        if (first <= 1)
          last++;
        else if (last >= total)
          first--;
        else if (i % 2 == 0)
          last++;
        else
          first--;
      }
      // Only last is clamped here. first can still drop below 1 when max exceeds the page count,
      // because the loop only moves first down while last is at or past total.
      if (last > total)
        last = total;
      if (first > 1)
        out.write("... "); //$NON-NLS-1$
      for (int i = first; i <= last; i++)
      {
        if (i == cur)
        {
          out.write(" <b>"); //$NON-NLS-1$
          out.write(String.valueOf(i));
          out.write("</b> "); //$NON-NLS-1$
        }
        else
        {
          out.write(" <a href='"); //$NON-NLS-1$
          // Page i starts at item (i - 1) * pageSize + 1; for example, page 3 with size 10 starts
          // at item 21.
          m_pagingUrl.setParameter(PROPERTY_START, String.valueOf(((i - 1) * pageSize + 1)));
          // The URL is HTML-encoded because it is placed inside a single-quoted href attribute.
          out.write(HTMLEncoder.encoder().encode(m_pagingUrl.toString()));
          out.write("'>"); //$NON-NLS-1$
          out.write(String.valueOf(i));
          out.write("</a> "); //$NON-NLS-1$
        }
      }
      if (last < total)
        out.write(" ..."); //$NON-NLS-1$
    }
  }

  /**
   * Returns the sort field for the default list view query command.  
   * @return The sort field for the default list view query command
   */
  public String getSort()
  {
    return getPropertyAsString(PROPERTY_SORT, "name");
  }

  /**
   * Returns the sort order for the default list view query command.  
   * @return The sort order for the default list view query command
   */
  public String getOrder()
  {
    return getPropertyAsString(PROPERTY_ORDER, "ascending");
  }

  /**
   * Returns the start index for the default list view query command.  
   * @return The start index for the default list view query command
   */
  public int getStart()
  {
    return getPropertyAsInt(PROPERTY_START, 1);
  }

  /**
   * Returns the page size for the default list view query command. 
   * @return The page size for the default list view query command
   */
  public int getPageSize()
  {
    // The resolved size is cached in m_pageSize, so it is looked up at most once until release()
    // clears it.
    if (m_pageSize < 1)
    {
      m_pageSize = getPropertyAsInt(PROPERTY_PAGE_SIZE, 0);
      // Fallback order: the stored property first, then the user's own page-size setting, then 10.
      if (m_pageSize < 1)
      {
        try
        {
          IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
          IUserMechanics user = (IUserMechanics) mm.getMechanics(getPortletContext().getUserID());
          m_pageSize = user.getPageSize(getPortletContext().getUserID());
        }
        catch (PortalException e)
        {
          // A failed user lookup is logged at debug level and ignored, so the method still returns
          // a usable size.
          logger.debug(e.getMessage(), e);
        }
        if (m_pageSize < 1)
          m_pageSize = 10;
      }
    }
    return m_pageSize;
  }

  /**
   * Returns the depth to be applied to the default list view query command.
   * @return The depth to be applied to the default list view query command 
   */
  public int getDepth()
  {
    return getPropertyAsInt(PROPERTY_DEPTH, 1);
  }

  /**
   * Set the depth to be applied to the default list view query command.
   */
  public void setDepth(String value)
  {
    setProperty(PROPERTY_DEPTH, value);
  }

  /**
   * Returns the visual style used to render this portlet.
   * @return The visual style used to render this portlet
   */
  public int getVisualStyle()
  {
    return getPropertyAsInt("visualStyle", 1);
  }

  /**
   * Set the visual style used to render this portlet.
   */
  public void setVisualStyle(String value)
  {
    setProperty("visualStyle", value);
  }

  /**
   * Returns the flag that determines whether children are rendered in a new browser window.
   * @return The flag that determines whether children are rendered in a new browser window
   */ 
  public boolean getNewWindow()
  {
    return getPropertyAsBoolean(PROPERTY_NEW_WINDOW, false);
  }

  /**
   * Set the flag that determines whether children are rendered in a new browser window.
   */ 
  public void setNewWindow(String value)
  {
    setProperty(PROPERTY_NEW_WINDOW, value);
  }

  /**
   * Returns the flag that determines whether children reuse the same browser window.
   * @return The flag that determines whether children reuse the same browser window
   */
  public boolean getReuseWindow()
  {
    return getPropertyAsBoolean(PROPERTY_REUSE_WINDOW, false);
  }

  /**
   * Set the flag that determines whether children reuse the same browser window.
   */
  public void setReuseWindow(String value)
  {
    setProperty(PROPERTY_REUSE_WINDOW, value);
  }

  /**
   * Return a flag indicating whether the titlebar should be shown or not
   * @return a flag indicating whether the titlebar should be shown or not
   */
  public boolean getShowTitlebar()
  {
    return getPropertyAsBoolean(FolderView.PROPERTY_SHOW_TITLEBAR, false);
  }

  /**
   * Set the flag that determines whether the titlebar is shown.
   */
  public void setShowTitlebar(String value)
  {
    setProperty(PROPERTY_SHOW_TITLEBAR, value);
  }
}
