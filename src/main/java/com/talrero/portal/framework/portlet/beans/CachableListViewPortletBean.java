package com.talrero.portal.framework.portlet.beans;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.view.IViewableContainerPolicy;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.dir.IUserMechanics;
import com.talrero.portal.service.cache.ICacheKey;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.io.IOUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A JSP portlet bean for list views whose cached content is stored
 * together with the paging information of the listed container.
 */
public class CachableListViewPortletBean extends JspPortletBean {

  private static final long serialVersionUID = -7095120229817693795L;
  private Logger            logger           = LoggerFactory.getLogger(this.getClass());

  public static final String PROPERTY_VIEW               = "view";
  public static final String PROPERTY_SORT               = "sort";
  public static final String PROPERTY_ORDER              = "order";
  public static final String PROPERTY_PAGE_SIZE          = "pageSize";
  public static final String PROPERTY_LIST_VIEW_TARGET_URI = "listViewTargetURI";

  /**
   * The internal serialization version number.
   *
   * <pre>
   * 00 03 - 2 bytes - the version number.
   * &lt;start&gt; - 2 bytes - the paging start.
   * &lt;end&gt; - 2 bytes - the paging end.
   * &lt;total&gt; - 2 bytes - the paging total.
   * &lt;sort&gt; - String - the paging sort.
   * &lt;order&gt; - 1 byte - 1 for ascending, 0 for descending.
   * &lt;unicode&gt; - 1 byte - 2 if the content is written as unicode, else 1.
   * &lt;content&gt; - String - the content.
   * </pre>
   */
  protected static final int SERIAL_VERSION = 3;

  protected IURI             m_listViewTargetURI = null;
  protected ICacheKey        m_cacheKey          = null;
  protected IThingIDList     m_dependencies      = null;

  public CachableListViewPortletBean() {

  }

  /**
   * Dereference this portlet bean.
   */
  @Override
  public void release() {
    m_listViewTargetURI = null;
    m_cacheKey = null;
    m_dependencies = null;

    super.release();
  }

  /**
   * Return the view key for this portlet: the portlet ID, the "view"
   * property (defaulting to the portlet type name) and the page size.
   *
   * @return The view key.
   */
  public String getView() {
    String value = getPropertyAsString(PROPERTY_VIEW, getPortletTypeName());
    try {
      // If the portlet ID or page size lookup throws, the bare view property is returned without
      // the prefix and suffix.
      value = getPortletThingID() + value + getPageSize();
    } catch (Exception e) { /* don't care */
    }

    return value;
  }

  /**
   * Set the view type.
   *
   * @param value The new view type.
   * @see #getView()
   */
  public void setView(String value) {
    setProperty(PROPERTY_VIEW, value);
  }

  public String getSort() {
    return getPropertyAsString(PROPERTY_SORT, "");
  }

  public void setSort(String value) {
    setProperty(PROPERTY_SORT, value);
  }

  public String getOrder() {
    return getPropertyAsString(PROPERTY_ORDER, "");
  }

  public void setOrder(String value) {
    setProperty(PROPERTY_ORDER, value);
  }

  public int getPageSize() {
    return getPageSize(0);
  }

  public int getPageSize(int defaultPS) {
    int ps = getPropertyAsInt(PROPERTY_PAGE_SIZE, defaultPS);
    // A stored page size below 1 means "not set", so the current user's page size is used instead;
    // a lookup failure yields 0.
    if (ps < 1) {
      try {
        IContext ctxt = ContextFactory.acquireContext(true);
        IThingID uid = ctxt.getUserID();
        IUserMechanics um = getUserMechanics();
        ps = um.getPageSize(uid);
      } catch (PortalException pe) {
        ps = 0;
      }
    }
    return ps;
  }

  public void setPageSize(String value) {
    setProperty(PROPERTY_PAGE_SIZE, value);
  }

  public String getListViewTargetURI() {
    String rval = getPropertyAsString(PROPERTY_LIST_VIEW_TARGET_URI, "");

    // fall back on the current resource of the request context
    if ("".equals(rval)) {
      try {
        IContextProvider ctxPro = PortalSystem
            .getComponentProvider(IContextProvider.class);
        IContext ctxt = ctxPro.acquireContext(getRequest());
        rval = String.valueOf(ctxt.getCurrentResource());
      } catch (Exception e) {
        logger.warn(e.getMessage(), e);
      }
    }

    return rval;
  }

  public void setListViewTargetURI(String value) {
    setProperty(PROPERTY_LIST_VIEW_TARGET_URI, value);
  }

  public void addDependency(String uri) {
    try {
      addDependency(PortalSystem.getPortalSystem().acquireURI(uri));
    } catch (PortalException pe) {
      logger.warn(pe.getMessage(), pe);
    }
  }

  public void addDependency(IView view) {
    try {
      addDependency(view.getURI());
    } catch (PortalException pe) {
      logger.warn(pe.getMessage(), pe);
    }
  }

  protected IURI getListViewTargetURIObject() throws PortalException {
    // The resolved URI is kept until release(), so later changes to the target property are not
    // seen by this bean until then.
    if (m_listViewTargetURI == null) {
      m_listViewTargetURI = PortalSystem.getPortalSystem().acquireURI(getListViewTargetURI());
    }

    return m_listViewTargetURI;
  }

  /**
   * Return the cache paging, view, and layout information.
   *
   * @param buf A buffer to append this information to.
   * @return The given buffer.
   */
  protected StringBuffer getCacheKeyParams(StringBuffer buf) throws PortalException {
    if (getListViewTargetURIObject() != null) {
      IBizPolicyManager bp = PortalSystem
          .getComponentProvider(IBizPolicyManager.class);
      IViewableContainerPolicy vcb = (IViewableContainerPolicy) bp
          .getBizPolicy(getListViewTargetURIObject());

      if (vcb != null) {
        // Paging is always requested from item 1; the cookie's own start, page size, sort and
        // order then become part of the key.
        IPagingCookie pc = vcb.getPagingCookie(getPortletContext(), getListViewTargetURIObject(),
            getView(), 1, getPageSize(), getSort(), getOrder(), false);
        if (pc != null) {
          buf.append(pc.getStart());
          buf.append(pc.getPageSize());
          buf.append(pc.getSort());
          // Appends 'a' for ascending order or 'd' for descending order, so the two orders give
          // distinct keys.
          buf.append(pc.getOrderAtoZ() ? 'a' : 'd');
        }
      }
    }

    String linkType = (String) getPortletContext().getAttribute("linkType", IContext.SCOPE_REQUEST);
    if (linkType != null) {
      buf.append(linkType);
    }

    // Locale is appended only when the content varies by locale, which is the default in
    // CachePortletBean.
    if (getContentVeriesByLocale()) {
      IContext ctxt = getPortletContext();
      if (ctxt != null) {
        buf.append(ctxt.getLocale().toString());
      }
    }

    return buf;
  }

  /**
   * Serialize this portlet bean's content (this is in the form of a byte
   * array). By default, this can be either a byte array or a String object
   * (java lang). Other content types can be implemented.
   *
   * @param _content The content object to serialize.
   * @return The byte array. Can return null if processing failed of if the
   *         input object is null.
   */
  @Override
  protected byte[] serializeContent(Object _content) throws IOException, PortalException {
    if (_content == null)
      return null;

    if (_content instanceof byte[]) {
      // Byte content is decoded with the system encoding, so both accepted input types are written
      // out in the same String form.
      _content = new String((byte[]) _content, StringTools.SYSTEM_ENCODING);
    }

    if (!(_content instanceof String)) {
      return null;
    }

    String content = (String) _content;

    // The 32 extra bytes leave room for the header fields; the buffer still grows as needed.
    int initSize = content.length() + 32;
    ByteArrayOutputStream baos = new ByteArrayOutputStream(initSize);
    // version number
    baos.write(0x00);
    // The version is written as two bytes, high byte first: 0x00 then 0x03.
    baos.write(SERIAL_VERSION);

    boolean hasCookieInfo = false;
    IBizPolicyManager bp = PortalSystem
        .getComponentProvider(IBizPolicyManager.class);

    if (getListViewTargetURIObject() != null) {
      IViewableContainerPolicy vcb = (IViewableContainerPolicy) bp
          .getBizPolicy(getListViewTargetURIObject());
      if (vcb != null) {
        IContext ctxt = ContextFactory.acquireContext(getRequest());
        // This uses getView() as the view name, as getCacheKeyParams() does; the paging cookie
        // read back in deserializeContent is looked up with the same arguments as here.
        IPagingCookie pc = vcb.getPagingCookie(ctxt, getListViewTargetURIObject(),
            getView(), 1, getPageSize(), getSort(), getOrder(), false);
        if (pc != null) {
          hasCookieInfo = true;
          // Each of start, end and total keeps only its low 16 bits, high byte first; for example,
          // a total of 300 is written as 0x01 0x2C.
          baos.write(pc.getStart() >>> 8);
          baos.write(pc.getStart() & 0xFF);
          baos.write(pc.getEnd() >>> 8);
          baos.write(pc.getEnd() & 0xFF);
          baos.write(pc.getTotal() >>> 8);
          baos.write(pc.getTotal() & 0xFF);
          IOUtil.serializeString(baos, pc.getSort());
          // order is either 0 (descending) or 1 (ascending)
          baos.write(pc.getOrderAtoZ() ? 1 : 0);
        }
      }
    }

    // Without a paging cookie nothing is cached, and the null return means the content is not
    // stored.
    if (!hasCookieInfo) {
      return null;
    }

    // Indicates whether a String is Unicode or not:
    final boolean db = true;
    // The flag byte is always 2 here, because db is fixed to true.
    baos.write((db) ? 0x02 : 0x01);
    IOUtil.writeString(baos, content, db);

    return baos.toByteArray();
  }

  @Override
  protected Object deserializeContent(byte[] content) throws IOException, PortalException {
    if (content == null)
      return null;
    ByteArrayInputStream bais = new ByteArrayInputStream(content);

    // version number
    int version = (bais.read() << 8) + bais.read();
    if (version != SERIAL_VERSION) {
      return null;
    }
    boolean hasCookieInfo = false;
    IBizPolicyManager bp = PortalSystem
        .getComponentProvider(IBizPolicyManager.class);

    // The fields must be read in the exact order serializeContent wrote them, and the cookie must
    // be found the same way, or the stream falls out of step.
    if (getListViewTargetURIObject() != null) {
      IViewableContainerPolicy vcb = (IViewableContainerPolicy) bp
          .getBizPolicy(getListViewTargetURIObject());
      if (vcb != null) {
        IContext ctxt = ContextFactory.acquireContext(getRequest());
        IPagingCookie pc = vcb.getPagingCookie(ctxt, getListViewTargetURIObject(),
            getView(), 1, getPageSize(), getSort(), getOrder(), false);
        if (pc != null) {
          hasCookieInfo = true;
          // The stored paging values are written back into the live cookie, so the cached page and
          // the paging controls stay in agreement.
          pc.setStart((bais.read() << 8) + bais.read());
          pc.setEnd((bais.read() << 8) + bais.read());
          pc.setTotal((bais.read() << 8) + bais.read());
          // sort / order
          pc.setSort(IOUtil.deserializeString(bais));
          // Any byte other than 0 is read as ascending.
          pc.setOrder((bais.read() == 0) ? "descending" : "ascending");
        }
      }
    }

    if (!hasCookieInfo) {
      return null;
    }

    // Indicates whether a String is Unicode or not:
    final boolean db = (bais.read() == 2);

    return IOUtil.readString(bais, db);
  }

  private IUserMechanics getUserMechanics() throws PortalException {
    IMechanicsManager mm = PortalSystem
        .getComponentProvider(IMechanicsManager.class);
    // The user mechanics are looked up by the name "user" on every call.
    return (IUserMechanics) mm.getMechanics("user");
  }

}
