package com.talrero.portal.event.modify.permissions.impl;

import com.talrero.portal.event.modify.permissions.ISetPolicyEvent;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * Event class used when acl policy changes
 *
 */
public class SetPolicyEvent extends PermissionsEvent implements ISetPolicyEvent {
	private static final long serialVersionUID = 4715376798651603286L;
	
    /**
     * Define one of the actions available for setting POLICY entries
     */
    protected int m_action;

    /**
     * The new policy ID
     *
     * @serial
     */
    protected IThingID m_policyID;

    /**
     * SetPolicyEvent
     *
     * @param a_thingOrID IThingID
     * @param a_fromWhoID IThingID
     * @param a_policyID IThingID
     * @param a_fromWhere int
     * @param a_action int
     * @param a_recursive boolean
     */
    public SetPolicyEvent(IThingID a_thingOrID, IThingID a_fromWhoID, IThingID a_policyID, int a_fromWhere, int a_action, boolean a_recursive) {
        // Policy id comes before fromWhere here, unlike sibling events; the argument order
        // matters.
        super(a_thingOrID, a_fromWhoID, a_fromWhere, null, a_recursive);
        m_action = a_action;
        m_policyID = a_policyID;
    }

    /**
     * Get the ObjectModificationListener method action (set, remove) that activated
     * this event.
     *
     * @return the ObjectModificationListener method action (set, remove) that
     * activated this event.
     */
    public int getAction() {
        return m_action;
    }

    /**
     * Get policy id.
     *
     * @return policy id
     */
    public IThingID getPolicyID() {
        return m_policyID;
    }

	@Override
	public String toString() {
		String res = super.toString();
        StringBuilder sb = new StringBuilder();
        sb.append(res);
    	sb.append("; action=");
        int action = getAction ();
        // Only -1, 0 and 1 have labels; other values leave "action=" empty.
        switch (action)
        {
           case -1 : sb.append("ACTION_UNKNOWN"); break;
           case 0  : sb.append("ACTION_SET"); break;
           case 1  : sb.append("ACTION_REMOVE"); break;
        }
        // A null policy id, as for a removal, is omitted.
        if (m_policyID != null) {
        	sb.append("; policyID="); 
        	sb.append(m_policyID.toString());
        }
        return sb.toString();
	}
}
