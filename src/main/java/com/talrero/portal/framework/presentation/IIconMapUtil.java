/*
 * Maps a thing type string to the name of its icon.
 */
package com.talrero.portal.framework.presentation;

public interface IIconMapUtil {
   String getIconName(String thingType);
}
