/*
 * Describes one subscription criterion: a relation-type property given as a name and an ID, an
 * operations value, a status, a database criterion ID and the ID of the thing it was read from.
 * Property names and type IDs are cached in a static table shared by all instances, so repeated
 * names skip the relation service. load fills a criterion from a thing's relations, and equals
 * compares only the property ID, operations and status.
 */
package com.talrero.portal.service.meta2.subscription.impl;

import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.subscription.ICriterion;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.PortalSystem;

import java.util.Hashtable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Criterion implements ICriterion {
   private Logger logger;
   /**
    * Relation types for the property and operation links of a criterion thing; load passes the
    * same values as the literals 13 and 14.
    */
   static final int PROPERTY = 13;
   static final int OPERATION = 14;
   /**
    * Static, so the name-to-relation-type entries added by setProperty and setPropertyID are
    * shared by every Criterion in the process and are never removed.
    */
   private static Hashtable<String, Integer> relationNames = new Hashtable<>();
   private String m_property;
   private int m_propertyID;
   private int m_operations;
   private int m_status;
   private int m_criterionID;
   private IThingID m_appCriterionID;
   private IMetaContext mc;

   public Criterion(int operations, int status) {
      this.logger = LoggerFactory.getLogger(this.getClass());
      this.m_property = null;
      this.m_propertyID = 0;
      this.m_operations = 0;
      // The default status is 512, the same value that load sets; a status passed to a constructor
      // replaces it.
      this.m_status = 512;
      this.m_criterionID = 0;
      this.m_appCriterionID = null;
      this.mc = null;
      this.setOperations(operations);
      this.setStatus(status);
   }

   public Criterion(IMetaContext mc, int propID, int operations, int status) {
      this.logger = LoggerFactory.getLogger(this.getClass());
      this.m_property = null;
      this.m_propertyID = 0;
      this.m_operations = 0;
      this.m_status = 512;
      this.m_criterionID = 0;
      this.m_appCriterionID = null;
      this.mc = null;
      this.mc = mc;

      // A failed name lookup is ignored so construction still succeeds; setPropertyID stores the
      // ID before looking up the name, so only the name can be missing.
      try {
         this.setPropertyID(propID);
      } catch (MetaException e) {
         // the property name stays unresolved
      }

      this.setOperations(operations);
      this.setStatus(status);
   }

   public Criterion(IMetaContext mc) {
      this.logger = LoggerFactory.getLogger(this.getClass());
      this.m_property = null;
      this.m_propertyID = 0;
      this.m_operations = 0;
      this.m_status = 512;
      this.m_criterionID = 0;
      this.m_appCriterionID = null;
      this.mc = null;
      this.mc = mc;
   }

   public void init(IThingID appCriterionID, int propID, int operations, int status) throws MetaException {
      this.setAppCriterionID(appCriterionID);
      this.setPropertyID(propID);
      this.setOperations(operations);
      this.setStatus(status);
   }

   public void init(IThingID appCriterionID, int criterionID, int propID, int operations, int status) throws MetaException {
      this.setAppCriterionID(appCriterionID);
      this.setCriterionID(criterionID);
      this.setPropertyID(propID);
      this.setOperations(operations);
      this.setStatus(status);
   }

   @Override
   public boolean equals(Object o) {
      // Property name, criterion ID and app criterion ID are ignored, so criteria read from
      // different things are equal when their property ID, operations and status match.
      if (!(o instanceof ICriterion)) {
         return false;
      } else {
         ICriterion cn = (ICriterion)o;
         if (this.m_propertyID != cn.getPropertyID()) {
            return false;
         } else if (this.m_operations != cn.getOperations()) {
            return false;
         } else {
            return this.m_status == cn.getStatus();
         }
      }
   }

   public void copyFrom(ICriterion cn) {
      // Copies the name and ID exactly as the other criterion holds them, with no lookup, so the
      // static cache is not updated.
      this.m_appCriterionID = cn.getAppCriterionID();
      this.m_criterionID = cn.getCriterionID();
      this.m_operations = cn.getOperations();
      this.m_status = cn.getStatus();
      this.m_property = cn.getProperty();
      this.m_propertyID = cn.getPropertyID();
   }

   public void load(IThingID id) throws MetaException {
      this.m_appCriterionID = id;
      String operation = null;
      IThingIDList prop = mc.getRelationService().getRelatedIDs(id, 13, 0, -1);
      IThingIDList op = mc.getRelationService().getRelatedIDs(id, 14, 0, -1);
      // Only the first related property thing is used, and its description in the portal locale
      // becomes the property; a null description leaves the property unchanged.
      if (prop != null && prop.getList() != null && prop.getList().size() > 0) {
         IThingID tid = prop.getThingID(0);
         String propName = tid.getThing().getDescription(getSystemLocale());
         if (propName != null) {
            this.setProperty(propName);
         }
      }

      // When there is no operation list at all, operations default to 255. An empty list or null
      // info leaves operations as they were. Info "0x1F" becomes "1F" and then 31, "12" becomes
      // 12, and text that is not a number throws NumberFormatException.
      if (op != null) {
         if (op.getList() != null && op.getList().size() > 0) {
            IThingID opid = op.getThingID(0);
            operation = opid.getThing().getInfo();
            if (operation != null) {
               if (operation.startsWith("0x")) {
                  operation = operation.substring(2);
                  this.setOperations(Integer.parseInt(operation, 16));
               } else {
                  this.setOperations(Integer.parseInt(operation));
               }
            } else {
               this.logger.debug("Criterion.load(): unknown operation value, operation thingID dbid=" + opid.getDbID().intValue());
            }
         }
      } else {
         this.setOperations(255);
      }

      // Status is set to 512 after every load, whatever it was before.
      this.setStatus(512);
   }

   public void setProperty(String propName) throws MetaException {
      int rel;
      // Null clears both the name and the ID. Otherwise the cached ID is used, or the relation
      // service is asked and its answer is cached, even 0, so an unknown name stays 0 and is not
      // looked up again.
      if (propName == null) {
         this.m_property = null;
         this.m_propertyID = 0;
      } else {
         this.m_property = propName;
         if (relationNames.containsKey(propName)) {
            rel = relationNames.get(propName).intValue();
         } else {
            rel = mc.getRelationService().getRelType(propName);
            relationNames.put(propName, new Integer(rel));
         }

         this.m_propertyID = rel;
         if (this.m_propertyID == 0) {
            this.logger.debug("Criterion.setProperty(): unknown property name '" + propName + "'");
         }
      }

   }

   @Override
   public String getProperty() {
      return this.m_property;
   }

   public void setPropertyID(int propID) throws MetaException {
      this.m_propertyID = propID;
      // With ID 0 the method returns at once and the current name is kept.
      if (propID == 0) {
         return;
      }

      int rel = propID;
      // Without a context the previous name is kept unchanged; with one, a null answer clears the
      // name.
      if (this.mc != null) {
         this.m_property = mc.getRelationService().getRelTypeName(rel);
      }

      // Cached only when no entry exists for the name, so the first ID recorded for a name wins.
      if (this.m_property != null && relationNames.get(this.m_property) == null) {
         relationNames.put(this.m_property, new Integer(rel));
      }

   }

   @Override
   public int getPropertyID() {
      return this.m_propertyID;
   }

   public void setOperations(int operations) {
      this.m_operations = operations;
   }

   @Override
   public int getOperations() {
      return this.m_operations;
   }

   public void setStatus(int status) {
      this.m_status = status;
   }

   @Override
   public int getStatus() {
      return this.m_status;
   }

   @Override
   public int getCriterionID() {
      return this.m_criterionID;
   }

   @Override
   public void setCriterionID(int criterionID) {
      this.m_criterionID = criterionID;
   }

   public void setAppCriterionID(IThingID appCriterionID) {
      this.m_appCriterionID = appCriterionID;
   }

   @Override
   public IThingID getAppCriterionID() {
      return this.m_appCriterionID;
   }

   private static String getSystemLocale() {
      IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
      // Only the language code of the portal locale is returned, for example "en" for an English
      // locale.
      return gp.getPortalSystemLocale().getLanguage();
   }
}
