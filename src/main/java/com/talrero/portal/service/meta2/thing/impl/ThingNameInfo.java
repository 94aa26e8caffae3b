/*
 * Keeps a thing's name and description for each locale in a synchronized, insertion-ordered map
 * keyed by strings such as "de_CH" or "en", and writes each change through the
 * spAddUpdateThingName procedure before updating the map. Readers resolve a value by trying the
 * user locale, then the thing's own language, then the portal system locale, and getAtom retries
 * each key without its region. loadExtendedInfo replaces the whole map with the database rows,
 * while saveExtendedInfo writes every cached entry back through setNameDesc. The lock object is
 * replaced whenever the map is, so sections that synchronize on it always use the lock that
 * belongs to the current map.
 */
package com.talrero.portal.service.meta2.thing.impl;

import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingNameInfo;
import com.talrero.portal.service.meta2.util.Atomic;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.system.PortalSystem;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ThingNameInfo extends ThingInfoBase implements IThingNameInfo, Serializable
{
  private static final long serialVersionUID = 1252277882603863584L;

  /**
   * Transient; readObject creates a new one after deserialization so that setName,
   * setDescription and setNameDesc can synchronize on it.
   */
  private transient Object lock; 

  /**
   * Creates the map on first use, so putNameDesc and setNameDesc can put entries into a thing that
   * has never been loaded.
   */
  private void getMap() 
  {
    if (nameMap == null)
    {
      createMap();
    }
  }

  /**
   * Replaces both the map and its lock and drops any cached entries. loadExtendedInfo calls this
   * on every load.
   */
  private void createMap() 
  {
    nameMap = Collections.synchronizedMap(new LinkedHashMap<>());
    lock = new Object();
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
  {
    in.defaultReadObject();
    lock = new Object();
  }

  private Map<String, IThingNameInfo.INameAtom> nameMap = null;

  /**
   * Holds the thing's own language, which is the first locale seen by setNameDesc or
   * loadExtendedInfo, and serves as the second fallback for reads. Because it is transient, it is
   * null after deserialization until one of those calls sets it.
   */
  private transient String lang = null;

  public ThingNameInfo(IThingID thingID) {
    super(thingID);
  }

  public static String getDefaultLocale()
  {
    IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
    return getLocaleLanguageWithCountry(gp.getUserLocale());
  }

  public static String getSystemLocale()
  {
    IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
    return getLocaleLanguageWithCountry(gp.getPortalSystemLocale());
  }

  public static String getDefaultLocaleLanguage()
  {
    IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
    return gp.getUserLocale().getLanguage();
  }

  public static String getSystemLocaleLanguage()
  {
    IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
    return gp.getPortalSystemLocale().getLanguage();
  }

  /**
   * The result is the key format of the map: a locale with language "de" and country "CH" gives
   * "de_CH", and one with an empty country gives just "de".
   */
  public static String getLocaleLanguageWithCountry(Locale locale)
  {
    String language = locale.getLanguage();
    String country = locale.getCountry();
    String localeString = null;
    if (country != null && country.length() > 0)
    {
      localeString = language + "_" + country;
    }
    else
    {
      localeString = language;
    }
    return localeString;
  }
  
  /**
   * Only the last step, the system locale, can return null. An atom that exists but has a null
   * description counts as a miss, so the search moves on to the next locale.
   */
  public String getDescription() throws MetaException
  {
    Atom atom = getAtom( getDefaultLocale() );
    if( atom == null || atom.getDesc() == null )
    {
      atom = getAtom( lang );
      if( atom == null || atom.getDesc() == null )
      {
        return getDescription( getSystemLocale() );
      }
    }
    
    return atom.getDesc();
  }

  public String getDescription(Locale locale) throws MetaException
  {
    return getDescription(getLocaleLanguageWithCountry(locale));
  }
  /**
   * Returns null when neither the exact key nor its language-only form has an atom.
   */
  public String getDescription(String lang) throws MetaException
  {
    Atom atom = getAtom(lang);
    if (atom == null)
    {
      return null;
    }
    return atom.getDesc();
  }
  public String getName() throws MetaException
  {
    Atom atom = getAtom( getDefaultLocale() );
    if( atom == null || atom.getName() == null )
    {
      atom = getAtom( lang );
      if( atom == null || atom.getName() == null )
      {
        return getName( getSystemLocale() );
      }
    }
    
    return atom.getName();
  }
  public String getName(Locale locale) throws MetaException
  {
    return getName(getLocaleLanguageWithCountry(locale));
  }
  public String getName(final String lang) throws MetaException
  {
    Atom atom = getAtom(lang);
    if (atom == null)
    {
      return null;
    }
    return atom.getName();
  }

  /**
   * Both methods return live views of the map, so later puts and removes show through them.
   */
  public Collection<INameAtom> getNames() throws MetaException
  {
    return (nameMap != null) ? nameMap.values() : Collections.emptyList();
  }

  public Collection<String> getAllLanguages() throws MetaException
  {
    return (nameMap != null) ? nameMap.keySet() : Collections.emptyList();
  }

  public String getThingLang() throws MetaException
  {
    return lang;
  }

  /**
   * Caches the pair without any database write and without setting lang. Its atoms are the only
   * ones with wasPut true, which is what hasInfo tests.
   */
  public void putNameDesc(String name, String desc,
    final String lang)
  {
    Atom atom = new Atom(name, desc, lang, true);
    getMap();
    nameMap.put(lang, atom);
  }

  public void setDescription(String desc) throws MetaException
  {
    setDescription(desc, getDefaultLocale());
  }

  public void setDescription(String desc, Locale locale) throws MetaException
  {
    setDescription(desc, getLocaleLanguageWithCountry(locale));
  }

  /**
   * Looks up the exact key only, with no region fallback, to keep that locale's current name,
   * because the procedure rewrites both columns. If no entry exists, the name is written as null.
   */
  public void setDescription(String desc, String strISOLanguage) throws MetaException
  {
    String name = null;
    Atom n = null;
    if( nameMap != null )
    {
      synchronized( lock )
      {
        n = ( Atom )nameMap.get( strISOLanguage );
      }
    }
    if( n != null )
    {
      name = n.name;
    }
    setNameDesc( name, desc, strISOLanguage );
  }

  public void setName(String name) throws MetaException
  {
    setName(name, getDefaultLocale());
  }

  public void setName(String name, Locale locale) throws MetaException
  {
    setName(name, getLocaleLanguageWithCountry(locale));
  }

  /**
   * Mirrors setDescription: it keeps the exact locale's current description so the procedure call
   * does not clear it.
   */
  public void setName(final String name, String strISOLanguage) throws MetaException
  {
    String desc = null;
    Atom n = null;
    if( nameMap != null )
    {
      synchronized( lock )
      {
        n = ( Atom )nameMap.get( strISOLanguage );
      }
    }
    if( n != null )
    {
      desc = n.desc;
    }
    setNameDesc( name, desc, strISOLanguage );
}

  public void setNameDesc(String name, String desc, String strISOLanguage) throws MetaException
  {
    // A null locale means the user's default locale, and that default then also passes the
    // isDefaultLang test.
    if( strISOLanguage == null)
    {
      strISOLanguage = getDefaultLocale();
    }

    boolean isDefaultLang = strISOLanguage.equals(ThingNameInfo.getDefaultLocale());

    if( lang == null)
    {
      lang = strISOLanguage;
    }
    // For the default locale only, a missing half is filled from what the reader currently
    // resolves, which may come from lang or from the system locale. For example, setting only a
    // name in "en_US" writes the description currently shown, not null.
    if( desc != null && name == null && isDefaultLang )
    {
      name = getName();
    }
    if( name != null && desc == null && isDefaultLang )
    {
      desc = getDescription();
    }

    // Null values are sent as ISqlWorker.VARCHAR_NULL so the procedure receives a typed SQL null.
    Object params[] = new Object[] {
                        thingID.getDbID(),
                        (name == null ) ? ISqlWorker.VARCHAR_NULL : name,
                        (desc == null ) ? ISqlWorker.VARCHAR_NULL : desc,
                        strISOLanguage
                      };

    try(ISqlWorker worker = mc.createWorker())
    {
      worker.executeUpdateProc("spAddUpdateThingName", params);
    }
    catch(SQLException e)
    {
      throw new MetaException(e);
    }

    // When both values are null, the entry leaves the cache. If it was the thing's own language,
    // lang is cleared and the full reload rebuilds the map and takes its first row's locale as the
    // new lang.
    if (name == null && desc == null)
    {
      if (nameMap != null)
      {
        nameMap.remove( strISOLanguage );
      }
      if(( lang != null ) && ( lang.equals( strISOLanguage) ))
      {
        lang = null;
        loadExtendedInfo();
      }
    }
    else
    {
    getMap();
    synchronized( lock )
    {
      // Atoms written here have wasPut false, so hasInfo does not count them.
      nameMap.put( strISOLanguage, new Atom(name, desc, strISOLanguage, false) );
    }
  }
  }

  /**
   * Without mc, the method does nothing and keeps the cache. Because all rows are read before
   * createMap runs, a SQL failure leaves the previous map in place.
   */
  public void loadExtendedInfo() throws MetaException
  {
    if (mc != null)
    {
      List<SingleMap> nameList = new ArrayList<SingleMap>(10);

      try(ISqlWorker worker = mc.createWorker())
      {
        String name;
        ResultSet rs = worker.executeQueryProcResult("spGetThingNames", new Object[] {thingID.getDbID()});
        while(rs.next())
        {
          name = Atomic.getString(rs, 1);
          String desc = Atomic.getString(rs, 2);
          String lang = Atomic.getString(rs, 3);

          // Only the first row's locale becomes the thing's language. The local lang variable
          // shadows the field, so this.lang is required here.
          if( this.lang == null)
          {
            this.lang = lang;
          }

          nameList.add(new SingleMap(lang, new Atom(name, desc, lang, false)));
        }
      }
      catch (SQLException e)
      {
        // flush the cached thing before failing
        mc.getThingService().flushCache(thingID);
        throw new MetaException(e);
      }

      createMap();

      synchronized( lock )
      {
        for( int i = 0; i < nameList.size(); i++ )
        {
          SingleMap name = nameList.get( i );
          Atom a = (Atom)name.m_value;
          nameMap.put(name.m_key, a);
        }
      }
    }
  }

  /**
   * Copies the entries under the lock and then writes them outside it, because setNameDesc takes
   * the same lock and can reload the map. Each write may fill missing halves for the default
   * locale, and it drops entries whose name and description are both null.
   */
  public void saveExtendedInfo() throws MetaException
  {
    List<SingleMap> nameList = new ArrayList<SingleMap>( 50 );
    if( nameMap != null)
    {
      synchronized( lock )
      {
        for( Iterator<String> it = nameMap.keySet().iterator(); it.hasNext(); )
        {
          String locale = it.next();
          Atom n = (Atom)nameMap.get( locale );
          nameList.add( new SingleMap( locale, n ) );
        }
      }
    }

    for( int i = 0; i < nameList.size(); i++ )
    {
      SingleMap name = nameList.get( i );
      Atom n = (Atom)name.m_value;
      setNameDesc( n.name, n.desc, name.m_key );
    }
  }

  /**
   * Because this is an inner class rather than a static one, each atom holds a reference to its
   * ThingNameInfo.
   */
  public class Atom implements INameAtom
  {
    String desc;
    String name;
    String lang;
    boolean wasPut = false;

    public Atom(String name, String desc, final String lang, boolean wasPut)
    {
      this.desc = desc;
      this.lang = lang;
      this.name = name;
      this.wasPut = wasPut;
    }

    public String getDesc()
    {
      return desc;
    }

    public String getLang()
    {
      return lang;
    }

    public String getName()
    {
      return name;
    }

    public boolean wasPut()
    {
      return wasPut;
    }

    public String toString()
    {
      return ("ThingNameInfo.Atom: name=" + name + ", lang=" + lang);
    }
  }

  /**
   * Carries one key/value pair out of the synchronized sections, so the database work can run
   * without holding the lock.
   */
  private static class SingleMap
  {
    SingleMap(String key, Object value)
    {
      m_key = key;
      m_value = value;
    }

    String m_key = null;
    Object m_value = null;
  };

  /**
   * If "pt_BR" is missing, this looks up "pt". The length check stops keys of two or fewer
   * characters, such as "en", from being split, and the recursion ends because the shortened key
   * has no underscore or is too short.
   */
  private Atom getAtom(String lang)
  {
    if (nameMap == null)
    {
      return null;
    }
    Atom atom = (Atom)nameMap.get(lang);
    if (atom == null && lang != null && lang.length() > 2) {
      // fall back to the language without its region
      int endIndex = lang.indexOf('_');
      if (endIndex != -1)
      {
        String langNoRegion = lang.substring(0, endIndex);
        atom = getAtom(langNoRegion);
      }
    }
    return atom;
  }

  /**
   * Uses the same three-step fallback as getName, but returns true only when the resolved atom
   * came from putNameDesc.
   */
  public boolean hasInfo()
  {
    boolean hasInfo = hasInfo(getDefaultLocale());
    if (!hasInfo)
    {
      hasInfo = hasInfo(lang);
      if (!hasInfo)
      {
        hasInfo = hasInfo(getSystemLocale());
      }
    }

    return hasInfo;
  }

  public boolean hasInfo(String lang)
  {
    Atom a = getAtom(lang);
    if (a == null)
    {
      return false;
    }
    return a.wasPut();
  }

} // ThingNameInfo
