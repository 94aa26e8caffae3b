/*
 * Holds one principal's permissions as a map from permission name to a flag value, with the
 * principal ID kept beside the entries.
 */
package com.talrero.portal.service.access;

import java.util.HashMap;

/*
 * <p>
 * represents an access control entry which comprised of a <tt>principal id</tt> and a
 * <tt>map</tt> of permissions mapped to {@link #DENIED}, {@link #GRANTED} etc.
 * 
 */
public class Ace extends HashMap<String, Integer> {

    private static final long serialVersionUID = 5166871573193056999L;

    public static final int NONE = 0x0;
    /**
     * Flags are bit values: NONE | 0x1 gives 1 and NONE | 0x2 gives 2, so GRANTED and DENIED sit
     * in separate bits.
     */
    public static final int GRANTED = NONE | 0x1;
    public static final int DENIED = NONE | 0x2;

    String principalID;

    public Ace() {
    }

    public Ace(String principalID) {
        this.principalID = principalID;
    }

    public String getPrincipalID() {
        return principalID;
    }

    public void setPrincipalID(String principalID) {
        this.principalID = principalID;
    }

    public Object clone() {
        // HashMap.clone makes a shallow copy, so the clone's map shares the same Integer values.
        Ace result = (Ace) super.clone();
        result.setPrincipalID(principalID);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // Map equality runs first and returns false for null, so obj is non-null by the getClass
        // check.
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        final Ace other = (Ace) obj;
        // Two null IDs count as equal, while equal entries with different IDs are unequal.
        if (principalID == null) {
            if (other.principalID != null)
                return false;
        } else if (!principalID.equals(other.principalID))
            return false;
        return true;
    }
}
