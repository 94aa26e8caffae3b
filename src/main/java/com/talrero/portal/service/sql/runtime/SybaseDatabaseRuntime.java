/*
 * Supplies the Sybase dialect to the shared database runtime. init runs the base setup and then
 * registers eleven wrappers. Eight of them are the same mssql-package classes the SQL Server
 * runtime uses, and three (AuthorizeRestrict, CacheGetInfo and ThingDestroy) come from the sybase
 * package. The time and identity answers are the same T-SQL expressions the SQL Server runtime
 * returns.
 */
package com.talrero.portal.service.sql.runtime;

import com.talrero.portal.service.sql.runtime.mssql.AddUpdateTree;
import com.talrero.portal.service.sql.runtime.mssql.ContainersOfChilds;
import com.talrero.portal.service.sql.runtime.mssql.ContentDesc;
import com.talrero.portal.service.sql.runtime.mssql.ScheduleNext;
import com.talrero.portal.service.sql.runtime.mssql.SubMatchList;
import com.talrero.portal.service.sql.runtime.mssql.ThingDeactivate;
import com.talrero.portal.service.sql.runtime.mssql.ThingDelete;
import com.talrero.portal.service.sql.runtime.mssql.UsersList;
import com.talrero.portal.service.sql.runtime.sybase.AuthorizeRestrict;
import com.talrero.portal.service.sql.runtime.sybase.CacheGetInfo;
import com.talrero.portal.service.sql.runtime.sybase.ThingDestroy;

/**
 * Sybase specific database runtime
 */
public class SybaseDatabaseRuntime extends BaseDatabaseRuntime
{
    /**
     * Constructor
     * @param type the database type
     */
    public SybaseDatabaseRuntime(String type)
    {
        // This class adds no fields; the type string only goes to the base constructor.
        super(type);
    }
    
    /* (non-Javadoc)
     * @see com.talrero.portal.service.sql.runtime.BaseDatabaseRuntime#init()
     */
    @Override
    public void init()
    {
        // The base setup must finish before the Sybase registrations below.
        super.init();
        
        registerStoredProcedure(new AuthorizeRestrict());
        registerStoredProcedure(new ContainersOfChilds());
        registerStoredProcedure(new ContentDesc());
        registerStoredProcedure(new ScheduleNext());
        registerStoredProcedure(new SubMatchList());
        registerStoredProcedure(new ThingDeactivate());
        registerStoredProcedure(new ThingDelete());
        // This ThingDestroy is the sybase class, not the mssql one the SQL Server runtime
        // registers, even though the entries around it are mssql classes.
        registerStoredProcedure(new ThingDestroy());
        registerStoredProcedure(new UsersList());
        registerStoredProcedure(new AddUpdateTree());
        // Only this runtime registers CacheGetInfo.
        registerStoredProcedure(new CacheGetInfo());
    }
    
    /* (non-Javadoc)
     * @see com.talrero.portal.service.sql.runtime.BaseDatabaseRuntime#getSqlTimestampFunction()
     */
    @Override
    public String getSqlTimestampFunction()
    {
        // This is the same GETDATE() as SQL Server: the server's local time, not UTC.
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
        // @@IDENTITY holds the last identity value inserted in the current session.
        return "@@IDENTITY";
    }
}
