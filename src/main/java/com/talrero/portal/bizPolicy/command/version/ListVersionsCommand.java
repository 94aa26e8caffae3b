package com.talrero.portal.bizPolicy.command.version;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.storage.IVersionableMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.service.view.version.IViewableVersion;
import com.talrero.portal.system.IURI;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Command that lists the versions of an item; the result is the mechanics' list with every entry
 * replaced in place by a VersionView.
 */
public class ListVersionsCommand extends Command {
  /**
   * COMMAND_NAME - constant provides the name of the command itself.
   */
  public static final String COMMAND_NAME = "listVersions";

  /**
   * @see Command#getCommandBeanClassName()
   */
  protected String getCommandBeanClassName() {
    return ListVersionsCommandBean.class.getName();
  }

  /**
   * @see Command#getReturnType()
   */
  public Class<?> getReturnType() {
    return IListView.class;
  }

  /**
   * @see Command#handle(IContext, ICommandBean)
   */
  public Object handle(IContext context, ICommandBean commandBean) throws BizException {
    ListVersionsCommandBean bean = (ListVersionsCommandBean) commandBean;
    // The bean's resource id is passed as is; a null id reaches getMechanics unchecked.
    return listVersions(context, bean.getResourceURI());
  }

  /**
   * Gives a list of all versions for given item.
   *
   * @param thingID id of the item.
   * @param context the current context.
   * @return list of versions.
   * @throws BizException
   */
  public IListView<IView> listVersions(IContext context, IThingID thingID) throws BizException {
    IListView<IView> versions = null;
    try {
      IMechanics mech = getMechanics(thingID);
      // An item whose mechanics cannot hold versions yields null rather than an error, so callers
      // must handle a null list.
      if (mech instanceof IVersionableMechanics) {
        // Mechanics are looked up a second time here; the cast relies on the lookup returning the
        // same kind as the instanceof test above.
        IVersionableMechanics versionMech = (IVersionableMechanics) getMechanics(thingID);
        // Access is checked before listing, and events fire only after listing succeeds; a failed
        // check stops both.
        checkAccess(context, thingID, versionMech);
        versions = execute(context, thingID, versionMech);
        fireEvents(context, thingID, versionMech);
      }
      return versions;
    } catch (PortalException exp) {
      // Every PortalException, including one raised by the access check, is rethrown as a
      // BizException tagged with this command's name.
      throw new BizException(exp, COMMAND_NAME);
    }
  }

  /**
   * Executes the command logic. Intended for overriding by subclasses.
   *
   * @param context the current context.
   * @param thingID id of the item. Accurate and must not be Null.
   * @param mechanics item's mechanics that to be used for calling actual mechanics methods.
   * @return list of versions.
   * @throws PortalException
   */
  protected IListView<IView> execute(
      IContext context, IThingID thingID, IVersionableMechanics mechanics) throws PortalException {
    IListView<IView> versions = mechanics.listVersions(thingID);
    // A null list from the mechanics is returned as null, not as an empty list.
    if (versions != null) {
      int i = versions.size();
      // Walks from the last index down to 0; set replaces entries without changing size, so either
      // direction visits each one once. An empty list skips the loop.
      while (--i >= 0) {
        // Every entry must be an IViewableVersion, otherwise this cast throws ClassCastException,
        // which is not caught as a PortalException.
        IViewableVersion version = (IViewableVersion) versions.get(i);
        versions.set(i, new VersionView(version));
      }
    }
    return versions;
  }

  /**
   * Fires audit events for command. Intended for overriding by subclasses.
   *
   * @param context the current context.
   * @param thingID id of the item. Accurate and must not be Null.
   * @param mechanics item's mechanics to be used for calling actual mechanics methods.
   * @throws PortalException
   */
  protected void fireEvents(IContext context, IThingID thingID, IVersionableMechanics mechanics)
      throws PortalException {
    // Listing events are sent only when the context's traits ask for them.
    if (context.getTraits().hasEvents()) {
      mechanics.fireListVersionsEvent(
          thingID, context.getUserID(), 512);
    }
  }

  /**
   * Checks user's access to the given item. Intended for overriding by subclasses.
   *
   * @param context the current context.
   * @param thingID id of the item.
   * @param mechanics item's mechanics to be used for calling actual mechanics methods.
   * @throws PortalException
   */
  protected void checkAccess(IContext context, IThingID thingID, IVersionableMechanics mechanics)
      throws PortalException {

    // With access checks turned off in the traits, no permission is checked at all.
    if (context.getTraits().hasAccess()) {
      // The result is ignored; a denial is expected to surface as a thrown PortalException.
      mechanics.canListVersions(thingID, context.getUserID(), null);
    }
  }

  /**
   * This class is used to wrap version of items for command's client. It hides unnecessary for
   * client version parameters.
   */
  public static class VersionView implements IView {

    /**
     * PROP_SIZE - constant shows the size of the object.
     */
    protected static final String PROP_SIZE = "size";
    /**
     * PROP_USER - constant shows the user ID.
     */
    protected static final String PROP_USER = "userID";
    /**
     * PROP_USERNAME - constant shows the user name.
     */
    protected static final String PROP_USERNAME = "userName";
    /**
     * PROP_USEREMAIL - constant shows the user email.
     */
    protected static final String PROP_USEREMAIL = "userEmail";
    /**
     * PROP_MIME_TYPE - constant shows the object MIME type.
     */
    protected static final String PROP_MIME_TYPE = "mimeType";
    /**
     * PROP_FILENAME - constant shows the file name.
     */
    protected static final String PROP_FILENAME = "fileName";
    /**
     * PROP_TIME - constant shows a numerical value representing the time.
     */
    protected static final String PROP_TIME = "time";
    /**
     * PROP_ID - constant provides the id.
     */
    protected static final String PROP_ID = "id";

    /**
     * The version properties.
     */
    protected Map<String, Object> m_properties = null;

    /**
     * Constructor.
     *
     * @param version is the underlying version object.
     */
    public VersionView(IViewableVersion version) {
      m_properties = new HashMap<String, Object>();
      try {
        m_properties.put(PROP_SIZE, String.valueOf(version.getSize()));
        // getUser is called for each user field; a null user throws NullPointerException, which
        // the catch below does not handle.
        m_properties.put(PROP_USER, String.valueOf(version.getUser().getDirectoryPrincipalID()));
        // String.valueOf turns a null name or email into the text "null" rather than leaving the
        // value null.
        m_properties.put(PROP_USERNAME, String.valueOf(version.getUser().getName()));
        m_properties.put(PROP_USEREMAIL, String.valueOf(version.getUser().getEmail()));
        m_properties.put(PROP_MIME_TYPE, version.getMimeType());
        m_properties.put(PROP_FILENAME, version.getFileName());
        m_properties.put("name", version.getName());
        m_properties.put("description", version.getComment());
        m_properties.put("uri", version.getURI());
        // Any PortalException in this block is swallowed, so the view keeps only the properties
        // added before the failure.
        m_properties.put(PROP_ID, version.getId());
      } catch (PortalException e) {
      }
    }

    /**
     * @see IView#getProperties()
     */
    public Map<String, Object> getProperties() throws PortalException {
      // Returns the live map, so callers can change this view's properties.
      return m_properties;
    }

    /**
     * @see IView#getProperty(String)
     */
    public Object getProperty(String name) throws PortalException {
      return m_properties.get(name);
    }

    /**
     * @see IView#getPropertyNames()
     */
    public Collection<String> getPropertyNames() throws PortalException {
      return m_properties.keySet();
    }

    /*
     * (non-Javadoc)
     * @see com.talrero.portal.service.view.IView#getURI()
     */
    public IURI getURI() throws PortalException {
      // Relies on the "uri" property holding an IURI or null; if it is missing because
      // construction failed, this returns null.
      return (IURI) getProperty("uri");
    }
  }
}
