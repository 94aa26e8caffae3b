package com.talrero.portal.service.meta2.util;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.URI;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;

/**
 * Provides a set of static functions for moving data to and from a JDBC
 * result set and untyped base data objects.
 */
public class Atomic
{
    /**
     * Returns the long value of an object or 0 if null.
     */
    static public long getLong(Object o)
    {
        // A non-null value that is not a Number fails with ClassCastException; fractional values
        // are truncated toward zero.
        return o == null ? 0 : ((Number) o).longValue();
    }

    /**
     * Returns the long value of an object or def if null.
     */
    static public long getLong(Object o, long def)
    {
        return o == null ? def : ((Number) o).longValue();
    }

    /**
     * Returns the URI value of an object or null if null.
     */
    static public IURI getURI(Object o)
    {
        // A non-null value must be a String, or this throws ClassCastException.
        return o == null ? null : new URI((String) o);
    }

    /**
     * Returns the URI value of an object or def if null.
     */
    static public IURI getURI(Object o, IURI def)
    {
        return o == null ? def : new URI((String) o);
    }

    /**
     * Returns the String value of an object or null if null.
     */
    static public String getString(Object o)
    {
        return o == null ? null : (String) o;
    }

    /**
     * Returns the String value of an object or null if null.
     */
    static public String getToString(Object o)
    {
        // Unlike getString, this accepts any type, using its toString form.
        return o == null ? null : o.toString();
    }

    /**
     * Returns the String value of an object or def if null.
     */
    static public String getString(Object o, String def)
    {
        return o == null ? def : (String) o;
    }

    /**
     * Returns the String value of a result set column.  Converts " "
     * sql to emptystring java.  Returns null if SQL null.
     */
    static public String getString(ResultSet rs, int column) throws SQLException
    {
        return getString(rs, column, null);
    }

    /**
     * Returns the String value of a result set column.  Converts " "
     * sql to emptystring java.  Returns def if SQL null.
     */
    static public String getString(ResultSet rs, int column, String def) throws SQLException
    {
        // get the possible result.
        String result = rs.getString(column);

        // treat a single blank as an empty string
        if (" ".equals(result))
        {
            // Only a single blank is mapped; longer runs of blanks are returned unchanged.
            result = "";
        }

        // return the java value or the def value if sql was null
        return rs.wasNull() ? def : result;
    }

    /**
     * Returns the int value of an object or 0 if null.
     */
    static public int getInt(Object o)
    {
        // Values beyond the int range wrap, for example 4294967297L gives 1.
        return o == null ? 0 : ((Number) o).intValue();
    }

    /**
     * Returns the int value of an object or def if null.
     */
    static public int getInt(Object o, int def)
    {
        return o == null ? def : ((Number) o).intValue();
    }

    /**
     * Returns the float value of an object or 0 if null.
     */
    static public float getFloat(Object o)
    {
        return o == null ? 0f : ((Number) o).floatValue();
    }

    /**
     * Returns the float value of an object or def if null.
     */
    static public float getFloat(Object o, float def)
    {
        return o == null ? def : ((Number) o).floatValue();
    }

    /**
     * Returns the db id of theThingID or null if it is null or invalid.
     */
    static public Integer getDbID(IThingID theThingID)
    {
        if (theThingID == null)
        {
            return null;
        }

        // An invalid id is treated like a null one, so callers never receive a db id for it.
        if (!theThingID.isValid())
        {
            return null;
        }

        return theThingID.getDbID();
    }

    /**
     * Returns the double value of an object or 0 if null.
     */
    static public double getDouble(Object o)
    {
        return o == null ? 0 : ((Number) o).doubleValue();
    }

    /**
     * Returns the double value of an object or def if null or 0.
     */
    static public double getDouble(Object o, double def)
    {
        // A stored 0 cannot be told apart from null here, so both yield def.
        double d = getDouble(o);

        // convert values of 0 to the def
        return d == 0 ? def : d;
    }

    /**
     * Returns the boolean value of an object or false if null.
     */
    static public boolean getBoolean(Object o)
    {
        // A non-null value must be a Boolean; a Number or String throws ClassCastException.
        return o == null ? false  : (Boolean) o;
    }

    /**
     * Returns the boolean value of an object or def if null.
     */
    static public boolean getBoolean(Object o, boolean def)
    {
        return o == null ? def  : (Boolean) o;
    }

    /**
     * Returns an Integer holding the XTypeID of theThingID.  Handles nulls.
     */
    static public Object putXTypeRef(IThingID theThingID)
    {
        if (theThingID == null || theThingID.isValid() == false)
        {
            return null;
        }
        // Invalid ids return null like null ids, so the Nullable variant substitutes the SQL
        // integer null marker for both.
        return new Integer(theThingID.getXTypeID());
    }

    /**
     * Returns an Integer holding the XTypeID of theThingID.  Handles nulls.
     */
    static public Object putXTypeRefNullable(IThingID theThingID)
    {
        // make the putXType
        Object o = putXTypeRef(theThingID);

        // handle this null
        return o == null ? ISqlWorker.INTEGER_NULL : o;
    }

    /**
     * Returns an Integer holding the TypeID of theThingID.  Handles nulls.
     */
    static public Object putTypeRef(IThingID theThingID)
    {
        if (theThingID == null || theThingID.isValid() == false)
        {
            return null;
        }
        return new Integer(theThingID.getTypeID());
    }

    /**
     * Returns an Integer holding the TypeID of theThingID.  Handles nulls.
     */
    static public Object putTypeRefNullable(IThingID theThingID)
    {
        // make the putType
        Object o = putTypeRef(theThingID);

        // handle this null
        return o == null ? ISqlWorker.INTEGER_NULL : o;
    }

    /**
     * Returns theThingID.getDbID().  Handles nulls.
     */
    static public Object putThingRef(IThingID theThingID)
    {
        return getDbID(theThingID);
    }

    /**
     * Returns theThingID.getDbID().  Handles nulls.
     */
    static public Object putThingRefNullable(IThingID theThingID)
    {
        Object o = getDbID(theThingID);

        // handle this null
        return o == null ? ISqlWorker.INTEGER_NULL : o;
    }

    /**
     * Returns the time of a Date as a BigDecimal.  Handles nulls.
     */
    static public Object putTime(java.sql.Date date)
    {
        // The value is epoch milliseconds, matching what getDate and getTime read back through
        // longValue.
        return date == null ? null : java.math.BigDecimal.valueOf(date.getTime());
    }

    /**
     * Returns the time of a Date as a BigDecimal.  Handles nulls.
     */
    static public Object putTimeNullable(java.sql.Date date)
    {
        // make the putTime
        Object o = putTime(date);

        // handle this null
        return o == null ? ISqlWorker.NUMERIC_NULL : o;
    }

    /**
     * Returns a Date from a long or null.  Handles nulls.
     */
    static public java.util.Date getDate(Object o)
    {
        if (o == null)
        {
            return null;
        }

        long t = ((Number) o).longValue();

        // This overload returns java.util.Date while the def overload below returns java.sql.Date
        // for the same input.
        return new java.util.Date(t);
    }

    /**
     * Returns a Date from a long or def.  Handles nulls.
     */
    static public java.util.Date getDate(Object o, java.util.Date def)
    {
        if (o == null)
        {
            return def;
        }

        long t = ((Number) o).longValue();

        return new java.sql.Date(t);
    }

    /**
     * Returns a Time from a long or null.  Handles nulls.
     */
    static public Time getTime(Object o)
    {
        if (o == null)
        {
            return null;
        }

        long t = ((Number) o).longValue();

        return new Time(t);
    }
    
    /**
     * Returns null rather than throwing when either id is not positive or the xtype is unknown to
     * the xtype service.
     */
    static public IThingID createValidThingId (int xtypeid, int dbid, IMetaContext mc)
	{
		if (xtypeid <= 0 || dbid <= 0)
		{
			return null;
		}
		if (!mc.getXTypeService().isValidXType(xtypeid))
		{
			return null;
		}
			
		return mc.getThingIDService().createThingID(xtypeid, dbid);		
	}
    
	//Create the ThingID from the xtype name associated with it
    static public IThingID createValidThingId (String xtype, int dbid, IMetaContext mc)
	{
		if (xtype == null || dbid <= 0)
		{
			return null;
		}

		int xtypeid = mc.getXTypeService().getXTypeID(xtype);
		// An xtype id of 0 is taken to mean the name is unknown.
		if (xtypeid == 0)
		{
			return null;
		}
			
		return mc.getThingIDService().createThingID(xtypeid, dbid);		
	}

    /**
     * Reads two adjacent columns: the xtype at rspos and the db id at rspos + 1. Unlike the int
     * overload, negative db ids are passed on.
     */
    static public IThingID createValidThingId(ResultSet rs, int rspos, IMetaContext mc) throws SQLException
    {
        // get typeid
        int xtype = rs.getInt(rspos);

        // check for invalid typeid
        if (!mc.getXTypeService().isValidXType(xtype))
        {
            return null;
        }

        // get id 
        int dbid = rs.getInt(rspos + 1);

        // check for no id
        if (dbid == 0)
        {
            return null;
        }

        return mc.getThingIDService().createThingID(xtype, dbid);
    }

    /**
     * Creates a thing id from two columns.
     */
    static public IThingID createValidThingId(Object [] rs, int rspos, IMetaContext mc)
    {
        // get typeid and id
        int xtype = Atomic.getInt(rs[rspos]);
        // Null cells become 0, which the int overload then rejects, so a missing column yields
        // null.
        int dbid = Atomic.getInt(rs[rspos + 1]);

        // hand off
        return createValidThingId(xtype, dbid, mc);
    }

    /**
     * Creates a thing id from one column.
     */
    static public IThingID createValidThingId(Object dbid, IMetaContext mc)
    {
        // get possibly null value
        int i = Atomic.getInt(dbid);

        // return ThingID or null
        return (i != 0 ? mc.getThingIDService().convertToCurrentFormat(i) : null);
    }

    /**
     * Creates a thing id from one column.
     */
    static public IThingID createValidThingId(int dbid, IMetaContext mc)
    {
        // return ThingID or null
        return (dbid != 0 ? mc.getThingIDService().convertToCurrentFormat(dbid) : null);
    }

}
