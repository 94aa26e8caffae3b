package com.talrero.portal.event.modify.permissions.impl;

import com.talrero.portal.event.modify.impl.ModifyEvent;
import com.talrero.portal.event.modify.permissions.IPermissionsEvent;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.rtl.util.obj.DifferenceMap;

/**
 * Base class for all permission modifying notifications events
 *
 */
public abstract class PermissionsEvent extends ModifyEvent implements IPermissionsEvent {
	private static final long serialVersionUID = 7702682693812473539L;
    /**
     * Indicates whether changes should propagate down the object hierarchy
     *
     * @serial
     */
     protected boolean m_recursive = false;

    /**
     *
     * @param a_thingOrID  A ref to the object changed
     * @param a_fromWhoID  The modifier
     * @param a_fromWhere  A value for filtering - when the previews happen in accordance with the source, reject the update
     * @param a_differenceMap The difference map
     */
    public PermissionsEvent(IThingID a_thingOrID, IThingID a_fromWhoID, int a_fromWhere, DifferenceMap a_differenceMap) {
        // The target id comes from relation type 16 in the thing's meta context, so a_thingOrID
        // must be non-null with a context.
        super(a_thingOrID, a_fromWhoID, a_thingOrID.getMetaContext().getRelationService().getRelationIDFromRelType(16), a_fromWhere, a_differenceMap);
    }
    /**
     *
     * @param a_thingOrID  A ref to the object changed
     * @param a_fromWhoID  The modifier
     * @param a_fromWhere  A value for filtering - when the previews happen in accordance with the source, reject the update
     * @param a_differenceMap The difference map
     * @param recursive Indicates whether changes should propagate down the object hierarchy 
     *
     */
    public PermissionsEvent(IThingID a_thingOrID, IThingID a_fromWhoID, int a_fromWhere, DifferenceMap a_differenceMap, boolean recursive) {
        // Delegates first so the relation lookup happens once, then overrides the false default.
        this(a_thingOrID, a_fromWhoID, a_fromWhere, a_differenceMap);
        m_recursive = recursive;
    }

    /**
     * Indicates whether changes should propagate down the object hierarchy
     *
     * @return true changes should propagate down the object hierarchy
     */
    public boolean isRecursive() {
        return m_recursive;
    }


	@Override
	public String toString() {
		String res = super.toString();
        StringBuilder sb = new StringBuilder();
        sb.append(res);
        // Subclasses append their own fields after this recursive flag.
        sb.append("; recursive="); sb.append(String.valueOf(m_recursive));
        
        return sb.toString();
	}

}
