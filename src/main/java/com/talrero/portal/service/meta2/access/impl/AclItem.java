/*
 * Pairs an access control entry with a CN string; two items are equal only when both the entry and
 * the CN match by equals.
 */
package com.talrero.portal.service.meta2.access.impl;

import com.talrero.portal.service.meta2.access.IAce;
import com.talrero.portal.service.meta2.access.IAclItem;

/**
* The default implementation of <code>IAclItem</code>.
*/
public class AclItem implements IAclItem
{
    private IAce m_ace;
    
    private String m_cn;
    
    public AclItem(IAce ace, String cn)
    {
        m_ace = ace;
        m_cn = cn;
    }
    
    public IAce getAce()
    {
        return m_ace;
    }
    
    public String getCN()
    {
        return m_cn;
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof IAclItem))
            return false;
        IAclItem aclItem = (IAclItem) o;
        // For Ace entries, equality needs the same principal ID instance.
        return aclItem.getAce().equals(m_ace) && aclItem.getCN().equals(m_cn);
    }
}
