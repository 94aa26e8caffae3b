/*
 * Hands out pooled page contexts, JSP writers and body contents for JSP execution, so that these
 * objects are reused rather than created per page. Each acquire method looks up a pool by class
 * name in the shared m_pools map, checks an object out and initializes it for the caller. Each
 * release method resets the object and checks it back into the same pool, so every acquire needs a
 * matching release. initialize builds the configured pools; getPool creates a small default pool
 * on demand for any class name that has no pool yet.
 */
package com.talrero.portal.webapp.jsp.runtime;

import com.talrero.portal.system.pool.IObjectPool;
import com.talrero.portal.system.pool.IPooledObjectManager;
import com.talrero.portal.system.pool.impl.DefaultPooledObjectManager;
import com.talrero.portal.system.pool.impl.LightweightObjectPool;
import com.talrero.rtl.script.jsp.DCJspWriter;
import com.talrero.rtl.script.jsp.DCPageContext;
import com.talrero.rtl.script.jsp.runtime.DCTagPoolBoy;
import com.talrero.rtl.script.jsp.tagext.DCBodyContent;
import com.talrero.rtl.util.obj.MapUtils;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.Servlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.Tag;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

public class WebAppPoolBoy extends DCTagPoolBoy
{
        private Logger logger = LoggerFactory.getLogger(getClass());
  
  @Deprecated
  public static final String POOLBOY_CONFIG          = "dcjsp.config";
  @Deprecated
  public static final String XPATH_POOL              = "POOL";
  
    
  @Deprecated
  public static final String CONF_NUMBER_OF_POOLS    = "dcjsp.poolboy.size";

  protected static final int MAX_POOLS = 500;
  

  protected String m_pageContextClass = DCPageContext.class.getName();
  protected String m_jspWriterClass   = DCJspWriter.class.getName();
  protected String m_bodyContentClass = DCBodyContent.class.getName();
  
  /**
   * Maps a pooled class name to its pool; it is null before initialize and after uninitialize.
   */
  protected Map<String, IObjectPool> m_pools = null;

  public void initialize(Map<String, ?> config)
  {
    super.initialize(config);
    // The "poolboy.size" setting, 100 if absent, only sets the map's starting capacity, not a
    // limit on the number of pools.
    int numberOfPools = MapUtils.getIntDef(config, "poolboy.size", 100);
    m_pools = new HashMap<String, IObjectPool>(numberOfPools);
    initializePools(config);
  }

  public void uninitialize()
  {
    // A second call finds m_pools null and goes straight to the superclass.
    if (m_pools != null)
    {
      Iterator<IObjectPool> i = m_pools.values().iterator();
      while (i.hasNext())
      {
        IObjectPool pool = i.next();
        pool.uninitialize();
      }
      m_pools.clear();
      m_pools = null;
    }
    super.uninitialize();
  }

  public PageContext acquirePageContext(Servlet servlet, HttpServletRequest request, HttpServletResponse response, String errorPageURL, boolean needsSession, int buffer, boolean autoflush) throws JspException
  {
    // The lookup uses m_pageContextClass, so a configured pool is used only if its
    // pool.object.class equals that name; otherwise getPool builds a default pool.
    IObjectPool pool = getPool(m_pageContextClass);
    PageContext context = (PageContext)pool.checkOut();
    try
    {
      context.initialize(servlet, request, response, errorPageURL, needsSession, buffer, autoflush);
    }
    catch (IOException ioe)
    {
      throw new JspException(ioe);
    }
    return context;
  }

  public void releasePageContext(PageContext context) throws JspException
  {
    // release
    releaseTags(context);
    context.release();

    IObjectPool pool = getPool(m_pageContextClass);
    pool.checkIn(context);
  }

  public JspWriter acquireWriter(Writer parent, int bufferSize) throws JspException
  {
    IObjectPool pool = getPool(m_jspWriterClass);
    DCJspWriter writer = (DCJspWriter)pool.checkOut();
    writer.initialize(parent, bufferSize, true);
    return writer;
  }

  public void releaseWriter(JspWriter writer) throws JspException
  {
    ((DCJspWriter)writer).uninitialize();
    IObjectPool pool = getPool(m_jspWriterClass);
    pool.checkIn(writer);
  }

  /**
   * Does nothing; tags are released in bulk through releaseTags when the page context is released.
   */
  public void releaseTag(PageContext context, Tag tag) throws JspException
  {
  }

  public BodyContent acquireBodyContent(JspWriter writer, int bufferSize) throws JspException
  {
    IObjectPool pool = getPool(m_bodyContentClass);
    DCBodyContent bodyContent = (DCBodyContent)pool.checkOut();
    bodyContent.initialize(writer, bufferSize);
    return bodyContent;
  }

  public void releaseBodyContent(BodyContent bodyContent) throws JspException
  {
    ((DCBodyContent)bodyContent).uninitialize();
    IObjectPool pool = getPool(m_bodyContentClass);
    pool.checkIn(bodyContent);
  }

  /**
   * For each of the three pool names, the settings that start with "<name>." are copied without
   * that prefix, so "JspWriter.pool.size.max" = "25" becomes "pool.size.max" = "25" in the
   * JspWriter pool's settings.
   */
  protected void initializePools(Map<String, ?> config)
  {
    // categories of pool environments for different pools
    String[] poolNames = { "PageContext", "JspWriter", "BodyContent" };

    // iterate through pool names and create a configuration environment
    // map for each pool
    Set<String> keySet = config.keySet();
    for (String poolName : poolNames)
    {
      // configuration environment for current pool
      Map<String, String> env = new HashMap<String, String>();

      // each configuration setting starts with "<pool name>."
      String keyPrefix = String.format("%s.", poolName);
      for (String key : keySet)
      {
        if (!key.startsWith(keyPrefix))
        {
          continue;
        }
        // normalize configuration setting and insert in pool configuration environment

        String value = MapUtils.getStringDef(config, key, null);
        // Stripping the prefix gives the plain setting names that the manager and the pool read.
        env.put(key.substring(keyPrefix.length()), value);
      }

      // create object manager for configuration of current pool
      IPooledObjectManager manager = new DefaultPooledObjectManager();
      try
      {
        // A failure here is only logged, and the pool is still built with this manager.
        manager.initialize(env);
      }
      catch (Exception e)
      {
          if(logger.isWarnEnabled()) logger.warn(e.getMessage(), e);
      }

      // create and configure a pool
      IObjectPool pool = new LightweightObjectPool();
      pool.initialize(manager, env);

      // add current pool to the pool internal repository
      String key = env.get("pool.object.class");
      // Without a "<name>.pool.object.class" setting the key is null, and a later pool with the
      // same key replaces the earlier one.
      m_pools.put(key, pool);
    }
  }

  @Deprecated
  public void initializePools(Element config)
  {
    throw new UnsupportedOperationException();
  }

  protected IObjectPool<?> getPool(String className) throws JspException
  {
    // better not to synchronize here, moreover object pool should be thread
    // safe by itself
    IObjectPool pool = null;
    // Covers calls made before initialize or after uninitialize by starting an empty map sized for
    // MAX_POOLS.
    if (m_pools == null)
    {
      m_pools = new HashMap<String, IObjectPool> (MAX_POOLS);
    } 
    pool = m_pools.get(className);
    // A class name not seen before gets a default pool that starts with 10 objects and grows to at
    // most 25.
    if (pool == null)
    {
      // create pool environment
      Map<String, String> config = new HashMap<String, String>();
      config.put("pool.object.class", className);
      config.put("pool.name", "dc tag pool");
      // avoid synchronization, let multiple threads extend pool if required
      // these kind of pools should not be used frequently anyway
      config.put("pool.size.init", "10");
      config.put("pool.size.max", "25");
      // create object manager for current pool
      IPooledObjectManager manager = new DefaultPooledObjectManager();
      try
      {
        manager.initialize(config);
      }
      catch (Exception e)
      {
        // Unlike initializePools, a manager failure here is passed to the caller as a
        // JspException.
        throw new JspException(e);
      }
      // create and initialize pool
      pool = new LightweightObjectPool();
      pool.initialize(manager, config);
      // add pool to the pool repository
      m_pools.put(className, pool);
    }
    return (pool);
  }
}
