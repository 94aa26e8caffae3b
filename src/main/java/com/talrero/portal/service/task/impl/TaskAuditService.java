/*
 * Stores, loads and deletes task audit entries through stored procedures. Writing goes through
 * createNewEntry, which checks the task definition's audit option bits and, for some rule
 * operations, a per-type set of disabled rule names read from a properties file at init. It then
 * serializes the property map into a blob and calls spTaskAuditEntryAdd. Reading runs one of three
 * load procedures, deserializes each blob with the caller's class loader and rebuilds each source
 * id in the requesting task URI's meta-context. Until init has read the rules file, the
 * disabled-rule map is empty and no rule is excluded.
 */
package com.talrero.portal.service.task.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.task.impl.TaskDataHelper;
import com.talrero.portal.mech.task.impl.TaskHelper;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.impl.ThingIDProxy;
import com.talrero.portal.service.meta2.util.Atomic;
import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.impl.BlobWrapper;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.portal.service.task.ITask;
import com.talrero.portal.service.task.ITaskAuditEntry;
import com.talrero.portal.service.task.ITaskAuditService;
import com.talrero.portal.service.task.ITaskData;
import com.talrero.portal.service.task.ITaskDefinition;
import com.talrero.portal.service.task.ITaskSystem;
import com.talrero.portal.system.BaseComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.URI;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.ObjectUtil;

import java.io.ByteArrayInputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskAuditService extends BaseComponent implements ITaskAuditService
{
	private Logger logger = LoggerFactory.getLogger(getClass());
	/**
	 * Maps a rule type such as "routing", "change" or "schedule" to the rule names whose automatic
	 * audit is suppressed.
	 */
	private final HashMap<String, HashSet<String>> auditDisabledRules = new HashMap<String, HashSet<String>>(); 
	private static final String DISABLE_AUDIT_CONFIG = "config:/auditDisabledRules.properties";
	
	/**
	 * Runs for every phase passed in, so the rules file is read again each time; put replaces a
	 * type's set, but entries are never cleared.
	 */
	public void init( IComponentData componentData, String phase )
	throws InitializationException
	{
		super.init( componentData, phase );	
		readAuditDisabledRules();
	}
	
	/**
	 * Each key is a rule type and its value a comma-separated name list, e.g. "routing=A,B" yields
	 * routing → {A, B}. Names are split only on commas, so spaces stay part of them. Any failure,
	 * including a missing file, is logged at info level, and the types stored before it are kept.
	 */
	public void readAuditDisabledRules() 
	{
	    try
	    {
	      Properties prop = FileUtil.loadPropertiesFile(DISABLE_AUDIT_CONFIG);
	      Iterator<Object> iter = prop.keySet().iterator();
	      while (iter.hasNext()) 
	      {
	    	  String type = (String) iter.next();
	    	  String[] rules = prop.getProperty(type).split(",");
	    	  if (rules != null && rules.length != 0)
	    	  {
	    		  HashSet<String> ruleNames = new HashSet<String>(rules.length);
	    		  for (String ruleName : rules) 
	    		  {
					ruleNames.add(ruleName);
				  }
	    		  auditDisabledRules.put(type, ruleNames);
	    	  }
	      }
	    }
	    catch (Exception e)
	    {
	    	logger.info(e.getMessage());
	    }    
	}
	
	/**
	 * taskURI must be an IThingID; its db id selects the rows and its meta-context is used to
	 * rebuild each source id.
	 */
	public List<ITaskAuditEntry> getTaskAudit( IURI taskURI, ClassLoader classLoader ) throws PortalException
	{
		// the meta-context of the requesting "user" -- which is:
		// a valid user object -- this is the "visible" context for the current user
		// in any places an IThingID is returned back from the database, it must be
		// rebuilt in this context		
		IMetaContext mc = ((IThingID)taskURI).getMetaContext();
		
		ArrayList<ITaskAuditEntry> result = new ArrayList<ITaskAuditEntry>();
				
		try
		{
			try ( ISqlWorker worker = DataManager.createWorker() )
			{
				Object[] args = new Object[] { ((IThingID)taskURI).getDbID() };
				ResultSet rs = worker.executeQueryProcResult( "spTaskAuditListLoad", args );
				
				while( rs.next() )
				{
					// Column counter; the reads below must follow the procedure's column order,
					// and the task db id column is skipped because taskURI is reused instead.
					int bpidx = 1;
					// id
					int taskAuditDbID = rs.getInt( bpidx++ );
					// task dbid
					bpidx++;
					// created date
					long createdValue = rs.getLong( bpidx++ );
					// operation
					int operation = rs.getInt( bpidx++ );
					// source dbid
					int sourceDbID = rs.getInt( bpidx++ );
					// task version number
					int taskVersionNumber = rs.getInt( bpidx++ );
					// audit data
					byte[] auditData = rs.getBytes( bpidx++ );
					// A SQL NULL blob becomes null, so that entry gets no property map.
					if ( rs.wasNull() )
						auditData = null;
										
					// The creation time is stored as epoch milliseconds.
					Date createdDate = new Date( createdValue );
					// Placeholder carrying only the db id; fixTaskAuditEntries replaces it with an
					// id valid in mc.
					IThingID proxy = new ThingIDProxy( sourceDbID );
					
					Map<String, Object> properties = null;
					if ( auditData != null )
					  properties = (Map<String, Object>)ObjectUtil.load( new ByteArrayInputStream( auditData ), classLoader );
										
					TaskAuditEntry auditEntry = new TaskAuditEntry( taskAuditDbID, taskURI, createdDate, proxy, operation, taskVersionNumber, properties, auditData );

					result.add( auditEntry );
				}
			}
		}
		catch( SQLException e )
		{
			throw new PortalException( e );
		}
		// Runs after the worker is closed and rewrites the source URI of every loaded entry.
		fixTaskAuditEntries( mc, result );

    return result;
	}
	
	// Paginated variant of getTaskAudit: loads the entries from fromIndex to endIndex
	// through spTaskAuditPaginatedListLoad.
	public List<ITaskAuditEntry> getTaskAudit( IURI taskURI, int fromIndex, int endIndex, ClassLoader classLoader ) throws PortalException
	{
		// the meta-context of the requesting "user" -- which is:
		// a valid user object -- this is the "visible" context for the current user
		// in any places an IThingID is returned back from the database, it must be
		// rebuilt in this context		
		IMetaContext mc = ((IThingID)taskURI).getMetaContext();

		ArrayList<ITaskAuditEntry> result = new ArrayList<ITaskAuditEntry>();

		try
		{
			try ( ISqlWorker worker = DataManager.createWorker() )
			{
				// The index bounds are passed through unchanged; their meaning is decided by
				// spTaskAuditPaginatedListLoad.
				Object[] args = new Object[] { ((IThingID)taskURI).getDbID(), fromIndex, endIndex };
				ResultSet rs = worker.executeQueryProcResult( "spTaskAuditPaginatedListLoad", args );
				
				while( rs.next() )
				{
					int bpidx = 1;
					// id
					int taskAuditDbID = rs.getInt( bpidx++ );
					// task dbid
					bpidx++;
					// created date
					long createdValue = rs.getLong( bpidx++ );
					// operation
					int operation = rs.getInt( bpidx++ );
					// source dbid
					int sourceDbID = rs.getInt( bpidx++ );
					// task version number
					int taskVersionNumber = rs.getInt( bpidx++ );
					// audit data
					byte[] auditData = rs.getBytes( bpidx++ );
					if ( rs.wasNull() )
						auditData = null;

					Date createdDate = new Date( createdValue );
					IThingID proxy = new ThingIDProxy( sourceDbID );
					
					Map<String, Object> properties = null;
					if ( auditData != null )
					  properties = (Map<String, Object>)ObjectUtil.load( new ByteArrayInputStream( auditData ), classLoader );
										
					TaskAuditEntry auditEntry = new TaskAuditEntry( taskAuditDbID, taskURI, createdDate, proxy, operation, taskVersionNumber, properties, auditData );
					// Unlike the unpaginated load, each entry is fixed inside the loop while the
					// worker is still open.
					fixTaskAuditEntry( mc, auditEntry );
					result.add( auditEntry );
				}
			}
		}
		catch( SQLException e )
		{
			throw new PortalException( e );
		}
		
    	return result;
	}
	
	/**
	 * Loads one entry through output parameters; slots 0 and 1 are not read, so the id comes from
	 * auditEntryID and the task from taskURI, which is not passed to the procedure.
	 */
	public ITaskAuditEntry getTaskAuditEntryByID(IURI taskURI, int auditEntryID, ClassLoader classLoader) throws PortalException {
		IMetaContext mc = ((IThingID)taskURI).getMetaContext();
		try
		{
			try ( ISqlWorker worker = DataManager.createWorker() )
			{
				Object[] args = new Object[] { new Integer( auditEntryID ) };
				Object[] rout =worker.executeQueryProcOut( "spTaskAuditEntryLoad", args,
					new int[] { Types.INTEGER, Types.INTEGER, Types.BIGINT, Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.BLOB });
				// A null output array means no such entry, and the caller gets null.
				if( rout == null )
					return null;
				
    			Long created = (Long) rout[2];
    			Integer operation = (Integer) rout[3];
    			
    			Integer sourceDbID = (Integer) rout[4];
    			// task version number
    			Integer taskVersionNumber = (Integer) rout[5];
    			// A null blob skips deserialization and leaves properties null.
    			byte[] auditData = (byte[]) rout[6];
    			
    			Date createdDate = new Date( created.longValue() );
    			IThingID proxy = new ThingIDProxy( sourceDbID);
    			
    			Map<String, Object> properties = null;
    			if ( auditData != null )
    			  properties = (Map<String, Object>)ObjectUtil.load( new ByteArrayInputStream( auditData ), classLoader );
    										
    			TaskAuditEntry auditEntry = new TaskAuditEntry( auditEntryID, taskURI, createdDate, proxy, operation.intValue(), taskVersionNumber.intValue(), properties, auditData );
    			fixTaskAuditEntry( mc, auditEntry );
				return auditEntry;				
			}
		}
		catch( SQLException e )
		{
			throw new PortalException( e );
		}
	}
	
	/**
	 * The current source must be an IThingID; only its db id is kept and turned into a thing id
	 * valid in mc.
	 */
	private static void fixTaskAuditEntry( IMetaContext mc, TaskAuditEntry tae )
	{
    	// source uri
    	tae.setSourceURI( Atomic.createValidThingId( ((IThingID)tae.getSourceURI()).getDbID(), mc ) );
	}
	
	/**
	 * Every list element must be a TaskAuditEntry, as getTaskAudit builds it.
	 */
	private static void fixTaskAuditEntries( IMetaContext mc, List<ITaskAuditEntry> list )
	{
		for( int i = 0; i < list.size(); i++ )
		{
			TaskAuditEntry tae = (TaskAuditEntry)list.get( i );
			fixTaskAuditEntry( mc, tae );
		}
	}

	/**
	 * A missing task makes this a silent no-op; the time is now and the version is the task's
	 * current one.
	 */
	public void createNewAuditEntry( IURI taskURI, IURI principalURI, int operation, Map<String, ?> properties ) throws PortalException
	{
	  ITaskSystem taskSystem = PortalSystem.getComponentProvider( ITaskSystem.class );
	  ITask task = taskSystem.getTaskService().getTask( taskURI );
		if ( task == null )
			return;
		
		createNewAuditEntry( taskURI, principalURI, operation, properties, System.currentTimeMillis(), task.getVersionNumber() );
	}
	
	public void createNewAuditEntry( IURI taskURI, IURI principalURI, int operation, Map<String, ?> properties, long timestamp, int taskVersionNumber ) throws PortalException
	{
	  ITaskSystem taskSystem = PortalSystem.getComponentProvider( ITaskSystem.class );
	  // The task is looked up again here, so this overload also works when called directly with an
	  // explicit time and version.
	  ITask task = taskSystem.getTaskService().getTask( taskURI );
		if ( task == null )
			return;
		
		createNewEntry( task, principalURI, operation, properties, timestamp, taskVersionNumber );
	}
	
	/**
	 * Decides from the task definition's audit options whether to store an entry, then writes it.
	 * With no definition nothing is stored. The caller's property map may be modified in place
	 * before any decision is made.
	 */
	private void createNewEntry( ITask task, IURI principalURI, int operation, Map<String, ?> properties, long timestamp, int taskVersionNumber ) throws PortalException, ServerBusyException, DeadlockException
	{
	  ITaskSystem taskSystem = PortalSystem.getComponentProvider( ITaskSystem.class );
	  ITaskDefinition taskDef = taskSystem.getTaskDefinitionService().getTaskDefinition( task.getTaskDefinitionURI() );
	  if( taskDef == null )
		  return;
	  
	  int auditOptions = taskDef.getAuditOptions();
	  boolean createAudit = false;
	  
	  // without the task data audit option the action properties are dropped,
	  // otherwise task data objects are stored in serialized form
	  if( ( auditOptions & 0x20 ) == 0 )
	  {
		  if (properties != null) {
			  properties.remove("properties");
		  }
	  }
	  else
	  {
		  if (properties != null) {
			  Map<String, Object> actionProps = (Map<String, Object>) properties.get("properties");
			  if(actionProps != null) {
				  Object taskData = actionProps.get("taskData");
				  if(taskData != null) {
					  if(!(taskData instanceof Map)) {
						  taskData = TaskDataHelper.serializeTaskData(taskDef.getURI(), (ITaskData)taskData, false);
					  }
					  actionProps.put("taskData", taskData);
				  }
			  }
		  }
	  }
	  
	  // Operation 0 needs bit 1; the listed operations need bit 8; operations 9 to 13, 21 and 22
	  // need bit 0x40; operation 14 needs bit 0x100. Any other code leaves createAudit false, so
	  // nothing is stored.
	  switch( operation )
	  {
		case 0:
		{
			createAudit = ( auditOptions & 1 ) > 0;
			break;
		}
		case 1:
		case 2:
		case 3:
		case 5:
		case 6:
		case 7:
		case 8:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
		case 30:
		{
			createAudit = ( auditOptions & 8 ) > 0;
			break;
		}
		case 9:
		{
			// The single & evaluates ruleAuditEnabled even when the bit is clear. For example,
			// options 0x48 with a principal rule named A listed under routing gives true & false,
			// so no entry.
			createAudit = ( auditOptions & 0x40 ) > 0 & 
									 ruleAuditEnabled("routing", principalURI);
			break;
		}
		case 10:
		{
			createAudit = ( auditOptions & 0x40 ) > 0 & 
									 ruleAuditEnabled("change", principalURI);
			break;
		}
		case 11:
		case 12:
		{
			createAudit = ( auditOptions & 0x40 ) > 0 &
									 ruleAuditEnabled("schedule", principalURI);
			break;
		}
		case 13:
		case 21:
		case 22:
		{
			createAudit = ( auditOptions & 0x40 ) > 0;
			break;
		}
		case 14:
		{
			createAudit = ( auditOptions & 0x100 ) > 0;
			break;
		}
	  }
	  
	  if ( !createAudit )
	    return;
	    
	  // This runs after the 0x20 removal, so a map that held only "properties" becomes empty and
	  // is stored as no blob.
	  if ( properties != null && properties.size() == 0 )
	    properties = null;
	    
	  // a missing principal is stored as source id 0
	  Integer sourceDbID = new Integer( 0 );
	  // The source also stays 0 when the principal is neither an IThingID nor a URI, or TaskHelper
	  // returns no thing id.
	  if ( principalURI != null )
	  {
	  	IThingID principalThingID = null;
	  	
	  	if ( principalURI instanceof IThingID )
	  		principalThingID = (IThingID)principalURI;
	  	else if ( principalURI instanceof URI )
	  		principalThingID = TaskHelper.getThingID( (URI)principalURI );
		  		
		if ( principalThingID != null )
			sourceDbID = principalThingID.getDbID();
	  }
	  
	  // The task's URI must be an IThingID.
	  Integer taskDbID = ((IThingID)task.getURI()).getDbID();
	  
	  // serialize properties
	  BlobWrapper auditData = new BlobWrapper( ( properties != null ) ? ObjectUtil.save( properties ) : null );
	  
	  // The order must match the parameters of spTaskAuditEntryAdd.
	  Object[] args = new Object[] {taskDbID, new Long(timestamp), operation, sourceDbID, taskVersionNumber, auditData };
	  
	  try
	  {
			try ( ISqlWorker worker = DataManager.createWorker() )
			{
				worker.executeUpdateProc( "spTaskAuditEntryAdd", args );		
			}
	  }
	  catch( SQLException e )
	  {
		throw new PortalException( e );
	  }

	}
	
	/**
	 * Deletes every entry of the task without checking any audit option; taskURI must be an
	 * IThingID.
	 */
	public void clearTaskAudit( IURI taskURI ) throws PortalException
	{
	  try
	  {
			try ( ISqlWorker worker = DataManager.createWorker() )
			{
				Object[] args = new Object[] { ((IThingID)taskURI).getDbID() };
				worker.executeUpdateProc( "spTaskAuditDeleteAll", args );
			}
	  }
	  catch( SQLException e )
	  {
		throw new PortalException( e );
	  }
	}
	
	/*
	 * Check to see if the automatic audit for a given rule is enabled.
	 */
	private boolean ruleAuditEnabled(String ruleType, IURI sourceRuleURI)
	{
		// The principal URI is treated as the rule; any failure here, such as a non-IThingID URI,
		// is logged and counts as enabled.
		try {
			String name = ((IThingID)sourceRuleURI).getThing().getName();
			HashSet<String> disabled = auditDisabledRules.get(ruleType);
			// For example, routing mapped to {A} and a rule named A returns false; a type with no
			// set is always enabled.
			if (disabled != null && disabled.contains(name))
				return false;
			return true;
		}
		catch (Exception e)
		{
			logger.info(e.getMessage());			
		}
		return true;
	}
	    
	/**
	 * Uses the given task as is, skipping the lookup by URI that the URI overloads do.
	 */
	public void createNewAuditEntry( ITask task, IURI principalURI, int operation, Map<String, ?> properties ) throws PortalException
	{
		createNewEntry( task, principalURI, operation, properties, System.currentTimeMillis(), task.getVersionNumber() );
	}
	
}
