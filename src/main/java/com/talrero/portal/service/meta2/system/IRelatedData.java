package com.talrero.portal.service.meta2.system;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThingID;

import java.util.Map;

/**
 * The Interface IRelatedData is used to get aggregated data objects
 * which are related to a base meta object.
 */
public interface IRelatedData {

  /**
   * Returns the related data's base object id.
   *
   * @return the base object id of this aggregated meta object.
   */
  IThingID getBaseThingID();

  /**
   * Sets the related data's base object id to indicate the meta object that will
   * be the parent node in this aggregated data structure.
   *
   * @param id the base object id.
   */
  void setBaseThingID(IThingID id);

  /**
   * Returns the related data's relation.
   *
   * @return the data type of this aggregated meta object to indicate the data structure.
   */
  int getRelation();

  /**
   * Sets the related data's relation to indicate the data type of the aggregated data.
   *
   * @param relation the data type.
   */
  void setRelation(int relation);

  /**
   * Initializes this aggregated object.
   *
   * @param id the id of the base object.
   * @param relation the data type of this aggregated data structure.
   */
  void init(IThingID id, int relation);

  /**
   * Reads the data part associated with the id.
   *
   * @param id the id associated with the aggregated data field.
   * @return the value of the field referred by the id.
   */
  Object getData(IThingID id) throws MetaException;


  /**
   * Writes/sets out the id's attribute's value.
   *
   * @param id the id associated with the aggregated data field.
   * @param data the new value for the field referred by the id.
   */
  void setData(IThingID id, Object data) throws MetaException;

  /**
   * Gets a map of all parts in this related data.
   *
   * @return a map of all the parts in this related data - aggregated object.
   */
  Map<Integer, Object> getAllRelated() throws MetaException;
}
