package com.talrero.portal.service.meta2.directory.impl;

import com.talrero.portal.resources.Service;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.directory.IRoleInfo;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.impl.ThingInfoBase;
import com.talrero.portal.service.meta2.util.Atomic;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.URI;

import java.sql.SQLException;
import java.sql.Types;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
**  This store role information
*/
public class RoleInfo
extends ThingInfoBase
implements IRoleInfo
{ 
	/**
	 * Role URI and rights, filled by loadExtendedInfo or putRoleInfo; only the rights are written
	 * by saveExtendedInfo.
	 */
	private Logger logger = LoggerFactory.getLogger(this.getClass());

	int rights;
	/**
	** The directory uri of the role
	*/
	String uri;

	/** 
	** Constructor. 
	*/
	public RoleInfo(IThingID thingid)
	{
		super(thingid);
	}

	/**
	** This method returns a bitset that's packed into an integer containing
	** the rights that the role exports to items that
	** it contains.
	*/
	public int getRights()
	throws MetaException
	{
		return rights;
	}

	/**
	** Returns the directory URI of the role
	*/
	public IURI getDirectoryURI()
	throws MetaException
	{
		return new URI(uri);
	}

	/**
	* Sets the directory URI and rights without saving them.
	*/
	public void putRoleInfo(String dn, int rights) 
	{
		this.uri = dn;
		this.rights = rights;
	}

	/** 
	** Another way to save role specific data
	*/
	public void setRoleInfo(int rights)
	throws MetaException
	{
			this.rights = rights;
			saveExtendedInfo();
	}
	/**
	 * Only the rights are persisted; the URI is never written here. The SQL cause is logged, then
	 * replaced by a service error.
	 */
	@Override
	public void saveExtendedInfo()
	throws MetaException
	{
        try (ISqlWorker worker = mc.createWorker())
        {
            worker.executeUpdateProc("spRoleInfoSet",
            new Object[]{
                thingID.getDbID(),
                worker.getBitsetObject(rights)
            });
        }
        catch (SQLException sqlException)
        {
            logger.warn(sqlException.getMessage(), sqlException);
            throw new MetaException(Service.class, "POP.004.0060");
        }
	}

	@Override
	public void loadExtendedInfo()
	throws MetaException
	{
        try (ISqlWorker worker = mc.createWorker())
        {
            Object[] args = new Object[1];
            args[0] = thingID.getDbID();

            int[] outTypes = new int[2];
            outTypes[0] = Types.VARCHAR;
            // The bitset's output type comes from the worker, so the stored representation of
            // rights can vary by database.
            outTypes[1] = worker.getBitsetOutputType();

            Object[] results = worker.executeQueryProcOut("spRoleInfo",args,outTypes);
            // The results array is used without a null check, so a missing row surfaces as a
            // NullPointerException rather than a MetaException.
            uri = Atomic.getString(results[0]);
            rights = worker.getBitsetFromObject(results[1]);
        }
        catch (SQLException sqlException)
        {
            logger.warn(sqlException.getMessage(), sqlException);
            throw new MetaException(Service.class, "POP.004.0061");
        }
    }
}
