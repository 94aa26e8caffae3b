package com.talrero.portal.service.access;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.resources.Service;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.global.IMessageInfo;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
 * <p>
 * provides support for applying permissions directly to various resources, and include the ability to capture permissions on a resource node.
 * <p>
 * Render the permission on a <tt>UI</tt> presumes the implementation has been configured for the particular resource the user selected. In other words, implementations <i>must</i> be stateful (configuration made to take effect at the component object level as opposed to invoking a static call).
 * <p>
 * Implementations which do not support hierarchy can choose to ignore the resource id param.
 * 
 * <p>
 * <i>delegate methods apply to specific configuration of the <tt>IAclManager</tt> instance. Not all operations are required. Implementations will be required to implement methods specific to the implementation.</i>
 * 
 */
public interface IAclManager {
    public static final String TYPE_TASK = "task";
    public static final String TYPE_MWS_APPLICATIONS = "mws_applications";
    public static final String TYPE_MWS_OBJECT = "mws_object";
    public static final String TYPE_MWS_SECURITYREALM = "mws_securityrealm";
    public static final String TYPE_MWS_WORKSPACE = "mws_workspace";
    public static final String TYPE_MWS_XTYPE = "mws_xtype";

    public static final String COLUMN_RESOURCE_ICON = "resource_icon";
    public static final String COLUMN_RESOURCE_NAME = "resource_name";
    public static final String COLUMN_RESOURCE_LINK = "resource_link";
    public static final String COLUMN_INFO_ICON = "info_icon";
    public static final String COLUMN_INFO_NAME = "info_name";
    public static final String COLUMN_INFO_LINK = "info_link";
    public static final String COLUMN_CREATED_DATE = "created_date";
    public static final String COLUMN_CREATED_BY = "created_by";
    public static final String COLUMN_LAST_MODIFIED_DATE = "last_modified_date";
    public static final String COLUMN_LAST_MODIFIED_BY = "last_modified_by";

    /**
     * Returns <tt>true</tt> if search for a given resource is supported.
     * 
     * @return A flag indicating whether search is supported.
     */

    public boolean isSupportSearch();

    /**
     * Returns the resource type supported by the <tt>ACL Manager</tt>.
     * 
     * @return The resource type identifier supported by the <tt>ACL Manager</tt>.
     */
    public String getResourceType();

    /**
     * Returns the name that this implementation is referred to externally.
     * 
     * @return The name that this implementation is referred to externally.
     */
    public String getName() throws Exception;

    /**
     * Returns the name of the <tt>JSP</tt> view to use to for search criteria refinement.
     * 
     * @return The <tt>JSP</tt> view name to use to for search criteria refinement.
     */
    public String getRefineSearchViewName();

    /**
     * Returns the name of the <tt>JSP</tt> view used when editing permissions for the resource identified by <tt>resourceID</tt>.
     * 
     * @return The <tt>JSP</tt> view name to use to for permission edit.
     */
    public String getPermissionsEditViewName();

    /**
     * Returns the metadata that describes the columns in the search result that can be displayed to the user.
     * 
     * @return The map containing the {@link #COLUMN_RESOURCE_NAME} etc. and its display name
     */
    public Map<String, ResultColumnMetadata> getResultColumnMetadata();

    /**
     * Returns the user visible names of the property names in <tt>Ace</tt> objects.
     * 
     * @param property
     *            Property name in the <tt>Ace</tt> objects.
     * @return The list containing user visible names of the properties specified by <tt>property</tt>.
     */
    public List<String> getAcePropertyNames(List<String> property) throws Exception;

    /**
     * Returns the user visible name of an <tt>Ace</tt> object.
     * 
     * @param property
     *            Property name in the <tt>Ace</tt> object.
     * @param ace
     *            The <tt>Ace</tt> object.
     * @return The user visible name of the <tt>Ace</tt> object.
     */
    public String getAceDisplayName(List<String> property, Ace ace) throws Exception;

    /**
     * Returns the <tt>Ace</tt> property descriptors for specified property.
     * <p>
     * The returned list contains the descriptors for all the properties in a tree.
     * 
     * @param properties
     *            Set of Ace properties
     * @return The <tt>Ace</tt> property descriptors for specified property
     * @see com.talrero.portal.service.access.IAclManager.AcePropertyDescriptor
     */
    public List<AcePropertyDescriptor> getAcePropertyDescriptors(List<String> properties) throws Exception;

    /**
     * Searches the ACL provider for a <tt>List</tt> of resources at a given depth.
     * <p>
     * The method will initially search for the containing resource identified by the resource identifier <tt>resourceID</tt>, if it exists. If <tt>maxCount</tt> is -1 then it returns all the matching data points. Else it returns the number specified by <tt>maxCount</tt>.
     * <p>
     * The method returns the resources with specified name and type in <tt>criteria</tt> parameter at the depth as specified in existing ACL Manager
     * 
     * @param criteria
     *            Map of the name, type and resource id.
     * @param maxCount
     *            Represents the count of the resources.
     * @return List of IAclResource in the hierarchy
     */
    public List<IAclResource> searchResources(Map<String, Object> criteria, int maxCount) throws Exception;

    /**
     * Returns the <tt>IAclResource</tt> by specified Id <tt>resourceId</tt>.
     * 
     * @param resourceId
     *            Resource identifier
     * @return instance of IAclResource
     */
    public IAclResource getAclResource(String resourceId) throws Exception;

    /**
     * Deletes the <tt>Ace</tt> that matches the provided principal id <tt>principalID</tt>.
     * <p>
     * The method assumes a previously selected resource has had it's currently configured permissions already retrieved (see <tt>getAceSetForResource</tt> method). As such, the
     * <tt>resourceID</tt> represents only the node we are operating on.
     * <p>
     * If the boolean flag <tt>recursive</tt> is set, the change is applied to the member children resources.
     * 
     * @param resourceID
     *            represents the parent (hierarchical) node name.
     * @param principalID
     *            String corresponding to the selected principal id to remove.
     * @param recursive
     *            A flag indicating whether the deletion is applied to the member immediate children resources.
     */
    public void deleteAceFromResource(String resourceID, String principalID, boolean recursive) throws Exception;

    /**
     * Applies the provided <tt>Ace</tt> object to the resource.
     * <p>
     * The method assumes a previously selected resource has had it's currently configured permissions already retrieved (see <tt>getAceSetForResource</tt> method). As such, the
     * <tt>resourceID</tt> represents only the node we are operating on.
     * <p>
     * If the boolean flag <tt>recursive</tt> is set, the change is applied to the member children resources.
     * 
     * @param resourceID
     *            represents the parent (hierarchical) node name.
     * @param ace
     *            representing permissions for particular principal
     * @param recursive
     *            A flag indicating whether the change is applied to the member immediate children resources.
     */

    public void applyAceToResource(String resourceID, Ace ace, boolean recursive) throws Exception;

    /**
     * Returns an <tt>AceSet</tt> for the resource id <tt>resourceID</tt> only with <tt>Ace</tt> grant set as <tt>GRANTED</tt>, <tt>DENIED</tt>.
     * <p>
     * The set comprised of an Access control list and associated permissions used to restrict access to this application.
     * 
     * @param resourceID
     *            String corresponding to the selected resource.
     * @return an <tt>AceSet</tt>.
     */
    public AceSet getAceSetForResource(String resourceID) throws Exception;

    /**
     * Checks whether the specified authentication scheme is supported by the current <tt>ACL Manager</tt> implementation.
     * 
     * @return the flag to indicate if authentication scheme handled
     */
    public boolean isSupportAuthScheme();

    /**
     * Checks whether setting the owner to a resource is supported by the current <tt>ACL Manager</tt> implementation.
     * 
     * @return the flag to indicate if the resource owner can be set
     */
    public boolean isSupportSetOwner();

    /**
     * Apply the specified owner to the target resource.
     * 
     * @param resourceID
     *            the unique identifier for the target resource
     * @param ownerID
     *            the unique identifier for the new resource owner
     */
    public void applyOwnerToResource(String resourceID, String ownerID) throws Exception;

    /**
     * Get the identifier of the owner of the target resource.
     * 
     * @param resourceID
     *            the unique identifier for the target resource
     * @return the String representation of the resource's owner
     */
    public String getResourceOwner(String resourceID) throws Exception;

    /**
     * Apply the authentication scheme to the resource identified by <tt>resourceID</tt>.
     * <p>
     * The method applies the authentication scheme to all the members of resource identified by resourceID, if recursive parameter is true.
     * 
     * @param resourceID
     *            the unique identifier for the target resource
     * @param authScheme
     *            the authentication scheme to apply, it becomes mandatory
     * @param recursive
     *            indicating whether a change is applied recursively
     */
    public void applyAuthSchemeToResource(String resourceID, String authScheme, boolean recursive) throws Exception;

    /**
     * Get the authentication scheme of the target resource.
     * 
     * @param resourceID
     *            the unique identifier for the target resource
     * @return the authentication scheme.
     */
    public String getResourceAuthScheme(String resourceID) throws Exception;

    /**
     * Checks whether securityRealm is supported by the current <tt>ACL Manager</tt> implementation.
     * 
     * @return the flag to indicate if securityRealm is supported
     */
    public boolean isSupportSecurityRealm();

    /**
     * Apply the securityRealm alias to the resource identified by <tt>resourceID</tt>.
     * <p>
     * The method applies the securityRealm alias to all the members of resource identified by resourceID, if recursive parameter is true.
     * 
     * @param resourceID
     *            the unique identifier for the target resource
     * @param securityRealm
     *            the alias of securityRealm
     * @param recursive
     *            indicating whether a change is applied recursively
     */
    public void applySecurityRealmToResource(String resourceID, String securityRealm, boolean recursive) throws Exception;

    /**
     * Get the alias of securityRealm of target resource.
     * 
     * @param resourceID
     *            the unique identifier for the target resource
     * @return the securityRealm.
     */
    public String getResourceSecurityRealm(String resourceID) throws Exception;

    /**
     * Tells whether permissions may be edited on the given resource.
     */
    public boolean isCanSetPermissions(String resourceID) throws Exception;

    /**
     * Tells whether changes may be applied to child resources as well.
     */
    public boolean isCanSetRecursive();

    /**
     * Release, Dispose or close any pending resources, listeners, connections, UI components, etc.
     * <p>
     * For example, the user interface in particular can make HTTP API or JNDI calls to other systems on demand. If, for any reason the UI changes the state during these calls or while the user is
     * on the page is not completed, resources can be "dangling".
     */
    public void release();

    /**
     * Changes which resource type this stateful manager works on.
     */
    public void setResourceType(String defaultSearchType);

    /**
     * Binds the manager to a user; the factory's two-argument create takes the same ID.
     */
    public void setUserID(String userID) throws Exception;

    /**
     * Describes one search-result column: whether it is shown, and a message key for its title.
     */
    public static class ResultColumnMetadata {

        boolean isVisible;

        String title;

        /**
         * The title is stored as a key and only localized when getTitle is called.
         */
        public ResultColumnMetadata(boolean isVisible, String titleKey) {
            this.isVisible = isVisible;
            this.title = titleKey;
        }

        public boolean isVisible() {
            return isVisible;
        }

        public void setVisible(boolean visible) {
            isVisible = visible;
        }

        /**
         * An empty or null key gives an empty title and skips the message lookup.
         */
        public String getTitle() {
            if (StringTools.isEmpty(this.title)) {
                return "";
            }
            IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
            // The key is resolved against the Service resource bundle class, with no message
            // arguments.
            IMessageInfo messageInfo = gp.getMessageInfo(Service.class, this.title, null);
            return messageInfo.getLocalizedMessage(false);
        }
    }

    /**
     * A node in a tree of Ace properties, linked both to its parent and to its children.
     */
    public static class AcePropertyDescriptor {

        protected String name;

        protected String displayName;

        protected AcePropertyDescriptor parent;

        /**
         * Starts as an empty list, so getChildren never returns null unless setChildren is given
         * null.
         */
        protected List<AcePropertyDescriptor> children = new ArrayList<AcePropertyDescriptor>();

        protected IURI uri;

        boolean allowValue;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<AcePropertyDescriptor> getChildren() {
            return children;
        }

        /**
         * Replaces the list reference as it stands; the parent links of the new children are not
         * updated.
         */
        public void setChildren(List<AcePropertyDescriptor> children) {
            this.children = children;
        }

        public boolean isAllowValue() {
            return allowValue;
        }

        public void setAllowValue(boolean allowValue) {
            this.allowValue = allowValue;
        }

        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public AcePropertyDescriptor getParent() {
            return parent;
        }

        public void setParent(AcePropertyDescriptor parent) {
            this.parent = parent;
        }

        public IURI getUri() {
            return this.uri;
        }

        public void setUri(IURI uri) {
            this.uri = uri;
        }
    }
}
