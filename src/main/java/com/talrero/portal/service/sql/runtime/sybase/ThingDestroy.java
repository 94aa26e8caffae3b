/*
 * Builds the list of delete statements used when a thing is destroyed on Sybase. The inherited
 * statements come first, then the fixed Sybase statements, then one delete statement per xtype
 * taken from the DBO storage service of the default meta context.
 */
package com.talrero.portal.service.sql.runtime.sybase;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.service.meta2.IDBOStorageService;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.IXTypeService;
import com.talrero.portal.service.meta2.type.IXType;
import com.talrero.portal.system.PortalSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
* @target Sybase Database
*/
public class ThingDestroy extends com.talrero.portal.service.sql.runtime.mssql.ThingDestroy {
   
   private Logger logger = LoggerFactory.getLogger(getClass());
   /**
    * Each statement has a single ? placeholder, matched against IDTHING for the first three tables
    * and against TASK_ID for the four task tables.
    */
   static String[] SYBASE_DELETE_LIST_QUERIES = new String[] {
       "DELETE TBLINFO WHERE IDTHING = ?",
       "DELETE TBLTHINGNAME WHERE IDTHING = ?",
       "DELETE TBLVERSION WHERE IDTHING = ?",
       
       "DELETE T_TASK WHERE TASK_ID = ?",
       "DELETE T_TASK_AUDIT WHERE TASK_ID = ?",
       "DELETE T_TASK_DATA WHERE TASK_ID = ?",
       "DELETE T_TASK_INBOX WHERE TASK_ID = ?"
   };
   
   
   
   protected String[] getDeleteListQueries() {
       String[] result =  super.getDeleteListQueries();
       // The inherited array is copied into a growable list so the Sybase and per-xtype statements
       // can be appended after it.
       List<String> list = new ArrayList<String>(Arrays.asList(result));
       list.addAll(Arrays.asList(SYBASE_DELETE_LIST_QUERIES));
       // append the delete statement of every xtype's data storage
       IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
       IMetaContext metaContext = mm.getDefaultContext();
       IXTypeService xtypeService = metaContext.getXTypeService();
       IDBOStorageService dboService = metaContext.getDBOStorageService();
       Collection<IXType> xtypes = xtypeService.getXTypes();
       for ( IXType xtype : xtypes){
            // A failure for one xtype is logged as a warning and skipped, so the rest of the list
            // is still built; a statement that StringTools.notEmpty rejects is left out.
            try {
                String deleteSql = dboService .getDeleteSql(xtype.getThingID());
                if (StringTools.notEmpty(deleteSql)) {
                   list.add(deleteSql);
                }
            } catch (Exception e) {
                logger.warn(e.getMessage(),e);
            }
        }
        return list.toArray(new String[0]);
    }
}
