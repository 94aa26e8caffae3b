package com.talrero.portal.framework.portletcontainer.portletapi.impl;

import com.talrero.portal.resources.Framework;
import com.talrero.portal.system.PortalSystem;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Set;

import javax.portlet.PortletContext;
import javax.portlet.PortletRequestDispatcher;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Portlet Container implementation Portlet Context Interface 
*/
public class PortletContextImpl implements PortletContext {
    /**
     * Messages passed to log(String) go out at debug level and those with a throwable at warn
     * level, so plain portlet log lines are hidden unless debug is enabled.
     */
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /** portlet servlet context */
    private ServletContext m_servletContext;

    /**
    * Constructor.
    * @param   scontext wrapped servlet context
    */
    public PortletContextImpl(ServletContext scontext) {
        m_servletContext = scontext;
    }
  
  /**
   * Returns the name and version of the portlet container on which portlet is running.
   *
   * @return  name and version of the portlet container  
   */
   public String getServerInfo() {
     return m_servletContext.getServerInfo();
   }
  
  /**
   * Returns a <code>PortletRequestDispatcher</code> object that acts as a wrapper for the resource at the given path.
   *
   * @param   path a <code>String</code> specifying the path of the resource, which must start with a /
   * @return  a <code>PortletRequestDispatcher</code> object, or null
   */
   public PortletRequestDispatcher getRequestDispatcher(String path) {
     // A null or relative path yields null instead of an exception, as the servlet context might
     // throw or resolve it differently.
     if (path == null || !path.startsWith("/")) {
       return null;
     }
     RequestDispatcher rD=null;
     try {
        rD = m_servletContext.getRequestDispatcher(path);
        // Both a missing resource and a rejected path give null, so callers see a single failure
        // signal.
        if (rD == null) return null;
     } catch (IllegalArgumentException e) {
        return null;
     }
     // The original path is kept alongside the dispatcher so the wrapper can use it later.
     return new PortletRequestDispatcherImpl(rD, path);
   }  
  
  /**
   * Returns a <code>PortletRequestDispatcher</code> object that acts as a wrapper for named servlet.
   *
   * @param   name a <code>String</code> specifying the name of servlet to wrap
   * @return  a <code>PortletRequestDispatcher</code> object 
   */
   public PortletRequestDispatcher getNamedDispatcher(String name) {
     RequestDispatcher rD=null;
     try {
        rD = m_servletContext.getNamedDispatcher(name);
        // Same null convention as getRequestDispatcher; the servlet name is stored in place of a
        // path.
        if (rD == null) return null;
     } catch (IllegalArgumentException e) {
        return null;
     }
     return new PortletRequestDispatcherImpl(rD, name);
   }

   /**
   * Returns resource as input stream located at this relative pathname.
   * @param   path a <code>String</code> specifying a relative path.
   * @return  an InputStream 
   */
   public InputStream getResourceAsStream(String path) {
     return m_servletContext.getResourceAsStream(path); 
   }

   /**
   * Returns the major version of the Portlet API that this portlet container supports.
   *
   * @return  version  
   */
   public int getMajorVersion() {
     // Fixed at Portlet API 1.0 regardless of the server's servlet version.
     return 1;
   }

   /**
   * Returns the minor version of the Portlet API that this portlet container supports.
   *
   * @return  version
   */
   public int getMinorVersion() {
     return 0;
   }

   /**
   * Returns the MIME type of the specified file, or null if the MIME type is not known. 
   * @param   file a <code>String</code> specifying the desired file
   * @return  a <code>String</code> specifying the file's MIME type
   */
   public String getMimeType(String file) {
     return m_servletContext.getMimeType(file);
   }

   /**
   * Returns a String containing the real path for a given virtual path.
   * @param   path a <code> String </code> specifying a virtual path
   * @return  a <code> String </code> specifying the real path, or null if the translation cannot be performed
   */
   public String getRealPath(String path) {
     return m_servletContext.getRealPath(path);
   }

   /*
   * Returns a directory-like list of all the paths to resources within the web application 
   * whose longest sub-path matches the supplied path.
   *
   * @param   path the partial path used to match the resources, which must start with a / 
   * @return  a <code> Set </code> containing the directory listing, or null if there are no resources in the web application whose path begins with the supplied path. 
   */
   public Set<String> getResourcePaths(String path) {
     return m_servletContext.getResourcePaths(path);
   }

   /**
   * Returns a URL to the resource that is mapped to a specified path.
   * @param   path a <code>String</code> specifying a relative path.
   * @return  a <code> URL </code> to the resource, or null if there is no resource Mapped to the path. 
   */
   public URL getResource(String path) throws MalformedURLException {
    // Relative paths are rejected here with MalformedURLException; a null path throws
    // NullPointerException.
    if (!path.startsWith("/")) {
        throw new MalformedURLException(
                PortalSystem.localizeMessage(Framework.class, "POP.007.0066", null, true));
    }
    return m_servletContext.getResource(path);
  }

   /**
   * Returns the value of the named attribute as an <code>Object</code>, or null if no
   * attribute of the given name exists.
   * @param   name a <code>String</code> specifying the name of the attribute
   * @return  attribute <code>Object</code> 
   * @throws  IllegalStateException if argument is null
   */
   public Object getAttribute(String name) {

     // A null name throws IllegalStateException, matching the other attribute accessors, rather
     // than being passed to the servlet context.
     if (name == null) {
        throw new IllegalStateException(
                PortalSystem.localizeMessage(Framework.class, "POP.007.0065", null, true));
     }

     return m_servletContext.getAttribute(name);

   }
  
  /**
   * Removes the attribute with the given name from the portlet context. 
   * After removal, subsequent calls to <code>getAttribute(String)</code> to retrieve the 
   * attribute's value will return null.
   * @param  name a <code>String</code> specifying the name of the attribute to remove
   * @throws IllegalStateException if argument is null 
   */

    public void removeAttribute(String name)
    {
     if (name == null) {
        throw new IllegalStateException(
                PortalSystem.localizeMessage(Framework.class, "POP.007.0065", null, true));
     }
     m_servletContext.removeAttribute(name);
     
    }

   /**
   * Binds an object to a given attribute name in this portlet context.
   * A null value removes the attribute.
   * @param  name a <code>String</code> specifying the name of the attribute
   * @param  value an <code>Object</code> representing the attribute to be bound
   * @throws IllegalStateException if name is null.
   */

   public void setAttribute(String name, Object value)
   {
     if (name == null) {
        throw new IllegalStateException(
                PortalSystem.localizeMessage(Framework.class, "POP.007.0065", null, true));
     }
    
     // Binding null is treated as removal so the servlet context never holds a null value.
     if (value == null) {
        m_servletContext.removeAttribute(name);
     } else {
        m_servletContext.setAttribute(name, value);
     }
   }

   /**
   * Returns the names of the attributes available in this portlet context, 
   * as an enumeration of <code>String</code> objects.
   * @return an enumeration of <code>String</code> objects 
   */
   public Enumeration<String> getAttributeNames() {
      return m_servletContext.getAttributeNames();
   }

   /** 
    * Returns a <code>String</code> containing the value of the named context-wide initialization parameter.  
    * @param   name a <code>String</code> specifying the name of the parameter
    * @return  a String containing the parameter value, or null if it does not exist
    * @throws  IllegalStateException if argument is null
    */
   public String getInitParameter(String name) {
        if (name == null) {
            throw new IllegalStateException(
                    PortalSystem.localizeMessage(Framework.class, "POP.007.0062", null, true));
        }
        return m_servletContext.getInitParameter(name);
   }

   /**
    * Returns the names of the context's initialization parameters as an 
    * <code>Enumeration</code> of <code>String</code> objects, 
    * or an empty <code>Enumeration</code> if the context has no initialization parameters.
    */
   public Enumeration<String> getInitParameterNames() {
     return m_servletContext.getInitParameterNames();
   }

   /*
    * Returns the name of this portlet context, taken from the wrapped servlet context.
    * @return the name of the respective portlet application
    */
   public String getPortletContextName() {
     return m_servletContext.getServletContextName();
   }

   /**
    * Exposes the underlying context for container code that needs servlet-level access.
    */
   public ServletContext getWrappedServletContext() {
    return m_servletContext;
   }

    public void log(String msg) {
        logger.debug(msg);
    }

    public void log(String message, Throwable throwable) {
        logger.warn(message, throwable);
    }

}
