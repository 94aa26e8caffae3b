package com.talrero.portal.bizPolicy.biz.version.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.impl.BizPolicy;
import com.talrero.portal.bizPolicy.biz.version.IVersionPolicy;
import com.talrero.portal.bizPolicy.command.version.AddToVersionCommand;
import com.talrero.portal.bizPolicy.command.version.CheckInCommand;
import com.talrero.portal.bizPolicy.command.version.CheckOutCommand;
import com.talrero.portal.bizPolicy.command.version.ListVersionsCommand;
import com.talrero.portal.bizPolicy.command.version.SetCurrentVersionCommand;
import com.talrero.portal.bizPolicy.command.version.UndoCheckOutCommand;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IView;

import java.util.Collection;

/**
 * <p>
 * Provides access  to the Version commands.  Versioning is used to
 * manage modifications to a resource of an item.  When an item is placed under
 * version control, all modifications to the item's resource are stored as a new
 * item.  Therefore, each item under version control represents a snap shot of
 * the item in a particular state.
 * </p>
 *
 */
public class VersionPolicy extends BizPolicy implements IVersionPolicy
{
	/**
	 * No state is set here; the commands this policy delegates to are resolved per call through
	 * getCommand, so construction does no lookup.
	 */
	public VersionPolicy()
    {
    }
	
	/**
	 * Encapsulates the run-time behavior for adding the resource associated with an item
	 * to a version history.
	 * <br>
	 *  
	 * @param oContext
	 * @param oItemID
	 * @return The item ID that is associated with the resource that was added to the version history
     * @throws BizException if an error occurs
	 */	
	public IThingID addToVersion(IContext oContext, IThingID oItemID) throws BizException
	{
		// The command is looked up by the name "addToVersion" and cast to AddToVersionCommand; if
		// the name is registered to a different command class, this cast throws ClassCastException
		// rather than BizException.
		AddToVersionCommand oClass = (AddToVersionCommand) getCommand(oContext, "addToVersion");
		return oClass.addToVersionCommand(oContext, oItemID);
	}
	
	/**
	 * Checks out the item that corresponds to the specified item ID.
	 *
	 * @param oContext The IContext object that contains environmental information specific to the request.
	 * @param oItemID The ID of the item you want to check out.
     * @exception BizException Thrown if the item specified cannot be found.
	 */
    public void checkOut(IContext oContext, IThingID oItemID) throws BizException
    {
		// Every method in this policy follows the same pattern: fetch the named command for this
		// context, cast it, and delegate, so the policy holds no versioning logic of its own.
		CheckOutCommand oClass = (CheckOutCommand)getCommand(oContext, "checkOut");
        oClass.checkOut(oContext, oItemID);
    }


	/**
	 * Undoes the effects of the <code>checkOut</code> method performed on the specified item.
	 *
	 * @param oContext The IContext object that contains the environmental information specifc to the request.
	 * @param oItemID The ID (IThingID) of current, checked out item.
     * @exception BizException Thrown if the item specified cannot be found.
	 */
    public void undoCheckOut(IContext oContext, IThingID oItemID) throws BizException
    {
		UndoCheckOutCommand oClass = (UndoCheckOutCommand)getCommand(oContext, "undoCheckOut");
		oClass.undoCheckOut(oContext, oItemID);
    }

	/**
	 * Checks in an item after it was check out.
	 *
	 * @param oContext The IContext object that contains environmental information specific to the request.
	 * @param oItem The ID (IThingID) of the item that is being checked in.
	 * @param dataToBeCheckedIn The data to be checked in.
	 * @param sComment Provides a means of recording the reasons or details
	 * surrounding the check in of an item.  The comment is associated with the current
	 * version of the item.
	 * @param encoding The encoding of the data.
	 * @throws BizException Thrown if the check in fails.
	 */
	public void checkIn(IContext oContext, IThingID oItem, Object dataToBeCheckedIn,
        String sComment, String encoding) throws BizException
    {
		// The comment and encoding are passed through unchanged; any checking of null or empty
		// values is left to CheckInCommand.
		CheckInCommand oClass = (CheckInCommand)getCommand(oContext, "checkIn");
		oClass.checkIn(oContext, oItem, dataToBeCheckedIn, sComment, encoding);
	}

    /**
	 * Encapsulates the run-time behavior for setting the 
     * version of the specified item to the current (default) version.
	 * 
	 * @param oContext The IContext object that contains environmental information specific to the request.
	 * @param oItemID The ID of the version item
	 * @param sVersionId The ID of the version to be set as current version.
	 * @throws BizException Thrown if the item ID or version id is invalid.
	 */
	public void setCurrentVersion(IContext oContext, IThingID oItemID, String sVersionId) throws BizException
	{
		// The version ID is a String rather than an IThingID, so it is passed as given and
		// interpreted by SetCurrentVersionCommand.
		SetCurrentVersionCommand oClass = (SetCurrentVersionCommand) getCommand(oContext, "setCurrentVersion");
		oClass.setCurrentVersion(oContext, oItemID, sVersionId);
	}

     /**
	 * Lists all versions for the specified versioned item.
	 *
	 * @param oContext The IContext object that contains environmental information specific to the request.
	 * @param oItemID The ID (IThingID) of the item for which you wish to obtain versions.
	 * @return An IListView object that contains the versions of the specified item.
     * @exception BizException Thrown if the versions cannot be listed.
	 */
	public IListView<IView> listVersions(IContext oContext, IThingID oItemID) throws BizException
	{
		ListVersionsCommand oClass = (ListVersionsCommand)getCommand(oContext, "listVersions");
		return oClass.listVersions(oContext, oItemID);
	}

	/**
     * Returns a collection of web service commands in the policy.
	 * @param oContext The IContext object that contains environmental information specific to the request.
     * @return a collection of web service commands in the policy.
     * @throws PortalException Thrown if there is a problem getting a web service command.
     */
	@Override
	public Collection getWebServiceCommands(IContext oContext) throws PortalException{
		// The six version command names below must match the names used in the methods above,
		// otherwise the web service list exposes a different command than the Java API calls.
		Collection commands = super.getWebServiceCommands(oContext);
		// The collection returned by the superclass is added to in place, so it must be
		// modifiable; commands are appended after those of BizPolicy.
		commands.add(getCommand(oContext,"addToVersion"));
		commands.add(getCommand(oContext,"checkOut"));
		commands.add(getCommand(oContext,"undoCheckOut"));
		commands.add(getCommand(oContext,"checkIn"));
		commands.add(getCommand(oContext,"setCurrentVersion"));		
		commands.add(getCommand(oContext,"listVersions"));
		return commands;
	}
}
