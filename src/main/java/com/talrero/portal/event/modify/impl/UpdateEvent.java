/*
 * Modify event that records an int action code and names it in toString. The constructor derives
 * the target ID from the modified thing's meta context, so a_thingOrID must not be null.
 * ModifyEvent then receives that ID together with the modifier, origin and difference map.
 */
package com.talrero.portal.event.modify.impl;

import com.talrero.portal.event.modify.IUpdateEvent;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.rtl.util.obj.DifferenceMap;

/**
 * Base class for one of the methods affected upon updating properties, content,
 * checking in, checking out, adding to versioning
 *
 */
public class UpdateEvent extends ModifyEvent implements IUpdateEvent {
    private static final long serialVersionUID = -4730828939877846360L;

    /**
     * Define one of the actions available from this event class
     */
    protected int m_action;

    public UpdateEvent(IThingID a_thingOrID, IThingID a_fromWhoID, int a_fromWhere, DifferenceMap a_differenceMap, int a_action) {
        super(a_thingOrID, a_fromWhoID, a_thingOrID.getMetaContext().getRelationService().getRelationIDFromRelType(15),a_fromWhere, a_differenceMap);
        m_action = a_action;
    }



    public int getAction() {
        return m_action;
    }

	@Override
	public String toString() {
		// Builds on the parent's text and appends the action name; for example, action 3 gives
		// "...; action=ACTION_CHECKIN".
		String res = super.toString();
        StringBuilder sb = new StringBuilder();
        sb.append(res);
    	sb.append("; action=");
        int action = getAction ();
        // Codes outside -1 to 5 append nothing, so the text ends with "; action=".
        switch (action)
        {
           case -1 : sb.append("ACTION_UNKNOWN"); break;
           case 0  : sb.append("ACTION_PROPERTIES"); break;
           case 1  : sb.append("ACTION_CONTENT"); break;
           case 2  : sb.append("ACTION_CHECKOUT"); break;
           case 3  : sb.append("ACTION_CHECKIN"); break;
           case 4  : sb.append("ACTION_ADDTOVERSIONING"); break;
           case 5  : sb.append("ACTION_UNDO_CHECKOUT"); break;
        }
        
        return sb.toString();
	}
}
