/*
 * Keeps a thing's free-form text in memory and reads or writes it as a CLOB. putInfo changes only
 * memory, setInfo also saves at once, and loadExtendedInfo replaces the text with the stored
 * value.
 */
package com.talrero.portal.service.meta2.thing.impl;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingInfo;
import com.talrero.portal.service.sql.ISqlWorker;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Thing information kept as a CLOB.
 *
 */
public class ThingClobInfo extends ThingInfoBase implements IThingInfo, Serializable
{
	private static final long serialVersionUID = -2347035339451452805L;
	String info  = null;

	public ThingClobInfo( IThingID thingID )
	{
		super(thingID);
	}

  public String getInfo() throws MetaException
	{
		return info;
	}

	public void putInfo( String info )
	{
		this.info = info;
	}

  public void setInfo( String info ) throws MetaException
	{
		this.info = info;
		saveExtendedInfo();
	}

	@Override
  public void saveExtendedInfo() throws MetaException
	{
	  try (ISqlWorker worker = mc.createWorker()) {
      // Writes the text into column INFO of table TBLINFO in the row whose IDTHING equals this
      // thing's database key.
      worker.executeClobUpdate( "TBLINFO", "INFO", info, "IDTHING", thingID.getDbID() );
    }
    catch (SQLException e) {
      throw new MetaException(e);
    }
	}

	@Override
  public void loadExtendedInfo() throws MetaException {
    try (ISqlWorker worker = mc.createWorker()) {
      Object rgo[] = new Object[] {thingID.getDbID()};

      ResultSet rs = worker.executeQueryProcResult("spGetThingInfo", rgo);
      // Only the first row's first column is read; when no row comes back the text becomes null.
      if (rs.next()) {
        info = worker.getClob(rs, 1);
      } else {
        info = null;
      }
    }
    catch (SQLException e) {
      throw new MetaException(e);
    }
  }
}
