package com.talrero.portal.service.meta2.view;

import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * Contains additional view info about a Thing, e.g. depth, access rights.
 */
public interface IThingViewInfo
{
    /** @return ID of the user used for authorization and evaluation */
    IThingID getUserID();

    /** @see IThingAccessor for ACCESS_* */
    int getAccessRights();

    /** @see IThingLinks#REL_* */
    int getRelType();

    /** @return 'true' if the source Thing has one or more subcontainers */
    boolean getHasSubcontainers();

    /** @return the Thing's "depth" in the hierarchy */
    int getDepth();

    /** @return the Thing's path as a string, can be null */
    String getPath();

    /**
     * Initializes a view info structure
     * @param user_id ID of the user to use for authorization and evaluation
     * @param source_thing_id ID of the Thing to use as base, that is depth is measured from source to target
     * @param access_rights evaluated user access rights (see IThingAccessor.ACCESS_* )
     * @param rel_type link type between the source and target
     * @param has_subcontainers indicates if the user has subcontainers
     * @param depth computed from source_thing_id to the target, >= 0
     * @param path can be null (rarely used)
     */
    void putViewInfo( IThingID user_id, IThingID source_thing_id, int access_rights, int rel_type, boolean has_subcontainers, int depth, String path );
}
