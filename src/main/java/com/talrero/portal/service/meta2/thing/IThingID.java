package com.talrero.portal.service.meta2.thing;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.system.IURI;

/**
 * A thing ID that is also a URI. In string form it is THINGID_WIDTH, 10, characters wide.
 */
public interface IThingID extends IThingIDBase, IURI
{
  /**
	 * This is the number of characters an IThingID has as a string.
	 */
  public static final int THINGID_WIDTH = 10;
  
	/**
	 * Return the MetaContext associated with this ThingID.
	 * @return the mctx MetaContext.
	 */
	public IMetaContext getMetaContext();
	
	/**
	 * Returns if the ID is valid or not.
	 * @return valid True if the ID is valid, otherwise false.
	 */
	public boolean isValid();

	/**
	 * Retrieve Thing based on this ID.
	 * @return thing A reference to the Thing.
	 */
	public IThing getThing();

    /**
     * GetDBState returns the basic state of the thing.
     */
    public int getDBState();
	
    /**
     * If the thing was created, but not persisted this method returns false
     */
	public boolean exists();
	
	/**
	 * The string form is what initialize parses back into an ID.
	 */
	@Override
	public String toString();

	@Override
	public void initialize(String s) throws PortalException;

}
