package com.talrero.portal.service.meta2.thing;

/**
 * Type, xtype and database ID shared by thing IDs and things. getDbID returns a boxed Integer.
 */
public interface IThingIDBase
{
  /**
   * Returns the TypeID.
   * @return typeID The TypeID.
   */
  public int getTypeID();

  /**
   * Returns the XTypeID.
   * @return xTypeID The XTypeID of this ID.
   */
  public int getXTypeID(); 
  
  /**
   * getter
   * @return the 'dbID'
   */
  public Integer getDbID();  
}
