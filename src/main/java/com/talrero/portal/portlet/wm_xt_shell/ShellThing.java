/*
 * Holds the stored attributes of a shell record and keeps them in step with the DBO storage
 * service. Seven short text attributes are read and written as one group through loadBasicAttrs
 * and saveBasicAttrs, and head_html is loaded and saved on its own; each group has a transient
 * flag that skips reloading until invalidate clears it. The public get and set methods load their
 * group first, and each setter then saves the group, while the ...Value methods touch only the
 * in-memory field. loadExtendedInfo and saveExtendedInfo run the superclass step and then both
 * groups.
 */
package com.talrero.portal.portlet.wm_xt_shell;

import com.talrero.portal.service.meta2.IDBOStorageService;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.storage.impl.Form;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.util.Map;

/**
 * Portlet Shell
 * 
 */
public class ShellThing extends Form
{
  private static final long serialVersionUID = 9032437593328519965L;

  /**
   * Set once the seven basic attributes have been loaded; being transient, it is false again after
   * deserialization, so the first access reloads.
   */
  private transient boolean m_hasXInfo = false;

  public ShellThing()
  {
    super();
  }

  public ShellThing(IThingID thingID)
  {
    super(thingID);
  }

  /**
   * @return the XType ID of DBO_NAME
   */
  public static int getClassXTypeID(){
    // Resolves the type ID through the default meta context, unlike ShellFactory.getXType, which
    // uses the context passed to it.
    IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
    return mm.getDefaultContext().getXTypeService().getXTypeID(DBO_NAME);
  }
  
  public static final String  DBO_NAME             = "wm_xt_shell";
  public static final String  PROPERTY_PARENT      = "parent";
  public static final String  PROPERTY_PARENT_DEFAULT = "";
  /**
   * Each attribute field holds its empty-string default until a load fills it; the PROPERTY_ names
   * are the keys handed to the storage service for loading and saving.
   */
  protected String  m_parent           = PROPERTY_PARENT_DEFAULT;
  public static final String  PROPERTY_HEAD        = "head";
  public static final String  PROPERTY_HEAD_DEFAULT = "";
  protected String  m_head           = PROPERTY_HEAD_DEFAULT;
  public static final String  PROPERTY_FOOT        = "foot";
  public static final String  PROPERTY_FOOT_DEFAULT = "";
  protected String  m_foot           = PROPERTY_FOOT_DEFAULT;
  public static final String  PROPERTY_LEFT        = "left";
  public static final String  PROPERTY_LEFT_DEFAULT = "";
  protected String  m_left           = PROPERTY_LEFT_DEFAULT;
  public static final String  PROPERTY_RIGHT       = "right";
  public static final String  PROPERTY_RIGHT_DEFAULT = "";
  protected String  m_right          = PROPERTY_RIGHT_DEFAULT;
  public static final String  PROPERTY_TITLEBAR    = "titlebar";
  public static final String  PROPERTY_TITLEBAR_DEFAULT = "";
  protected String  m_titlebar       = PROPERTY_TITLEBAR_DEFAULT;
  public static final String  PROPERTY_HEAD_HTML   = "head_html";
  public static final String  PROPERTY_HEAD_HTML_DEFAULT = "";
  protected String  m_head_html      = PROPERTY_HEAD_HTML_DEFAULT;
  /**
   * Separate load flag for head_html, which is fetched apart from the basic group.
   */
  private transient boolean   m_hasHead_html = false;
  public static final String  PROPERTY_TEMPLATE    = "template";
  public static final String  PROPERTY_TEMPLATE_DEFAULT = "";
  protected String  m_template       = PROPERTY_TEMPLATE_DEFAULT;
  
  /**
   * Includes head_html, so setProperties covers all eight attributes even though loadBasicAttrs
   * and saveBasicAttrs handle only the other seven.
   */
  private static final String[] ALL_PROPS ={PROPERTY_PARENT, 
    PROPERTY_HEAD, 
    PROPERTY_FOOT, 
    PROPERTY_LEFT, 
    PROPERTY_RIGHT, 
    PROPERTY_TITLEBAR, 
    PROPERTY_HEAD_HTML, 
    PROPERTY_TEMPLATE};

	/**
	 * Loading before changing one field means the save that follows writes the stored values of
	 * the other six attributes rather than their empty defaults.
	 */
	public void setParent(final String value) throws MetaException
    {
        loadBasicAttrs();
        setParentValue(value);
        saveBasicAttrs();
    }

    /**
     * Changes only the field, with no load or save, so the value reaches storage only if a later
     * saveBasicAttrs or saveExtendedInfo runs.
     */
    public void setParentValue(final String value)
    {
        // Values over 100 characters keep their first 100, so a 150-character string is stored as
        // characters 0 to 99; null is stored as null. The other basic setters apply the same cap.
        if (value != null && value.length() > 100) {
        	m_parent = value.substring(0, 100);
        } else {
        	m_parent =  value;
        }
    }

    /**
     * Can throw MetaException because the first call loads the group; getParentValue returns the
     * field without loading.
     */
    public String getParent() throws MetaException
    {
        loadBasicAttrs();
        return m_parent;
    }

    public void setHead(final String value) throws MetaException
    {
        loadBasicAttrs();
        setHeadValue(value);
        saveBasicAttrs();
    }

    public void setHeadValue(final String value)
    {
        if (value != null && value.length() > 100) {
        	m_head = value.substring(0, 100);
        } else {
        	m_head =  value;
        }
    }

    public String getHead() throws MetaException
    {
        loadBasicAttrs();
        return m_head;
    }

    public void setFoot(final String value) throws MetaException
    {
        loadBasicAttrs();
        setFootValue(value);
        saveBasicAttrs();
    }

    public void setFootValue(final String value)
    {
        if (value != null && value.length() > 100) {
        	m_foot = value.substring(0, 100);
        } else {
        	m_foot =  value;
        }
    }

    public String getFoot() throws MetaException
    {
        loadBasicAttrs();
        return m_foot;
    }

    public void setLeft(final String value) throws MetaException
    {
        loadBasicAttrs();
        setLeftValue(value);
        saveBasicAttrs();
    }

    public void setLeftValue(final String value)
    {
        if (value != null && value.length() > 100) {
        	m_left = value.substring(0, 100);
        } else {
        	m_left =  value;
        }
    }

    public String getLeft() throws MetaException
    {
        loadBasicAttrs();
        return m_left;
    }

    public void setRight(final String value) throws MetaException
    {
        loadBasicAttrs();
        setRightValue(value);
        saveBasicAttrs();
    }

    public void setRightValue(final String value)
    {
        if (value != null && value.length() > 100) {
        	m_right = value.substring(0, 100);
        } else {
        	m_right =  value;
        }
    }

    public String getRight() throws MetaException
    {
        loadBasicAttrs();
        return m_right;
    }

    public void setTitlebar(final String value) throws MetaException
    {
        loadBasicAttrs();
        setTitlebarValue(value);
        saveBasicAttrs();
    }

    public void setTitlebarValue(final String value)
    {
        if (value != null && value.length() > 100) {
        	m_titlebar = value.substring(0, 100);
        } else {
        	m_titlebar =  value;
        }
    }

    public String getTitlebar() throws MetaException
    {
        loadBasicAttrs();
        return m_titlebar;
    }

    protected void loadHead_html() throws MetaException
    {
        // Returns early once loaded, unless the inherited loadAll flag forces a fresh read.
        if (m_hasHead_html && !loadAll) return;
        
        IDBOStorageService dboStorageService = getDBOStorageService();

        boolean loaded = dboStorageService.loadExtendedInfo(this, new String[] {PROPERTY_HEAD_HTML});
        // When the storage service reports nothing loaded, setDefaults runs; it is empty here, so
        // the field keeps its current value, and the flag is still set, so no retry happens until
        // invalidate.
        if (!loaded) {
            setDefaults();
        }
        m_hasHead_html = true;
    }

    protected void saveHead_html() throws MetaException
    {
        // makes it necessary to reload the properties
        m_hasHead_html = false;

        try
        {
            IDBOStorageService dboStorageService = getDBOStorageService();

            dboStorageService.saveExtendedInfo(this, new String[] {PROPERTY_HEAD_HTML});
        }
        finally
        {
            mc.getThingService().refreshThing(getThingID(), false);
        }
        // Reached only if the save did not throw; after a failure the flag stays false and the
        // next getHead_html reloads from storage.
        m_hasHead_html = true;
    }

    /**
     * Unlike the basic setters, stores the value without any length cap, and the save writes only
     * head_html.
     */
    public void setHead_html(final String value) throws MetaException
    {
        loadHead_html();
        m_head_html = value;
        saveHead_html();
    }

    /**
     * Sets the field with no load, save or length cap.
     */
    public void setHead_htmlValue(final String value)
    {
        m_head_html = value;
    }

    public String getHead_html() throws MetaException
    {
        loadHead_html();
        return m_head_html;
    }

    /**
     * Returns the field as it stands, which may still be the empty default if nothing has loaded
     * or set it.
     */
    public String getHead_htmlValue() throws MetaException
    {
        return m_head_html;
    }

    public void setTemplate(final String value) throws MetaException
    {
        loadBasicAttrs();
        setTemplateValue(value);
        saveBasicAttrs();
    }

    public void setTemplateValue(final String value)
    {
        // The template allows up to 512 characters, unlike the 100-character cap on the other
        // basic attributes; longer values keep their first 512.
        if (value != null && value.length() > 512) {
        	m_template = value.substring(0, 512);
        } else {
        	m_template =  value;
        }
    }

    public String getTemplate() throws MetaException
    {
        loadBasicAttrs();
        return m_template;
    }

    public String getTemplateValue() throws MetaException
    {
        return m_template;
    }

    /**
     * Hook called after a failed load; it does nothing in this class, so the fields keep whatever
     * values they held.
     */
    protected void setDefaults() throws MetaException
    {
    }

    @Override
    public DifferenceMap setProperties(Map<String, ? extends Object> map) throws MetaException
    {
        // The superclass applies the map first and its difference map is passed to the
        // three-argument overload with ALL_PROPS, whose result is returned.
        final DifferenceMap dmap = super.setProperties(map);
        return setProperties(map, ALL_PROPS, dmap);
    }

    public String getParentValue()
    {
        return m_parent;
    }
    public String getHeadValue()
    {
        return m_head;
    }
    public String getFootValue()
    {
        return m_foot;
    }
    public String getLeftValue()
    {
        return m_left;
    }
    public String getRightValue()
    {
        return m_right;
    }
    public String getTitlebarValue()
    {
        return m_titlebar;
    }
    
    /**
     * Looks up the meta manager and its default context on every call rather than holding the
     * service, so each load and save resolves it afresh.
     */
    protected static IDBOStorageService getDBOStorageService()
    {
    	IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
        final IMetaContext metaContext = mm.getDefaultContext();
        final IDBOStorageService managedDBOService = metaContext.getDBOStorageService();
        return managedDBOService;
    }

    protected void loadBasicAttrs() throws MetaException
    {
        if (m_hasXInfo && !loadAll) return;
        IDBOStorageService dboStorageService = getDBOStorageService();
        
        // Requests the seven basic attributes in one call; head_html is left out and handled by
        // loadHead_html.
        boolean loaded = dboStorageService.loadExtendedInfo(this, new String[] {PROPERTY_PARENT, PROPERTY_HEAD, PROPERTY_FOOT, PROPERTY_LEFT, PROPERTY_RIGHT, PROPERTY_TITLEBAR, PROPERTY_TEMPLATE});
        if (!loaded) {
            setDefaults();
        }

        m_hasXInfo = true;
    }
    protected void saveBasicAttrs() throws MetaException
    {
        try
        {
            IDBOStorageService dboStorageService = getDBOStorageService();
            dboStorageService.saveExtendedInfo(this, new String[] {PROPERTY_PARENT, PROPERTY_HEAD, PROPERTY_FOOT, PROPERTY_LEFT, PROPERTY_RIGHT, PROPERTY_TITLEBAR, PROPERTY_TEMPLATE });
        }
        finally
        {
            // The refresh runs even if saving throws; unlike saveHead_html, no load flag changes
            // here, so the in-memory values stay marked as loaded.
            mc.getThingService().refreshThing(getThingID(), false);
        }
    }
    @Override
    protected void invalidate()
    {
        // Clearing both flags makes the next getter or setter reload each group from storage.
        super.invalidate();
        m_hasXInfo = false;
        m_hasHead_html = false;
    }

    @Override
    public void loadExtendedInfo() throws MetaException
    {
        // Runs the superclass first, then the basic group, then head_html; the two local steps
        // skip their read if already loaded, unless loadAll is set.
        super.loadExtendedInfo();
        loadBasicAttrs();
        loadHead_html();
    }

    @Override
    public void saveExtendedInfo() throws MetaException
    {
        // If saveBasicAttrs throws, saveHead_html does not run; on success both call refreshThing,
        // so this thing is refreshed twice.
        super.saveExtendedInfo();
        saveBasicAttrs();
        saveHead_html();
    }
}
