/*
 * Declares reading and changing a principal's attributes, keyed by principal URI and mostly by the
 * attribute provider's thing ID: whole maps, single values, typed values, names and localized
 * titles. Changes come as a boolean can-method, a throwing check-method, the modify calls
 * themselves and fire-event methods that report a change. The two default overloads route richer
 * events either to the basic event or to nothing.
 */
package com.talrero.portal.mech.dir;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.view.IViewableMechanics;
import com.talrero.portal.service.dir.impl.typed.TypedAttribute;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public interface IPrincipalAttributeMechanics extends IViewableMechanics
{
	Map<String,Object> getAllAttributes( IURI aPrincipalURI ) throws PortalException;

	Map<String,Object> getAttributes( IURI aPrincipalURI, IThingID aAttributeProviderID ) throws PortalException;

	Object getAttribute( IURI aPrincipalURI, IThingID aAttributeProviderID, String aName ) throws PortalException;

	Map<String, TypedAttribute> getTypedAttributes(IURI aPrincipalURI, IThingID  aThingID) throws PortalException;

	Object getTypedAttribute( IURI aPrincipalURI, IThingID aAttributeProviderID, String aName ) throws PortalException;

	List<String> getAttributeNames( IURI aPrincipalURI, IThingID aAttributeProviderID ) throws PortalException;

	List<String> getAttributeTitles( IURI aPrincipalURI, IThingID aAttributeProviderID, Locale aLocale ) throws PortalException;

	boolean canModifyPrincipal( IThingID aUserID, IURI aPrincipalURI, IThingID aPrincipalAttributeProviderID ) throws PortalException, PortalAccessException;

	void checkModifyPrincipal( IThingID aUserID, IURI aPrincipalURI, IThingID aPrincipalAttributeProviderID ) throws PortalException, PortalAccessException;

	void modifyPrincipal( IURI aPrincipalURI, String propName, Object propValue, IThingID aPrincipalAttributeProviderID ) throws PortalException;

	/**
	 * Map form of modifyPrincipal that takes many property names and values in one call for the
	 * same provider.
	 */
	void modifyPrincipalEx( IURI aPrincipalURI, Map<String, ? >aProps, IThingID aPrincipalAttributeProviderID ) throws PortalException;

	/**
	 * @param aUserID
	 * @param aPrincipalURI
	 * @param aPrincipalAttributeProviderID
	 * @param propName
	 * @param propValue
	 * @throws PortalException
	 */
	void fireModifyPrincipalEvent( IThingID aUserID, IURI aPrincipalURI, IThingID aPrincipalAttributeProviderID, String propName, Object propValue ) throws PortalException;

	/**
	 * Drops the old value and forwards the rest to the five-argument event, so an implementation
	 * that overrides only that one still receives these events.
	 */
	default void fireModifyPrincipalEvent (IThingID aUserID, IURI aUserURI, IThingID aDirServiceID, String aName, Object aNewValue, Object aOldValue) throws PortalException {
		fireModifyPrincipalEvent(aUserID,aUserURI,aDirServiceID,aName,aNewValue);
	}

	/**
	 * The default body is empty, so events carrying a difference map are ignored unless an
	 * implementation overrides this overload.
	 */
	default void fireModifyPrincipalEvent (IThingID aUserID, IURI aUserURI, IThingID aDirServiceID, DifferenceMap theDifferenceMap) throws PortalException {
	}

	boolean hasAccess( IThingID aUserID, IURI aPrincipalURI, IThingID aPrincipalAttributeProviderID ) throws PortalException;

	void checkAccess( IThingID aUserID, IURI aPrincipalURI, IThingID aPrincipalAttributeProviderID ) throws PortalException, PortalAccessException;

	void deletePrincipal( IURI aPrincipalURI ) throws PortalException;
}
