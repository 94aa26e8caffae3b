/*
 * Holds one text property, gadgetDef, of a gadget definition thing and keeps it in the DBO storage
 * of the default meta context. The getter and setter without the Value suffix go through storage.
 * loadGadgetDef reads the column once and then serves the field until invalidate clears
 * m_hasGadgetDef or loadAll forces a reload. saveGadgetDef writes the column and then refreshes
 * the thing. The Value accessors touch only the field, and loadExtendedInfo and saveExtendedInfo
 * add this column to the base class's load and save.
 */
package com.talrero.portal.portlet.wm_xt_gadget_definition;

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
 * A gadget definition: the gadget's descriptor (gadgetDefinition.xml as BCGadgetProvider marshals it) in the
 * property gadgetDef (IBCGadgetConstants.GADGET_DEFINITION_DBO_COLUMN), kept in the managed storage of the xtype.
 */
public class Gadget_definitionThing extends Form
{
	private static final long serialVersionUID = 4211538703517960271L;

	public static final String DBO_NAME = "wm_xt_gadget_definition";

	public static final String PROPERTY_GADGETDEF = "gadgetDef";
	public static final String PROPERTY_GADGETDEF_DEFAULT = "";
	protected String m_gadgetDef = PROPERTY_GADGETDEF_DEFAULT;
	/**
	 * True once the field reflects storage; being transient, it is false again in a deserialised
	 * instance, so that instance reads storage again.
	 */
	private transient boolean m_hasGadgetDef = false;

	private static final String[] ALL_PROPS = new String[]{ PROPERTY_GADGETDEF };

	public Gadget_definitionThing()
	{
		super();
	}

	public Gadget_definitionThing(IThingID thingID)
	{
		super(thingID);
	}

	protected void loadGadgetDef() throws MetaException
	{
	    if (m_hasGadgetDef && (loadAll == false))
	    {
	        return;
	    }
        boolean loaded = getDBOStorageService().loadExtendedInfo(this, new String[]{PROPERTY_GADGETDEF});
        // With no stored value found, the field falls back to the empty default instead of keeping
        // whatever it held before.
        if (!loaded)
        {
            m_gadgetDef = PROPERTY_GADGETDEF_DEFAULT;
        }
        m_hasGadgetDef = true;
	}

	protected void saveGadgetDef() throws MetaException
	{
	    // Cleared first so that, if the write or the refresh throws, the next read goes to storage
	    // again; it is set back only after both succeed.
	    m_hasGadgetDef = false;
	    try {
            getDBOStorageService().saveExtendedInfo(this, new String[]{PROPERTY_GADGETDEF});
        } finally {
            // Runs even when the write throws.
            mc.getThingService().refreshThing(getThingID(), false);
        }
	    m_hasGadgetDef = true;
	}

	public void setGadgetDef(String value) throws MetaException
	{
	    loadGadgetDef();
	    this.m_gadgetDef = value;
		saveGadgetDef();
	}

	/**
	 * Changes only the field; nothing is stored until saveExtendedInfo writes it.
	 */
	public void setGadgetDefValue(String value)
	{
		this.m_gadgetDef = value;
	}

	public String getGadgetDef() throws MetaException
	{
		loadGadgetDef();
		return m_gadgetDef;
	}

	public String getGadgetDefValue() throws MetaException
	{
		return m_gadgetDef;
	}

	public DifferenceMap setProperties(Map<String,? extends Object> map) throws MetaException
    {
        DifferenceMap dmap = super.setProperties(map);
        return setProperties(map, ALL_PROPS, dmap);
    }

    protected static IDBOStorageService getDBOStorageService() {
        IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
        IMetaContext metaContext = mm.getDefaultContext();
        return metaContext.getDBOStorageService();
    }

    protected void invalidate()
    {
        super.invalidate();
        m_hasGadgetDef = false;
    }

    public void loadExtendedInfo() throws MetaException
    {
        super.loadExtendedInfo();
        // Runs after the base class's load, under the same cache rules as a getGadgetDef call.
        loadGadgetDef();
    }

    public void saveExtendedInfo() throws MetaException
    {
        super.saveExtendedInfo();
        saveGadgetDef();
    }
}
