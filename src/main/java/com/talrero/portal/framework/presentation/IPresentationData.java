/*
 * Declares the state carried through a presentation pass. It holds a data object with an int type
 * code; layout, resource, theme, script, style and path strings; server and request URLs; a
 * context object; and the object pool the instance is linked to. init sets the data object, type
 * code and a property map in one call.
 */
package com.talrero.portal.framework.presentation;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.pool.IObjectPool;

import java.util.HashMap;
import java.util.Map;

public abstract interface IPresentationData
{
  /**
   * PresentationData.setPresentationData stores its request attribute under this same string.
   */
  public static final String ID = "presentationData";
  /**
   * The DATA_ type codes run from -1 to 10 with no gaps, twelve in all; DATA_UNKNOWN is 0, the
   * value an unset int field holds in Java.
   */
  public static final int DATA_EMPTY = -1;
  public static final int DATA_UNKNOWN = 0;
  public static final int DATA_REDIRECT = 1;
  public static final int DATA_FORWARD = 2;
  public static final int DATA_STREAM = 3;
  public static final int DATA_STRING = 4;
  public static final int DATA_W3C_NODE = 5;
  public static final int DATA_THING = 6;
  public static final int DATA_DS_PRINCIPAL = 7;
  public static final int DATA_DIRECTORY = 8;
  public static final int DATA_VERSION = 9;
  public static final int DATA_READER = 10;

  /**
   * Takes the data object, a type code and a property map, and returns an IPresentationData so the
   * call can be chained.
   */
  public abstract IPresentationData init(Object dataObject, int dataType, HashMap<Object, Object> properties);

  public abstract Object getDataObject();

  public abstract void setDataObject(Object dataObject);

  public abstract int getDataType();

  public abstract void setDataType(int dataType);

  /**
   * Declared so callers holding only the interface can copy an instance; PresentationData
   * implements it with HashMap's shallow clone.
   */
  public abstract Object clone();

  /**
   * PresentationData inherits this from HashMap, where incoming entries overwrite existing keys.
   */
  public abstract void putAll(Map<?, ?> map);

  public abstract String getLayout();

  public abstract void setLayout(String layout);

  public abstract String getErrorLayout();

  public abstract void setErrorLayout(String errorLayout);

  public abstract String getDefaultLayout();

  public abstract void setDefaultLayout(String defaultLayout);

  public abstract String getResource();

  public abstract void setResource(String resource);

  public abstract String getExtension();

  public abstract void setExtension(String extension);

  public abstract String getBaseResource();

  public abstract void setBaseResource(String baseResource);

  public abstract String getHelp();

  public abstract void setHelp(String help);

  public abstract String getContextPath();

  public abstract void setContextPath(String contextPath);

  public abstract String getServletPath();

  public abstract void setServletPath(String servletPath);

  /**
   * The full and canonical servlet paths are read-only here, with no setters, unlike the plain
   * servlet path.
   */
  public abstract String getFullServletPath();

  public abstract String getCanonicalServletPath();

  public abstract String getResourceID();

  public abstract IURI getResourceURI();

  public abstract void setResourceURI(IURI resourceURI);

  public abstract Object getContext();

  public abstract void setContext(Object context);

  public abstract String getRelativeTheme();

  public abstract void setRelativeTheme(String relativeTheme);

  public abstract String getApplication();

  public abstract void setApplication(String application);

  public abstract String getScripts();

  public abstract void setScripts(String scripts);

  public abstract String getCss();

  public abstract void setCss(String css);

  public abstract String getStyle();

  /**
   * Sits among the style accessors but returns an IThingID and has no setter.
   */
  public abstract IThingID getShell();

  public abstract void setStyle(String style);

  public abstract String getXslt();

  public abstract void setXslt(String xslt);

  public abstract String getImages();

  public abstract void setImages(String images);

  public abstract String getEditor();

  public abstract void setEditor(String editor);

  public abstract String getWidgets();

  public abstract void setWidgets(String widgets);

  public abstract String getPortlet();

  public abstract void setPortlet(String portlet);

  public abstract String getWorkspaces();

  public abstract void setWorkspaces(String workspaces);

  public abstract String getIncludes();

  public abstract void setIncludes(String includes);

  public abstract String getLoginName();

  public abstract void setLoginName(String loginName);

  public abstract String getMimeType();

  public abstract void setMimeType(String mimeType);

  public abstract String getServerURL();

  public abstract void setServerURL(String serverURL);

  public abstract String getRequestedServerURL();

  public abstract void setRequestedServerURL(String requestedServerURL);

  public abstract String getCurrentRequestURL();

  public abstract void setCurrentRequestURL(String currentRequestURL);

  public abstract String getPreviousRequestURL();

  public abstract void setPreviousRequestURL(String previousRequestURL);

  public abstract String getBuildVersion();

  /**
   * The only accessor here declared to throw PortalException.
   */
  public abstract String getSystemTitle()
    throws PortalException;

  /**
   * release and the pool accessors link an instance to an IObjectPool whose element type may be
   * any IPresentationData subtype, so a pool of a concrete implementation can be stored.
   */
  public abstract void release();

  public abstract IObjectPool<? extends IPresentationData> getPool();

  public abstract void setPool(IObjectPool<? extends IPresentationData> pool);
}
