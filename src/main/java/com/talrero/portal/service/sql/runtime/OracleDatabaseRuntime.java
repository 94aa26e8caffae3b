/*
 * Supplies the Oracle dialect to the shared database runtime. init runs the base setup and then
 * registers the Oracle stored procedure wrappers. The timestamp overrides return Oracle SQL for
 * local and UTC time. No last-identity expression is offered, so getIdentityFunction returns null
 * and callers have to cope with that.
 */
package com.talrero.portal.service.sql.runtime;

import com.talrero.portal.service.sql.runtime.oracle.AddKeywordToApp;
import com.talrero.portal.service.sql.runtime.oracle.AddNote;
import com.talrero.portal.service.sql.runtime.oracle.AuthorizeRestrict;
import com.talrero.portal.service.sql.runtime.oracle.CachePutUpdate;
import com.talrero.portal.service.sql.runtime.oracle.ContainersOfChilds;
import com.talrero.portal.service.sql.runtime.oracle.ContentDesc;
import com.talrero.portal.service.sql.runtime.oracle.EventSave;
import com.talrero.portal.service.sql.runtime.oracle.ScheduleNext;
import com.talrero.portal.service.sql.runtime.oracle.SubCritAdd;
import com.talrero.portal.service.sql.runtime.oracle.SubMatchList;
import com.talrero.portal.service.sql.runtime.oracle.SubNew;
import com.talrero.portal.service.sql.runtime.oracle.TaskLockSetNew;
import com.talrero.portal.service.sql.runtime.oracle.ThingDeactivate;
import com.talrero.portal.service.sql.runtime.oracle.ThingDelete;
import com.talrero.portal.service.sql.runtime.oracle.ThingDestroy;
import com.talrero.portal.service.sql.runtime.oracle.ThingNew;
import com.talrero.portal.service.sql.runtime.oracle.ThingNewPar;
import com.talrero.portal.service.sql.runtime.oracle.UpdateThingCounter;

/**
 * Database runtime for Oracle 
 */
public class OracleDatabaseRuntime extends BaseDatabaseRuntime
{
    /**
     * Constructor
     * @param type the database type
     */
    public OracleDatabaseRuntime(String type)
    {
        // This class adds no fields; the type string only goes to the base constructor.
        super(type);
    }
    
    @Override
    public void init()
    {
        // Eighteen Oracle wrappers follow the base setup; ThingNew, SubNew and EventSave are among
        // those with no counterpart in the SQL Server runtime.
        super.init();
        
        registerStoredProcedure(new AddNote());
        registerStoredProcedure(new AuthorizeRestrict());
        registerStoredProcedure(new CachePutUpdate());
        registerStoredProcedure(new ContainersOfChilds());
        registerStoredProcedure(new ContentDesc());
        registerStoredProcedure(new EventSave());
        registerStoredProcedure(new ScheduleNext());
        registerStoredProcedure(new SubCritAdd());
        registerStoredProcedure(new SubMatchList());
        registerStoredProcedure(new SubNew());
        registerStoredProcedure(new ThingDeactivate());
        registerStoredProcedure(new ThingDelete());
        registerStoredProcedure(new ThingNew());
        registerStoredProcedure(new ThingNewPar());
        registerStoredProcedure(new ThingDestroy());
        registerStoredProcedure(new UpdateThingCounter());
        registerStoredProcedure(new TaskLockSetNew());
        // Only this runtime registers AddKeywordToApp; the PostgreSQL runtime registers its own
        // AddUpdateKeyword and GetKeyword.
        registerStoredProcedure(new AddKeywordToApp());
    }

    @Override
    public String getSqlTimestampFunction()
    {
        // SYSDATE is an Oracle DATE holding the database host's date and time to the second, with
        // no fractional part.
        return "SYSDATE";   
    }

    @Override
    public String getSqlUtcTimestampFunction()
    {
        // SYSTIMESTAMP carries a time zone, and SYS_EXTRACT_UTC turns it into a plain TIMESTAMP in
        // UTC, keeping fractional seconds.
        return "SYS_EXTRACT_UTC(SYSTIMESTAMP)";
    }

    @Override
    public String getIdentityFunction()
    {
        // This is null rather than an expression, since Oracle has nothing like @@IDENTITY, so any
        // caller must test for null before putting the value into SQL.
        return null;
    }
}
