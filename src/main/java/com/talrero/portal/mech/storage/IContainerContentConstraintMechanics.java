package com.talrero.portal.mech.storage;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.service.meta2.thing.IThingID;

import java.util.Map;

/**
 * Mechanics that allows a container to restrict or otherwise constraint the things that can be added might imlpement this.
 */
public interface IContainerContentConstraintMechanics extends IVersionableMechanics {

	/**
	 * Returns empty string if child can be of any file extension. Else returns a comma spearated string of allowed file extensions.
	 */
	public String getAllowedChildFileExtensions(IThingID container, IThingID user);
	
	/**
	 * Checks whether the Portal mechanics instance that implements this interface is installed in the respective container and if the parent type of the container and the
	 * child type match. Moreover the child type is checked against the file extensions configured on the portal mechanics attribute "ALLOWED_CHILD_FILE_EXTENSIONS". If the attribute is not set items
	 * with any file format can be added.
	 * 
	 * @throws PortalException
	 */
	public boolean canAddChildFile(IThingID container, IThingID user, Map<String, ? extends Object> properties) throws PortalException;

	/**
	 * Checks whether the Portal mechanics instance that implements this interface is installed in the respective container and if the parent type of the container and the
	 * child type match. Moreover the child type is checked against the file extensions configured on the portal mechanics attribute "ALLOWED_CHILD_FILE_EXTENSIONS". If the attribute is not set items
	 * with any file format can be added.
	 * 
	 * @throws PortalException
	 * @throws PortalAccessException
	 */
	public void checkAddChildFile(IThingID container, IThingID user, Map<String, ? extends Object> properties) throws PortalException,
	        PortalAccessException;

}
