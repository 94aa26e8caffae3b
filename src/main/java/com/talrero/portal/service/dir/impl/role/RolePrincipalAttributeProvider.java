/*
 * Exposes role directory entries as principal attributes. Each read looks the role up by URI in
 * the directory system and returns its properties, and a lookup that finds nothing yields null.
 * Attribute names and titles are offered only for principal type 2, and setting an attribute
 * always throws a not-implemented exception.
 */
package com.talrero.portal.service.dir.impl.role;

import com.talrero.portal.PortalException;
import com.talrero.portal.resources.Ui;
import com.talrero.portal.service.dir.IDirRole;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.impl.DirPrincipalAttributeProvider;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RolePrincipalAttributeProvider extends DirPrincipalAttributeProvider
{
  /**
   * Fixed, shared list that getAttributeNames returns as is; Arrays.asList makes it fixed-size, so
   * callers cannot add or remove entries.
   */
  private static List<String> ROLE_PROPS = Arrays.asList(new String[] { "name", "dn" });

  public RolePrincipalAttributeProvider()
  {
    super(null);
  }

  protected void onShutdown()
  {
  }

  protected void onInitialize()
    throws PortalException
  {
  }

  public Object getAttribute(IURI principalURI, String attrName)
    throws PortalException
  {
    // If the lookup finds no role, null is returned here, as getAttributes does.
    IDirRole dirRole = getDirRole(principalURI);
    if (dirRole == null) {
      return null;
    }
    // roles expose their full name as the "name" property
    if ("fullName".equals(attrName)) {
      attrName = "name";
    }
    return dirRole.getProperty(attrName);
  }

  public void setAttribute(IURI principalURI, String attrName, Object attrValue)
    throws PortalException
  {
    throw PortalException.notImplemented("setAttribute");
  }

  public List<String> getAttributeNames(int principalType, IURI principalURI)
    throws PortalException
  {
    // Any other principal type gets null, not an empty list.
    if (2 != principalType) {
      return null;
    }
    return ROLE_PROPS;
  }

  public List<String> getAttributeTitles(int principalType, IURI principalURI, Locale currentLocale)
    throws PortalException
  {
    if (2 != principalType) {
      return null;
    }
    List<String> attributetitles = new ArrayList<String>();
    List<String> attributeNames = getAttributeNames(principalType, principalURI);
    for (String attr : attributeNames) {
      // Each title is read from key form.role.<attr>.title, for example form.role.dn.title for dn.
      String title = PortalSystem.localizeMessage(Ui.class, String.format("form.role.%s.title", new Object[] { attr }), new Object[0], false);

      attributetitles.add(title);
    }
    return attributetitles;
  }

  public Map<String, Object> getAttributes(IURI principalURI)
    throws PortalException
  {
    IDirRole dirRole = getDirRole(principalURI);
    if (dirRole == null) {
      return null;
    }
    Map<String, Object> map = new HashMap<String, Object>();
    // Names come from getAttributeNames with the role's own type, so the map holds name and dn
    // when that type is 2.
    Iterator<String> it = getAttributeNames(dirRole.getType(), principalURI).iterator();
    while (it.hasNext()) {
      // If reading a name or property throws, the exception is swallowed and that attribute is
      // left out, so the map may hold fewer entries.
      try {
        String name = it.next();
        Object value = dirRole.getProperty(name);
        map.put(name, value);
      }
      catch (Exception e)
      {
      }
    }
    return map;
  }

  private IDirRole getDirRole(IURI principalURI)
    throws PortalException
  {
    IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
    // The cast assumes the URI names a role; a null lookup result passes through as null.
    return (IDirRole)dirSystem.lookup(principalURI);
  }
}
