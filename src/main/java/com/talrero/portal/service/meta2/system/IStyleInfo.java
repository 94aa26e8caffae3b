package com.talrero.portal.service.meta2.system;

import com.talrero.portal.service.meta2.MetaException;

/**
 * The Interface IStyleInfo provides access to methods for manipulating style
 * object.
 *
 */
public interface IStyleInfo {

  /**
   * Gets the filename of the icon representing this style,
   * such as 'mystyle.gif'
   *
   * @return the icon filename for the style.
   *
   * @throws MetaException
   */
  String getIcon() throws MetaException;

  /**
   * Gets the filename of the css file used to represent this style,
   * such as 'mystyle.css'
   *
   * @return the css filename for the style.
   *
   * @throws MetaException
   */
  String getCss() throws MetaException;


  /**
   * Gets the path of the class implementing this style.
   *
   * @return the class name.
   *
   * @throws MetaException
   */
  String getPath() throws MetaException;

  /**
   * Sets the data of this style.  This method does not save
   * the new data.
   *
   * @param icon the icon filename for this style.
   * @param iPath the filename of the css class path.
   * @param iClassName the class name of this style.
   */
  void putStyleInfo(String icon, String iPath, String iClassName);

  /**
   * Sets the data of this style.  This method saves the new data.
   *
   * @param icon the icon filename for this style.
   * @param iPath the filename of the css class path.
   * @param iClassName the class name of this style.
   *
   * @throws MetaException
   */
  void setStyleInfo(String icon, String iPath, String iClassName) throws MetaException;
}
