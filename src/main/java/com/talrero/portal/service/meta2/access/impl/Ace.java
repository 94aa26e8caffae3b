package com.talrero.portal.service.meta2.access.impl;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.access.IAce;
import com.talrero.portal.service.meta2.access.IRightSet;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.rtl.util.ObjectUtil;

/**
 * The default implementation of <code>IAce</code>.
 */
public class Ace implements IAce {
    /** Principal's id. */
    protected IThingID  m_principalID;
    /** Denied rights. */
    protected IRightSet m_deniedRights;
    /** Granted rights. */
    protected IRightSet m_grantedRights;
    /** Exclusive rights. */
    protected IRightSet m_exclusiveRights;

    /**
     * Default constructor.
     */
    public Ace()
    {
        // Leaves every field null; the right sets must be set through the setters before equals or
        // any caller reads them.
        m_principalID = null;
    }

    /**
     * Constructs an <code>IAce</code> with all the given members.
     * @param principalID Principal ID.
     * @param grantedRights Granted rights.
     * @param deniedRights Denied rights.
     * @param exclusiveRights Exclusive rights.
     */
    public Ace(IThingID principalID, IRightSet grantedRights, IRightSet deniedRights, 
                IRightSet exclusiveRights)
    {
        // The rights are stored as given, not copied, so later changes to a passed set show
        // through this ace.
        init(principalID, grantedRights, deniedRights, exclusiveRights);
    }

    /**
     * Initializes the current <code>IAce</code>.
     * @param principalID Principal ID.
     * @param grantedRights Granted rights.
     * @param deniedRights Denied rights.
     * @param exclusiveRights Exclusive rights.
     */
    protected void init(IThingID principalID, IRightSet grantedRights, IRightSet deniedRights, 
                            IRightSet exclusiveRights)
    {
        // Nulls are accepted for every member; nothing here checks the principal or the right
        // sets.
        m_principalID = principalID;
        m_grantedRights = grantedRights;
        m_deniedRights = deniedRights;
        m_exclusiveRights = exclusiveRights;
    }

    /**
     * Getter.
     * @return Principal's ID.
     */
    public IThingID getPrincipalID()
    {
        return m_principalID;
    }
    
    /**
     * Setter.
     * @param principalID Principal ID to set.
     */
    public void setPrincipalID(IThingID principalID) throws MetaException
    {
        // The principal is kept by reference, and equals compares it by identity, so replacing it
        // with an equal but distinct ID makes otherwise matching aces unequal.
        m_principalID = principalID;
    }

    /**
     * Getter.
     * @return Denied rights.
     */
    public IRightSet getDeniedRights()
    {
        return m_deniedRights;
    }

    /**
     * Setter.
     * @param rightSet Denied rights to set.
     */
    public void setDeniedRights(IRightSet rightSet) throws MetaException
    {
        m_deniedRights = rightSet;
    }

    /**
     * Getter.
     * @return Granted rights.
     */
    public IRightSet getGrantedRights()
    {
        return m_grantedRights;
    }

    /**
     * Setter.
     * @param rightSet Granted rights to set.
     */
    public void setGrantedRights(IRightSet rightSet) throws MetaException 
    {
        m_grantedRights = rightSet;
    }

    /**
     * Getter.
     * @return Exclusive rights.
     */
    public IRightSet getExclusiveRights()
    {
        return m_exclusiveRights;
    }

    /**
     * Setter.
     * @param rightSet Exclusive rights to set.
     */
    public void setExclusiveRights(IRightSet rightSet) throws MetaException 
    {
        m_exclusiveRights = rightSet;
    }

    /**
     * Two aces are equal when they have the same principal ID instance and equal
     * granted, denied and exclusive rights.
     */
    public boolean equals(Object ace)
    {
        // Accepts any IAce implementation, so comparison goes through the getters rather than the
        // fields.
        if ((ace instanceof IAce) == false)
            return false;
        IAce a = (IAce)ace;
        // The principal ID is compared with ==, not equals, so two aces are equal only when both
        // hold the very same ID instance, or both hold null. The right sets are compared with
        // ObjectUtil.equal on the getter results.
        if (a.getPrincipalID() == getPrincipalID()
            && ObjectUtil.equal(a.getGrantedRights(), getGrantedRights())
            && ObjectUtil.equal(a.getDeniedRights(), getDeniedRights())
            && ObjectUtil.equal(a.getExclusiveRights(), getExclusiveRights()))
            return true;
        // No hashCode override exists, so aces that compare equal may still hash apart in
        // hash-based collections.
        return false;
    }

}
