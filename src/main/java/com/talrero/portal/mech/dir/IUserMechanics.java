/*
 * Declares per-user settings keyed by principal thing ID. Page size, skin and start page can be
 * read and set, while the root, home, favorites, searches and private folder IDs can only be read.
 * Login events are fired with a type code and optionally with the login name.
 */
package com.talrero.portal.mech.dir;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.thing.IThingID;

public interface IUserMechanics extends IPrincipalMechanics
{
	int getPageSize( IThingID aPrincipalID ) throws PortalException;

	void setPageSize( IThingID aPrincipalID, int aPageSize ) throws PortalException;

	IThingID getUserSkin( IThingID aPrincipalID ) throws PortalException;

	void setUserSkin( IThingID aPrincipalID, IThingID aSkin ) throws PortalException;

	IThingID getUserStartPage( IThingID aPrincipalID ) throws PortalException;

	void setUserStartPage( IThingID aPrincipalID, IThingID aStartPage ) throws PortalException;

	IThingID getUserRootFolder( IThingID aPrincipalID ) throws PortalException;

	IThingID getUserHomeFolder( IThingID aPrincipalID ) throws PortalException;

	IThingID getUserFavoritesFolder( IThingID aPrincipalID ) throws PortalException;

	IThingID getUserSearchesFolder( IThingID aPrincipalID ) throws PortalException;

	IThingID getUserPrivateFolder( IThingID aPrincipalID ) throws PortalException;

	void fireUserLoginEvent( IThingID aPrincipalID, int aType ) throws PortalException;

	/**
	 * Same as the two-argument form, with the name the user logged in under added.
	 */
	void fireUserLoginEvent( IThingID aPrincipalID, int aType, String aLoginName ) throws PortalException;
}
