package com.talrero.portal.service.meta2.system;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * The Interface IArchivedInfo provides attributes for an archived data object.
 */
public interface IArchivedInfo {

  /**
   * Returns the attribute 'deletor'.
   *
   * @return the thing that deleted the object.
   *
   * @throws MetaException
   */
  IThingID getDeletor() throws MetaException;

  /**
   * Returns the attribute 'archivedate'.
   *
   * @return the date this object is archived.
   *
   * @throws MetaException
   */
  long getArchiveDate() throws MetaException;


  /**
   * Returns the attribute 'maxage'.
   *
   * @return the age of the object after which it can be permanently removed.
   *
   * @throws MetaException
   */
  long getMaxAge() throws MetaException;


  /**
   * Sets the attribute 'extrainfo'.
   * Sets the extra information about the deleted object.
   *
   * @param info the information about the deleted object
   */
  void setExtraInfo(Object info);

  /**
   * Returns the attribute for 'extrainfo'.
   *
   * @return the extra information about this deleted object.
   */
  Object getExtraInfo();
}
