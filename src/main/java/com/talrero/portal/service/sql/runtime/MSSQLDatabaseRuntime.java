/*
 * Supplies the Microsoft SQL Server dialect to the shared database runtime. After the base
 * initialisation, init registers T-SQL stored procedure wrappers from the mssql package. The other
 * overrides answer the base class's questions about current time, UTC time and the last identity
 * value with T-SQL expressions. The constructor only passes the type string up, so the procedures
 * exist only once init has been called.
 */
package com.talrero.portal.service.sql.runtime;

import com.talrero.portal.service.sql.runtime.mssql.AceAddUpdate;
import com.talrero.portal.service.sql.runtime.mssql.AceBatchAddUpdate;
import com.talrero.portal.service.sql.runtime.mssql.Acl;
import com.talrero.portal.service.sql.runtime.mssql.AclView;
import com.talrero.portal.service.sql.runtime.mssql.AddUpdateTree;
import com.talrero.portal.service.sql.runtime.mssql.ContainersOfChilds;
import com.talrero.portal.service.sql.runtime.mssql.ContentDesc;
import com.talrero.portal.service.sql.runtime.mssql.ScheduleNext;
import com.talrero.portal.service.sql.runtime.mssql.SubMatchList;
import com.talrero.portal.service.sql.runtime.mssql.ThingDeactivate;
import com.talrero.portal.service.sql.runtime.mssql.ThingDelete;
import com.talrero.portal.service.sql.runtime.mssql.ThingDestroy;
import com.talrero.portal.service.sql.runtime.mssql.ThingNewPar;
import com.talrero.portal.service.sql.runtime.mssql.UpdateThingCounter;
import com.talrero.portal.service.sql.runtime.mssql.UsersList;

/**
 * Database specific runtime for MsSQL
 */
public class MSSQLDatabaseRuntime extends BaseDatabaseRuntime
{
    /**
     * Constructor
     * @param type the database type
     */
    public MSSQLDatabaseRuntime(String type)
    {
        // This class adds no fields; the type string is only handed to the base constructor.
        super(type);
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.service.sql.runtime.BaseDatabaseRuntime#init()
     */
    @Override
    public void init()
    {
        // The base initialisation runs first, so every registration below comes after whatever the
        // base set up.
        super.init();
        // Fifteen fresh procedure objects are registered; only this runtime registers the
        // AceAddUpdate, AceBatchAddUpdate, Acl and AclView classes.
        registerStoredProcedure(new AceAddUpdate());
        registerStoredProcedure(new AceBatchAddUpdate());
        registerStoredProcedure(new Acl());
        registerStoredProcedure(new AclView());
        registerStoredProcedure(new ContainersOfChilds());
        registerStoredProcedure(new ContentDesc());
        registerStoredProcedure(new ScheduleNext());
        registerStoredProcedure(new SubMatchList());
        registerStoredProcedure(new ThingDeactivate());
        registerStoredProcedure(new ThingDelete());
        registerStoredProcedure(new ThingDestroy());
        registerStoredProcedure(new UsersList());
        // The Sybase runtime registers this same mssql AddUpdateTree class.
        registerStoredProcedure(new AddUpdateTree());
        registerStoredProcedure(new ThingNewPar());
        registerStoredProcedure(new UpdateThingCounter());
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.service.sql.runtime.BaseDatabaseRuntime#getSqlTimestampFunction()
     */
    @Override
    public String getSqlTimestampFunction()
    {
        // GETDATE() gives the server's local date and time, not UTC; the UTC form is the next
        // method.
        return "GETDATE()";
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.service.sql.runtime.BaseDatabaseRuntime#getSqlUtcTimestampFunction()
     */
    @Override
    public String getSqlUtcTimestampFunction()
    {
        return "GETUTCDATE()";
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.service.sql.runtime.BaseDatabaseRuntime#getIdentityFunction()
     */
    @Override
    public String getIdentityFunction()
    {
        // @@IDENTITY is the last identity value generated in the current session on any table,
        // including values produced by triggers.
        return "@@IDENTITY";
    }


}
