package com.talrero.portal.bizPolicy.biz.dir;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicy;
import com.talrero.portal.service.dir.impl.typed.TypedAttribute;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Policy for dealing with principal attribute values.
 * 
 */
public interface IPrincipalAttributeBizPolicy extends IBizPolicy {

    /**
     * Returns all the principal attributes and its primary key name value pairs. To get 
     * additional attributes, the additional directory services must be provided in the 
     * XML config file. 
     * 
     * <p>For example, the default portal provides 2 properties files 
     * directory.portal.properties, directory.local.properties to be used as read-only
     *  attribute providers. 
     * 
     * <ul>
     * <li>To add a read-write properties file to the map of attribute properties files, add 
     * it to the bean listed below in the config file: 
     * <p> <pre>{@code 
     *  <bean id="backingProviders" parent="dir.backingproviders.base">
     *      <property name="shared" ref="jndi.principals" />
     *  </bean> 
     * 
     *  }<pre> 
     * </ul>
     * 
     * <ul>
     * <li>To add to the list of all read only providers, add it to the bean listed below: 
     * <p> <pre>{@code 
     *  <bean id="wholeProviders" parent="dir.providers.base">
     *      <property name="shared" ref="dir.entity1" /> 
     *  </bean> 
     * 
     *  }<pre> 
     * </ul>
     * 
     * <ul>
     * <li>To add a read-only file to the map of attribute properties file, add it in this bean  
     * <p> <pre>{@code 
     *  <bean id="roleProviders" parent="dir.providers.base">
     *      <property name="shared" ref="dir.roles" />
     *      <property name="local" ref="dir.datasources" /> 
     *  </bean> 
     *  
     *  <bean id="groupProviders" parent="dir.providers.base">
     *      <property name="shared" ref="dir.groups" />
     *      <property name="local" ref="dir.datasources" />
     *  </bean>  
     * 
     *  }<pre>
     *  
     * to the list of available attribute providers. 
     * </ul>
     * 
     * @param context
     * @param principalURI  for that principal 
     * @return a Map containing name value pairs   
     * @throws BizException
     * @see IDirPrincipal#getAttributes()
     */
    Map<String,Object> getAllAttributes(IContext context, IURI principalURI) throws BizException;

    /**
     * Gets all the attributes for the supplied serviceContainer for the principal serviceContainer.
     * <p>Example usage: if the supplied serviceContainer is <code>"jndi.principals"</code> 
     * and <code>IDirPrincipal</code> is "wmadmin" then, the result will be
     * <pre>
     * <code>
     * <name>wm</name>
     * <email>admin@mail.example</email> 
     * <password>encrypted password</password>  
     * </code>
     * </pre>
     * as the name value pairs in the map.
     * @param context The ctx
     * @param principalURI  The URI of the principal
     * @param serviceContainer The service container 
     * @return a Map containing name value pairs
     * @throws BizException
     */
    Map<String,Object> getAttributes(IContext context, IURI principalURI, IThingID serviceContainer) throws BizException;

    /**
     * Returns the value of one named attribute of the principal, read from the given
     * serviceContainer. The result is a plain Object. Use getTypedAttribute when type information
     * is needed, or getAttributes to read every attribute from that container at once. Unlike
     * getAttributes and getTypedAttributes, which declare BizException, this method declares
     * PortalException, so callers must catch or declare PortalException.
     */
    Object getAttribute(IContext context, IURI principalURI, IThingID serviceContainer, String attribute) throws PortalException;

    /**
     * get the specified typed attributes
     * @param context
     * @param principalURI
     * @param serviceContainer
     * @return
     * @throws BizException
     */
    Map<String, TypedAttribute> getTypedAttributes(IContext context, IURI principalURI, IThingID serviceContainer) throws BizException;

    /**
     * Gets the specified typed attribute
     * @param context
     * @param principalURI
     * @param serviceContainer
     * @param attrName
     * @return
     * @throws PortalException
     */
    TypedAttribute getTypedAttribute(IContext context, IURI principalURI, IThingID serviceContainer, String attrName) throws PortalException;

    /**
     * changes the specified value
     * @param context
     * @param principalURI
     * @param attribute
     * @param value
     * @throws PortalException
     */
	void modifyPrincipal(IContext context, IURI principalURI, IThingID provider, String attribute, Object value) throws PortalException;

	/**
     * changes the specified values
     * @param context
     * @param principalURI
     * @param atts
     * @throws PortalException
     */
    void modifyPrincipalEx(IContext context, IURI principalURI, IThingID provider, Map<String, ?> atts) throws PortalException;

    /**
     * changes the specified role attributes
     */
	void modifyRole(IContext context, IURI roleURI, IThingID provider, Map<String, ?> atts) throws BizException;


    /**
     * returns a list of the supplied serviceITem's supported attributes
     * @param context
     * @param serviceITem
     * @return
     * @throws PortalException
     */
    List<String> getAttributeNames(IContext context, IURI serviceITem, IThingID prin) throws PortalException;

    /**
     * returns a list of the supported attribute's localized names for display
     * @param context
     * @param serviceITem
     * @param prin
     * @param l
     * @return
     * @throws PortalException
     */
    List<String> getAttributeTitles(IContext context, IURI serviceITem, IThingID prin, Locale l) throws PortalException;

}
