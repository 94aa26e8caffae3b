package com.talrero.portal.framework.portletcontainer.portletapi.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.resources.Framework;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.util.Enumeration;
import java.util.Vector;

import javax.portlet.PortletContext;
import javax.portlet.PortletSession;
import javax.portlet.PortletSessionUtil;
import javax.servlet.http.HttpSession;

/**
 * This class is the implementation of a 
 * <code>PortletSession</code>. <br>
 * A Portlet Session represents the information that the portal has 
 * maintained about a user from several requests view point.<br>
 * Each PortletSession is associated to an HttpSession and to the id of the portlet <br>
 * to whom it is associated.<br>
 * 
 */
public class PortletSessionImpl implements PortletSession
{
   private HttpSession m_session;

   private PortletContext m_context;

   private IURI m_windowId;

   private String m_portletAppName;

   private boolean m_invalidated;

   /**
    * Prefix for portlet-scoped keys; getAttributeNames filters on this same prefix, so the two
    * must stay in step.
    */
   private static final String PORTLET_SCOPE_NAMESPACE = "javax.portlet.p.";

   /**
    * This method inits the session with the given parameters.
    * 
    * @param session
    * the HttpSession to which the given portlet is associated
    * @param context
    * the context of http request.
    * @param windowId
    * the window id of the portlet to which this session is associated.
    */
   public void init(HttpSession session, PortletContext context, IURI windowId, String portletAppName)
   {
      m_session = session;
      m_context = context;
      m_windowId = windowId;
      m_portletAppName = portletAppName;
      // Clears the invalidated flag so a pooled instance can be reused after a session ended.
      m_invalidated = false;
   }

   /**
    * This method releases a portlet session, that is reinitialize the windowId to null.
    */
   public void release()
   {
      m_windowId = null;
   }

   public Object getAttribute(String name)
   {
      // One-argument calls use the portlet scope, which is stored under a window-specific key.
      return getAttribute(name, PORTLET_SCOPE);
   }

   public Object getAttribute(String name, int scope)
   {
      if (m_invalidated)
         throw new IllegalStateException(PortalSystem.localizeMessage(Framework.class, "POP.007.0067", null, true));

      if (name == null)
         throw new IllegalStateException(PortalSystem.localizeMessage(Framework.class, "POP.007.0065", null, true));

      // The application scope uses the raw name; the portlet scope uses the encoded key; any other scope returns null.
      if (APPLICATION_SCOPE == scope)
         return m_session.getAttribute(name);
      else if (PORTLET_SCOPE == scope)
      {
         String key = encodePortletSessionAttribute(m_windowId, name, PORTLET_SCOPE);
         return m_session.getAttribute(key);
      }
      return null;
   }

   public void removeAttribute(String name)
   {
      removeAttribute(name, PORTLET_SCOPE);
   }

   public void removeAttribute(String name, int scope)
   {
      if (m_invalidated)
         throw new IllegalStateException(PortalSystem.localizeMessage(Framework.class, "POP.007.0067", null, true));

      if (name == null)
         throw new IllegalStateException(PortalSystem.localizeMessage(Framework.class, "POP.007.0065", null, true));

      if (APPLICATION_SCOPE == scope)
      {
         m_session.removeAttribute(name);
      } else if (PORTLET_SCOPE == scope)
      {
         String key = encodePortletSessionAttribute(m_windowId, name, PORTLET_SCOPE);
         m_session.removeAttribute(key);
      }
   }

   public final void setAttribute(String name, Object value)
   {
      setAttribute(name, value, PORTLET_SCOPE);
   }

   /**
    * Synchronized on this wrapper only; the two-argument get and remove are not.
    */
   public synchronized void setAttribute(String name, Object value, int scope)
   {
      if (m_invalidated)
         throw new IllegalStateException(PortalSystem.localizeMessage(Framework.class, "POP.007.0067", null, true));

      if (name == null)
         throw new IllegalStateException(PortalSystem.localizeMessage(Framework.class, "POP.007.0065", null, true));

      if (APPLICATION_SCOPE == scope)
      {
         // Storing null removes the attribute instead of setting it.
         if (value == null)
            m_session.removeAttribute(name);
         else
            m_session.setAttribute(name, value);
      } else if (PORTLET_SCOPE == scope)
      {
         String key = encodePortletSessionAttribute(m_windowId, name, PORTLET_SCOPE);
         if (value == null)
            m_session.removeAttribute(key);
         else
            m_session.setAttribute(key, value);
      }
   }

   public Enumeration<String> getAttributeNames()
   {
      return getAttributeNames(PORTLET_SCOPE);
   }

   public Enumeration<String> getAttributeNames(int scope)
   {
      if (m_invalidated)
         throw new IllegalStateException(PortalSystem.localizeMessage(Framework.class, "POP.007.0067", null, true));

      String portletScopeKeyPrefix = null;
      if (scope == PORTLET_SCOPE)
      {
         StringBuilder sb = new StringBuilder();
         sb.append(PORTLET_SCOPE_NAMESPACE);
         // m_windowId is appended through string conversion, so a released session (null id)
         // builds a prefix containing "null".
         sb.append(m_windowId);
         sb.append("?");
         portletScopeKeyPrefix = sb.toString();
      }

      Enumeration<String> names = m_session.getAttributeNames();
      Vector<String> values = new Vector<String>();

      while (names.hasMoreElements())
      {
         String name = names.nextElement();
         if (scope == PORTLET_SCOPE)
         {
            // Both the prefix and the decoded scope must match, so only this window's entries are
            // listed.
            if (name.startsWith(portletScopeKeyPrefix) && PortletSessionUtil.decodeScope(name) == PORTLET_SCOPE)
            {
               String decodeAttributeName = PortletSessionUtil.decodeAttributeName(name);
               // Skips entries whose decoded name is empty.
               if (StringTools.notEmpty(decodeAttributeName))
                  values.add(decodeAttributeName);
            }
         } else
         {
            // In any other scope, only names that decode as the application scope are listed, whatever
            // value the scope argument has.
            if (PortletSessionUtil.decodeScope(name) == APPLICATION_SCOPE)
            {
               values.add(name);
            }
         }
      }
      return values.elements();
   }

   public long getCreationTime()
   {
      if (m_invalidated)
         throw new IllegalStateException(PortalSystem.localizeMessage(Framework.class, "POP.007.0067", null, true));

      return m_session.getCreationTime();
   }

   public String getId()
   {
      if (m_invalidated)
         throw new IllegalStateException(PortalSystem.localizeMessage(Framework.class, "POP.007.0067", null, true));

      // The application name is appended, so each application sees a different id for the same
      // HTTP session.
      return m_session.getId() + m_portletAppName;
   }

   public long getLastAccessedTime()
   {
      if (m_invalidated)
         throw new IllegalStateException(PortalSystem.localizeMessage(Framework.class, "POP.007.0067", null, true));

      return m_session.getLastAccessedTime();
   }

   public int getMaxInactiveInterval()
   {
      if (m_invalidated)
         throw new IllegalStateException(PortalSystem.localizeMessage(Framework.class, "POP.007.0067", null, true));

      return m_session.getMaxInactiveInterval();
   }

   public void invalidate()
   {
      if (m_invalidated)
         throw new IllegalStateException(PortalSystem.localizeMessage(Framework.class, "POP.007.0067", null, true));

      m_session.invalidate();
      m_invalidated = true;
   }

   public boolean isSessionValid()
   {
      try
      {
         // A state exception from any of these calls marks this wrapper invalid and returns false.
         long lastAccessTime = m_session.getLastAccessedTime();

         // check if this is a sesion that has never been accessed
         if (lastAccessTime == 0)
            return true;

         // check if this session has been invalidated (on some app servers)
         if (lastAccessTime == -1)
         {
            m_invalidated = true;
            return false;
         }

         // a negative interval means the session never expires
         int maxInterval = m_session.getMaxInactiveInterval();
         if (maxInterval < 0)
            return true;

         // still within the inactive interval
         if (System.currentTimeMillis() - lastAccessTime <= (maxInterval * 1000L))
            return true;

         // the session has timed out: invalidate it
         m_invalidated = true;
         // The flag is set first, so a failing invalidate still leaves the wrapper marked invalid.
         m_session.invalidate();
         return false;
      } catch (IllegalStateException x)
      {
         m_invalidated = true;
         return false;
      }
   }

   public boolean isNew()
   {
      if (m_invalidated)
         throw new IllegalStateException(PortalSystem.localizeMessage(Framework.class, "POP.007.0067", null, true));

      return m_session.isNew();
   }

   public void setMaxInactiveInterval(int interval)
   {
      if (m_invalidated)
         throw new IllegalStateException(PortalSystem.localizeMessage(Framework.class, "POP.007.0067", null, true));

      m_session.setMaxInactiveInterval(interval);
   }

   public PortletContext getPortletContext()
   {
      return m_context;
   }

   public HttpSession getSession()
   {
      return m_session;
   }

   public void setSession(HttpSession session)
   {
      m_session = session;
   }

   /**
    * Encode the window id and the attribute name. Application scope keeps the plain <br>
    * attribute name; portlet scope uses the following pattern: <br>
    * 
    * <p> javax.portlet.p.&lt;windowId&gt;?&lt;attributeName&gt; <br>
    * @param id the window id
    * @param attributeName the attribute name
    * @param scope the attribute scope
    * @return encoded attribute name
    */
   private String encodePortletSessionAttribute(IURI id, String attributeName, int scope)
   {
      // For example, window "w1" and name "x" in the portlet scope give "javax.portlet.p.w1?x".
      StringBuffer sb = new StringBuffer();
      if (APPLICATION_SCOPE == scope)
      {
         sb.append(attributeName);
         return sb.toString();
      } else if (PORTLET_SCOPE == scope)
      {
         sb.append(PORTLET_SCOPE_NAMESPACE);
         sb.append(id);
         sb.append("?");
         sb.append(attributeName);
         return sb.toString();
      }
      // Any other scope produces a null key.
      return null;
   }
}
