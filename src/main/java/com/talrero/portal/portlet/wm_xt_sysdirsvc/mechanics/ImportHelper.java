/*
 * Imports users and groups into the system directory service from an uploaded file, either in an
 * XML layout or as LDIF. Each entry point first reads the whole file into lists of user and group
 * entries. It closes the stream and releases the file bean, and only then calls the directory
 * business policies to create principals and link memberships. The XML path creates groups before
 * users, then links each user to the groups named in its membership elements. The LDIF path
 * creates users before groups, then links the members listed on each group, and both return a list
 * view of every principal created or found.
 */
package com.talrero.portal.portlet.wm_xt_sysdirsvc.mechanics;

import com.talrero.caf.common.CipherUtil;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.dir.IDirServiceBizPolicy;
import com.talrero.portal.bizPolicy.biz.dir.IDirSystemBizPolicy;
import com.talrero.portal.bizPolicy.biz.dir.IPrincipalAttributeBizPolicy;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.service.dir.IDirConstants;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.impl.DirPrincipalListView;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IConstants;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.obj.IPortalFileBean;
import com.talrero.rtl.util.xml.XMLUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.util.LDIF;
import netscape.ldap.util.LDIFAttributeContent;
import netscape.ldap.util.LDIFContent;
import netscape.ldap.util.LDIFRecord;

import org.slf4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Keeps no per-import state besides the logger. Each import method fetches the policy manager, the
 * business policies and a context itself.
 */
public class ImportHelper implements IDirConstants, IConstants
{
    /**
     * Skipped or unmatched entries are logged at warn, and each create, update or skip decision at
     * debug, under the directory and sysdirsvc categories.
     */
    private Logger logger = LoggingUtils.getLogger(getClass(),
                                             new String[] { "directory", "sysdirsvc" });

    /**
     * One shared generator serves every password that generatePassword makes.
     */
    private static final SecureRandom PASSWORD_RANDOM = new SecureRandom();

    /**
     * 16 random bytes give a 128-bit number, and the signum of 1 keeps it non-negative, so there
     * is no minus sign. Base 36 renders it as lowercase letters and digits, at most 25 characters
     * because 36^25 exceeds 2^128. A smaller random number gives a shorter string.
     */
    private static String generatePassword()
    {
        byte[] bytes = new byte[16];
        PASSWORD_RANDOM.nextBytes(bytes);
        return new BigInteger(1, bytes).toString(36);
    }

    /**
     * Collects every /config/data/user and /config/data/group element before touching the
     * directory, so a malformed file fails before any principal is created. An IOException while
     * reading is wrapped in PortalException.
     */
    IDirPrincipalList importLegacySystemDirXML(IThingID userID,
                                               IThingID componentID,
                                               IPortalFileBean xmlFile) throws PortalException
    {
        List<Node> groups = new ArrayList<Node>();
        List<Node> users = new ArrayList<Node>();
        InputStream inputStream = null;
        boolean passwordEncrypted = false;

        try
        {
            inputStream = xmlFile.getInputStream();

            Element docElem =
                    XMLUtil.loadDocumentFromInputStream(inputStream).getDocumentElement();

            NodeList nodeList = XMLUtil.selectNodeList(docElem, "/config/data/user");
            int length = nodeList.getLength();
            for (int i = 0; i < length; i++)
            {
                users.add(nodeList.item(i));
            }

            nodeList = XMLUtil.selectNodeList(docElem, "/config/data/group");
            length = nodeList.getLength();
            for (int i = 0; i < length; i++)
            {
                groups.add(nodeList.item(i));
            }

            // The XPath matches an encrypted element anywhere in the document. Without one the
            // flag stays false and userPassword values are used as written.
            passwordEncrypted = XMLUtil.getBooleanByXPath(docElem, "//encrypted", false);
        }
        catch (IOException e)
        {
            throw new PortalException(e);
        }
        finally
        {
            // The finally block runs on success and failure alike, so the stream is closed and the
            // file bean released even when parsing throws. A close error is swallowed so it cannot
            // replace the original exception.
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (IOException e)
                {
                    //nothing
                }
            }
            if (xmlFile != null)
            {
                xmlFile.release();
            }
        }

        IDirPrincipalList dirPrincipalList = new DirPrincipalListView();

        // Groups must exist before users, because importUsersXML resolves each membership by
        // looking the group up by ID.
        importGroupsXML(groups, dirPrincipalList);
        importUsersXML(users, dirPrincipalList, passwordEncrypted);

        return dirPrincipalList;
    }

    /**
     * Blank object class or attribute-name settings fall back to the defaults set in AttrMap. Each
     * record becomes a user, a group, or a warning, and the other two parameters besides the file
     * and settings are not read here.
     */
    IDirPrincipalList importLDIF(IThingID userID,
                                 IThingID componentThingID,
                                 IPortalFileBean ldifFile,
                                 String usrObjClass, String grpObjClass,
                                 String usrIDAttr, String grpIDAttr,
                                 String usrFName, String usrLName,
                                 String usrEmail, String usrPassword) throws PortalException
    {
        AttrMap attrMap = new AttrMap(usrObjClass, grpObjClass, usrIDAttr, grpIDAttr,
                                      usrFName, usrLName, usrEmail, usrPassword);

        List<LDIFRecord> groups = new ArrayList<LDIFRecord>();
        List<LDIFRecord> users = new ArrayList<LDIFRecord>();
        InputStream inputStream = null;

        try
        {
            inputStream = ldifFile.getInputStream();

            LDIF ldif = new LDIF(new DataInputStream(inputStream));
            LDIFRecord ldifRecord;

            // nextRecord returns null at the end of the input, which ends the loop.
            while ((ldifRecord = ldif.nextRecord()) != null)
            {
                // The user test runs first, so a record whose object classes match both the user
                // and the group setting is imported only as a user.
                if (isUser(ldifRecord, attrMap))
                {
                    users.add(ldifRecord);
                }
                else if (isGroup(ldifRecord, attrMap))
                {
                    groups.add(ldifRecord);
                }
                else
                {
                    logger.warn("Unknown ldifRecord type: " + ldifRecord.getDN());
                }
            }
        }
        catch (IOException e)
        {
            throw new PortalException(e);
        }
        finally
        {
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (IOException e)
                {
                    //nothing
                }
            }
            if (ldifFile != null)
            {
                ldifFile.release();
            }
        }

        IDirPrincipalList dirPrincipalList = new DirPrincipalListView();

        // Users come first, because importGroups resolves each uniquemember DN to an existing
        // principal and falls back to a group lookup only when no user matches.
        importUsers(users, dirPrincipalList, attrMap);
        importGroups(groups, dirPrincipalList, attrMap);

        return dirPrincipalList;
    }

    /**
     * Creates or updates each group and appends the results to the list in file order.
     */
    private void importGroupsXML(List<Node> groups, IDirPrincipalList dirPrincipalList) throws PortalException
    {
        List<IDirPrincipal> newPrincipals = new ArrayList<IDirPrincipal>();

        // principal type 1 = group
        importPrincipalsXML(groups, newPrincipals, 1, false);

        for (IDirPrincipal dirPrincipal : newPrincipals)
        {
            dirPrincipalList.add(dirPrincipal);
        }
    }

    /**
     * After the users are created or updated, each user is looked up again by its dn element. Each
     * text value under membership/group is then resolved as a group ID. A user or group that
     * cannot be found is logged and skipped, and the remaining memberships are still added.
     */
    private void importUsersXML(List<Node> users, IDirPrincipalList dirPrincipalList, boolean passwordEncrypted) throws PortalException
    {
        List<IDirPrincipal> newPrincipals = new ArrayList<IDirPrincipal>();

        // principal type 0 = user
        importPrincipalsXML(users, newPrincipals, 0, passwordEncrypted);

        for (IDirPrincipal dirPrincipal : newPrincipals)
        {
            dirPrincipalList.add(dirPrincipal);
        }

        // add group membership to the users
        IBizPolicyManager bpm =
                PortalSystem.getComponentProvider(IBizPolicyManager.class);
        IDirSystemBizPolicy dirSystemBizPolicy = (IDirSystemBizPolicy)
                bpm.getBizPolicy("directorysystem");
        IDirServiceBizPolicy dirServiceBizPolicy = (IDirServiceBizPolicy)
                bpm.getBizPolicy("directoryservice");

        IContext context = ContextFactory.acquireContext(true);

        for (Node usr : users)
        {
            // New principals were created with this same dn in their properties, which lets the
            // lookup below find them.
            String dn = XMLUtil.getNodeTextByXPath(usr, "dn");
            IDirPrincipal dirUser = dirSystemBizPolicy.lookupPrincipalByDN(context, dn, 0);

            if (dirUser == null)
            {
                logger.warn("Unable to add group membership to user: " + dn);
                continue;
            }

            NodeList nodeList = XMLUtil.selectNodeList(usr, "membership/group");
            int length = nodeList.getLength();
            for (int i = 0; i < length; i++)
            {
                Node grp = nodeList.item(i);
                String grpID = XMLUtil.getNodeText(grp);

                IDirPrincipal dirGroup = dirSystemBizPolicy.lookupPrincipalByID(context, grpID, 1);

                if (dirGroup == null)
                {
                    logger.warn("Unable to add principal to group. Principal: " + dn + " Group: " + grpID);
                    continue;
                }

                dirServiceBizPolicy.addPrincipalToGroup(context, dirUser.getDirectoryURI(), dirGroup.getDirectoryURI());
            }
        }
    }

    /**
     * Looks each principal up by its name and type. An existing principal gets every remaining
     * property written through modifyPrincipal, one attribute per call, while a new one is created
     * in the system directory service. Both kinds are appended to newPrincipals, so the caller's
     * list covers updated entries too.
     */
    private void importPrincipalsXML(List<Node> principals,
                                     List<IDirPrincipal> newPrincipals,
                                     int type,
                                     boolean passwordEncrypted) throws PortalException
    {
        IBizPolicyManager bpm =
                PortalSystem.getComponentProvider(IBizPolicyManager.class);
        IDirSystemBizPolicy dirSystemBizPolicy = (IDirSystemBizPolicy)
                bpm.getBizPolicy("directorysystem");
        IDirServiceBizPolicy dirServiceBizPolicy = (IDirServiceBizPolicy)
                bpm.getBizPolicy("directoryservice");
        IPrincipalAttributeBizPolicy attrBizPolicy = (IPrincipalAttributeBizPolicy)
                bpm.getBizPolicy("principalAttribute");

        IContext context = ContextFactory.acquireContext(true);

        IDirSystem dirSystem =
                PortalSystem.getComponentProvider(IDirSystem.class);
        IThingID dirServiceID =
                (IThingID) dirSystem.getSystemDirectoryService().getURI();

        for (Node principal : principals)
        {
            IDirPrincipal dirPrincipal;
            Map<String, String> props = getPropertiesXML(principal, type, passwordEncrypted);

            // The password is taken out before the update branch, so an existing principal never
            // has its password changed by an import. Only new principals receive it.
            String password = props.remove("password");

            // The name property comes from uid for users and from cn for groups, and it is the ID
            // used in the lookup and in createPrincipal.
            String uid = props.get("name");
            String dn = XMLUtil.getNodeTextByXPath(principal, "dn");
            // see if the principal already exists
            dirPrincipal = dirSystemBizPolicy.lookupPrincipalByID(context, uid, type);
            if (dirPrincipal != null)
            {
                logger.debug("Principal already exists, updating attributes: " + dn);
                Iterator<Map.Entry<String, String>> propsIt = props.entrySet().iterator();
                while (propsIt.hasNext())
                {
                    Map.Entry<String, String> prop = propsIt.next();
                    String attrName = prop.getKey();
                    String attrValue = prop.getValue();
                    attrBizPolicy.modifyPrincipal(context,
                                                  dirPrincipal.getURI(),
                                                  null,
                                                  attrName,
                                                  attrValue);
                }
            }
            else
            {
                logger.debug("Creating new principal: " + dn);
                props.put("dn", dn);
                // groupName is set to the name for users as well as groups.
                props.put("groupName", uid);
                // When the file's password is empty, a random one from generatePassword is used
                // instead.
                props.put("password", StringTools.isEmpty(password) ? generatePassword() : password);
                dirPrincipal = dirServiceBizPolicy.createPrincipal(context,
                                                                   dirServiceID,
                                                                   type,
                                                                   uid,
                                                                   props);
            }

            newPrincipals.add(dirPrincipal);
        }
    }

    /**
     * Builds the property map for one XML entry. User entries get the keys name, lastName,
     * firstName and password, and group entries get name and description.
     */
    private Map<String, String> getPropertiesXML(Node principal, int type, boolean passwordEncrypted) throws PortalException
    {
        Map<String, String> props = new HashMap<String, String>();

        if (IDirConstants.USER_TYPE == type)
        {
            String name = XMLUtil.getNodeTextByXPath(principal, "uid");

            String lastName = XMLUtil.getNodeTextByXPath(principal, "sn");
            String firstName = XMLUtil.getNodeTextByXPath(principal, "cn");
            // Names are only reworked when both sn and cn are present. Otherwise the two values go
            // into the map as read.
            if (lastName != null && firstName != null)
            {
                lastName = lastName.trim();
                firstName = firstName.trim();
                if (lastName.equals(firstName))
                {
                    // An identical sn and cn containing a space are split. The first item becomes
                    // the first name and the second the last name, so "Ann Lee" gives firstName
                    // "Ann" and lastName "Lee".
                    if (lastName.indexOf(' ') != -1)
                    {
                        List<String> list = StringTools.getListFromDelimitedString(lastName, " ");
                        firstName = list.get(0);
                        lastName = list.get(1);
                    }
                    else
                    {
                        // An identical one-word value is kept only as the last name, so "admin"
                        // gives lastName "admin" and an empty firstName.
                        firstName = "";
                    }
                }
                // This test runs after the split. cn and sn both "Guest User" become firstName
                // "Guest" with lastName cleared, while a lone "Guest" already has an empty first
                // name and keeps lastName "Guest".
                if ("Guest".equalsIgnoreCase(firstName))
                {
                    lastName = "";
                }
            }

            String password = XMLUtil.getNodeTextByXPath(principal, "userPassword");

            // With the encrypted flag set, every user password goes through CipherUtil.decrypt.
            // Any failure is rethrown as a PortalException and stops the import at that user.
            if (passwordEncrypted)
            {
                try
                {
                    password = CipherUtil.decrypt(password);
                }
                catch (Exception e)
                {
                    throw PortalException.reuseOrWrapException(e);
                }
            }

            props.put("name", name);
            props.put("lastName", lastName);
            props.put("firstName", firstName);
            props.put("password", password);
        }
        else
        {
            String name = XMLUtil.getNodeTextByXPath(principal, "cn");
            String description = XMLUtil.getNodeTextByXPath(principal, "description");

            props.put("name", name);
            props.put("description", description);
        }

        return props;
    }

    /**
     * Creates LDIF users only. Their memberships are added later from the group records in
     * importGroups.
     */
    private void importUsers(List<LDIFRecord> users,
                             IDirPrincipalList dirPrincipalList,
                             AttrMap attrMap) throws PortalException
    {
        List<IDirPrincipal> newPrincipals = new ArrayList<IDirPrincipal>();

        importPrincipals(users, newPrincipals, 0, attrMap);

        for (IDirPrincipal dirPrincipal : newPrincipals)
        {
            dirPrincipalList.add(dirPrincipal);
        }
    }

    /**
     * Once all groups exist, each group record is looked up again by DN and each of its
     * uniquemember DNs is resolved, first as a user and then as a group. Every group in the file
     * is created before this loop, so a nested group resolves whatever its position in the file.
     */
    private void importGroups(List<LDIFRecord> groups,
                              IDirPrincipalList dirPrincipalList,
                              AttrMap attrMap) throws PortalException
    {
        List<IDirPrincipal> newPrincipals = new ArrayList<IDirPrincipal>();

        importPrincipals(groups, newPrincipals, 1, attrMap);

        for (IDirPrincipal dirPrincipal : newPrincipals)
        {
            dirPrincipalList.add(dirPrincipal);
        }

        IBizPolicyManager bpm =
                PortalSystem.getComponentProvider(IBizPolicyManager.class);
        IDirSystemBizPolicy dirSystemBizPolicy = (IDirSystemBizPolicy)
                bpm.getBizPolicy("directorysystem");
        IDirServiceBizPolicy dirServiceBizPolicy = (IDirServiceBizPolicy)
                bpm.getBizPolicy("directoryservice");

        IContext context = ContextFactory.acquireContext(true);

        for (Iterator<LDIFRecord> iterator = groups.iterator(); iterator.hasNext(); )
        {
            LDIFRecord ldifRecord = iterator.next();
            IDirPrincipal dirGroup = dirSystemBizPolicy.lookupPrincipalByDN(context, ldifRecord.getDN(), 1);

            if (dirGroup == null)
            {
                logger.warn("Unable to import users to group: " + ldifRecord.getDN());
                continue;
            }

            // Only the uniquemember attribute is read (name matched ignoring case). A group
            // listing members under any other attribute gets no memberships.
            String[] members = getValues("uniquemember", ldifRecord);
            for (int i = 0; i < members.length; i++)
            {
                String dn = members[i];
                IDirPrincipal dirPrincipal = dirSystemBizPolicy.lookupPrincipalByDN(context, dn, 0);

                // if a user is not found then check for a group
                if (dirPrincipal == null)
                {
                    dirPrincipal = dirSystemBizPolicy.lookupPrincipalByDN(context, dn, 1);
                }

                if (dirPrincipal == null)
                {
                    logger.warn("Unable to add principal to group. Principal: "
                                + dn + " Group: " + ldifRecord.getDN());
                    continue;
                }

                dirServiceBizPolicy.addPrincipalToGroup(context,
                                                        dirPrincipal.getDirectoryURI(),
                                                        dirGroup.getDirectoryURI());
            }
        }
    }

    /**
     * Unlike the XML path, a principal whose DN already exists is left unchanged, though it is
     * still returned in the list. A new one is built from the record's raw attributes plus the
     * keys that translateProperties adds.
     */
    private void importPrincipals(List<LDIFRecord> ldifRecords,
                                  List<IDirPrincipal> newPrincipals,
                                  int type,
                                  AttrMap attrMap) throws PortalException
    {
        IBizPolicyManager bpm =
                PortalSystem.getComponentProvider(IBizPolicyManager.class);
        IDirSystemBizPolicy dirSystemBizPolicy = (IDirSystemBizPolicy)
                bpm.getBizPolicy("directorysystem");
        IDirServiceBizPolicy dirServiceBizPolicy = (IDirServiceBizPolicy)
                bpm.getBizPolicy("directoryservice");

        IContext context = ContextFactory.acquireContext(true);

        IDirSystem dirSystem =
                PortalSystem.getComponentProvider(IDirSystem.class);
        IThingID dirServiceID =
                (IThingID) dirSystem.getSystemDirectoryService().getURI();

        for (LDIFRecord ldifRecord : ldifRecords)
        {
            IDirPrincipal dirPrincipal;
            String dn = ldifRecord.getDN();
            // see if the principal already exists
            dirPrincipal = dirSystemBizPolicy.lookupPrincipalByDN(context, dn, type);
            if (dirPrincipal != null)
            {
                logger.debug("Principal already exists, skipping: " + dn);
                newPrincipals.add(dirPrincipal);
                continue;
            }
            else
            {
                // The raw LDIF attributes stay in the map next to the translated keys, and all of
                // them are passed to createPrincipal. Because the map ignores case, a raw
                // attribute spelled "Name" or "EMAIL" is overwritten by the translated value.
                Map<String, String> props = getProperties(ldifRecord);
                props = attrMap.translateProperties(props, type);
                props.put("dn", ldifRecord.getDN());

                // This is null when the record lacks the configured ID attribute. For example, a
                // user without uid under the default settings.
                String uid = props.get("name");
                dirPrincipal = dirServiceBizPolicy.createPrincipal(context,
                                                                   dirServiceID,
                                                                   type,
                                                                   uid,
                                                                   props);
            }

            newPrincipals.add(dirPrincipal);
        }
    }
    
    /**
     * Uses the substring match in containsValue against the record's objectclass values.
     */
    private boolean isUser(LDIFRecord ldifRecord, AttrMap attrMap)
    {
        String[] values = getValues("objectclass", ldifRecord);
        return containsValue(attrMap.m_userObjectClass, values);
    }

    private boolean isGroup(LDIFRecord ldifRecord, AttrMap attrMap)
    {
        String[] values = getValues("objectclass", ldifRecord);
        return containsValue(attrMap.m_groupObjectClass, values);
    }

    /**
     * Matches when the target is contained anywhere in a value, ignoring case. The default
     * "person" matches "inetOrgPerson" and "organizationalPerson", and "group" matches
     * "groupOfUniqueNames". An empty values array gives false.
     */
    private boolean containsValue(String target, String[] values)
    {
        for (int i = 0; i < values.length; i++)
        {
            String value = values[i].toLowerCase();
            if (value.indexOf(target.toLowerCase()) != -1)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Flattens a record into single string values for AttrMap.translateProperties. A record
     * without attribute content yields an empty map.
     */
    private Map<String, String> getProperties(LDIFRecord ldifRecord)
    {
        Map<String, String> props = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        LDAPAttribute[] ldapAttributes = getAttributes(ldifRecord);

        for (int i = 0; i < ldapAttributes.length; i++)
        {
            LDAPAttribute attribute = ldapAttributes[i];
            String name = attribute.getName();
            String[] values = attribute.getStringValueArray();

            // Only the last value of a multi-valued attribute is kept, so a record with two "mail"
            // lines yields the second one. Attribute names keep the LDIF file's spelling, and
            // any lookup by name ignores case.
            props.put(name, values[values.length - 1]);
        }

        return props;
    }

    /**
     * Returns the values of the first attribute whose name matches ignoring case. If none matches
     * it returns an empty array rather than null, so callers can loop without a check.
     */
    private String[] getValues(String attrName, LDIFRecord ldifRecord)
    {
        LDAPAttribute[] ldapAttributes = getAttributes(ldifRecord);

        for (int i = 0; i < ldapAttributes.length; i++)
        {
            LDAPAttribute attribute = ldapAttributes[i];
            if (attrName.equalsIgnoreCase(attribute.getName()))
            {
                return attribute.getStringValueArray();
            }
        }

        return new String[] {};
    }
    
    /**
     * Only attribute content yields attributes. Any other content type gives an empty array, so
     * such a record matches neither object class and is logged as unknown.
     */
    private LDAPAttribute[] getAttributes(LDIFRecord ldifRecord)
    {
        LDIFContent content = ldifRecord.getContent();
        LDAPAttribute attributes[];

        int type = content.getType();

        if (LDIFContent.ATTRIBUTE_CONTENT == type)
        {
            attributes = ((LDIFAttributeContent) content).getAttributes();
        }
        else
        {
            attributes = new LDAPAttribute[] {};
        }

        return attributes;
    }
    
    /**
     * Holds the LDIF object classes that identify users and groups, and the attribute names that
     * translateProperties copies onto the keys createPrincipal receives.
     */
    private static class AttrMap
    {
        private String m_userObjectClass;
        private String m_groupObjectClass;

        private String m_userID;
        private String m_groupID;

        private String m_firstName;
        private String m_lastName;
        private String m_email;
        private String m_password;

        private AttrMap(String userObjectClass,
                        String groupObjectClass,
                        String userID,
                        String groupID,
                        String firstName,
                        String lastName,
                        String email,
                        String password)
        {
            // Blank or null settings fall back to common LDAP attribute names. These keys are
            // compared with the raw names from the LDIF, ignoring case.
            m_userObjectClass = getDefault(userObjectClass, "person");
            m_groupObjectClass = getDefault(groupObjectClass, "group");
            m_userID = getDefault(userID, "uid");
            m_groupID = getDefault(groupID, "cn");
            m_firstName = getDefault(firstName, "givenname");
            m_lastName = getDefault(lastName, "sn");
            m_email = getDefault(email, "mail");
            m_password = getDefault(password, "userpassword");
        }

        /**
         * An empty setting is replaced by the default. Any other value, including one with only
         * spaces, is used as given.
         */
        private String getDefault(String val, String defVal)
        {
            return StringTools.isEmpty(val) ? defVal : val;
        }

        /**
         * Changes the given map in place and returns it. With the default settings, a user record
         * with uid "user1" and givenname "Ann" gains name "user1" and firstName "Ann". Group
         * records get groupName equal to name, plus email. A configured attribute the record lacks
         * is stored as null.
         */
        private Map<String, String> translateProperties(Map<String, String> props, int type)
        {
            String name = props.get((IDirConstants.USER_TYPE == type) ? m_userID : m_groupID);
            // name is written before the other settings are read. Because lookups ignore case, a
            // setting naming the attribute "name" would read this translated value rather than the
            // file's.
            props.put("name", name);

            if (IDirConstants.USER_TYPE == type)
            {
                String firstName = props.get(m_firstName);
                String lastName = props.get(m_lastName);
                String email = props.get(m_email);
                String password = props.get(m_password);

                props.put("firstName", firstName);
                props.put("lastName", lastName);
                props.put("email", email);
                props.put("password", password);
            }
            else
            {
                String groupName = props.get(m_groupID);
                String email = props.get(m_email);

                props.put("groupName", groupName);
                props.put("email", email);
            }

            return props;
        }
    }
}
