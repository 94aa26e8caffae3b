/*
 * Supplies the PostgreSQL dialect to the shared database runtime. init runs the base setup and
 * then registers twenty PostgreSQL stored procedure wrappers. The timestamp overrides give
 * PostgreSQL expressions for local and UTC time. No last-identity expression is offered, so
 * getIdentityFunction returns null.
 */
package com.talrero.portal.service.sql.runtime;

import com.talrero.portal.service.sql.runtime.postgresql.AddNote;
import com.talrero.portal.service.sql.runtime.postgresql.AddUpdateKeyword;
import com.talrero.portal.service.sql.runtime.postgresql.AuthorizeRestrict;
import com.talrero.portal.service.sql.runtime.postgresql.CachePutUpdate;
import com.talrero.portal.service.sql.runtime.postgresql.ContainersOfChilds;
import com.talrero.portal.service.sql.runtime.postgresql.ContentDesc;
import com.talrero.portal.service.sql.runtime.postgresql.EventSave;
import com.talrero.portal.service.sql.runtime.postgresql.GetContainerIsDesc;
import com.talrero.portal.service.sql.runtime.postgresql.GetKeyword;
import com.talrero.portal.service.sql.runtime.postgresql.ScheduleNext;
import com.talrero.portal.service.sql.runtime.postgresql.SubCritAdd;
import com.talrero.portal.service.sql.runtime.postgresql.SubMatchList;
import com.talrero.portal.service.sql.runtime.postgresql.SubNew;
import com.talrero.portal.service.sql.runtime.postgresql.ThingDeactivate;
import com.talrero.portal.service.sql.runtime.postgresql.ThingDelete;
import com.talrero.portal.service.sql.runtime.postgresql.ThingDestroy;
import com.talrero.portal.service.sql.runtime.postgresql.ThingNew;
import com.talrero.portal.service.sql.runtime.postgresql.ThingNewPar;
import com.talrero.portal.service.sql.runtime.postgresql.UpdateThingCounter;
import com.talrero.portal.service.sql.runtime.postgresql.UpgradeAcl;

/**
 * Database runtime for PostgreSQL 
 */
public class PostgreSQLDatabaseRuntime extends BaseDatabaseRuntime
{
    /**
     * Constructor
     * @param type the database type
     */
    public PostgreSQLDatabaseRuntime(String type)
    {
        // This class adds no fields; the type string only goes to the base constructor.
        super(type);
    }
    
    @Override
    public void init()
    {
        // Base setup comes first. UpgradeAcl, GetContainerIsDesc, GetKeyword and AddUpdateKeyword
        // are registered by no other runtime here.
        super.init();
        registerStoredProcedure(new AuthorizeRestrict());
        registerStoredProcedure(new ContainersOfChilds());
        registerStoredProcedure(new ContentDesc());
        registerStoredProcedure(new ScheduleNext());
        registerStoredProcedure(new SubMatchList());
        registerStoredProcedure(new ThingDeactivate());
        registerStoredProcedure(new ThingDelete());
        registerStoredProcedure(new ThingDestroy());
        registerStoredProcedure(new UpgradeAcl());
        registerStoredProcedure(new UpdateThingCounter());
        registerStoredProcedure(new GetContainerIsDesc());
        registerStoredProcedure(new GetKeyword());
        registerStoredProcedure(new AddUpdateKeyword());
        // From AddNote on, the entries match the Oracle runtime's list by class name: AddNote,
        // CachePutUpdate, EventSave, SubCritAdd, SubNew, ThingNew and ThingNewPar. Each class
        // still comes from the postgresql package.
        registerStoredProcedure(new AddNote());
        registerStoredProcedure(new CachePutUpdate());
        registerStoredProcedure(new EventSave());
        registerStoredProcedure(new SubCritAdd());
        registerStoredProcedure(new SubNew());
        registerStoredProcedure(new ThingNew());
        registerStoredProcedure(new ThingNewPar());
    }

    @Override
    public String getSqlTimestampFunction()
    {
        // LOCALTIMESTAMP is a timestamp without time zone taken at the start of the current
        // transaction, so repeated uses inside one transaction give the same value.
        return "LOCALTIMESTAMP";
    }

    @Override
    public String getSqlUtcTimestampFunction()
    {
        // CURRENT_TIMESTAMP is a timestamptz; AT TIME ZONE 'UTC' converts it to a timestamp
        // without time zone showing UTC wall-clock time, also fixed for the transaction.
        return "CURRENT_TIMESTAMP AT TIME ZONE 'UTC'";
    }

    @Override
    public String getIdentityFunction()
    {
        // Null means no identity expression exists for PostgreSQL, so callers must check for null
        // before using the result in SQL.
        return null;
    }
}
