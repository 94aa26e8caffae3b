/*
 * Alias target holding one of three kinds of value, selected by m_type: a plain string (0), a URI
 * (1) or a thing ID (2). Every constructor and setter sets the type together with its field, and
 * getValue, getUri and writeExternal read only the field that the type selects. Equality and
 * hashing use the string form alone. Instances serialize through a versioned Externalizable
 * layout.
 */
package com.talrero.portal.service.cache.impl;

import com.talrero.portal.resources.Service;
import com.talrero.portal.service.cache.caches.IAliasValue;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalIOException;
import com.talrero.portal.system.URI;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class AliasValue implements Externalizable, IAliasValue { 
    /**
     * Externalizable needs this public no-argument constructor for readExternal; it creates a
     * string-typed value.
     */
    public AliasValue() {
        this("");
    }
    
    public AliasValue(String value) {
        m_value = value;
        m_type = 0;
    }

    public AliasValue(IURI uri) {
        m_uri = uri;
        m_type = 1;
    }

    public AliasValue(IThingID targetID) {
        m_targetID = targetID;
        m_type = 2;
    }

    public AliasValue(String value, boolean isSystem) {
        this(value);
        m_isSystem = isSystem;
    }
    
    public AliasValue(IURI uri, boolean isSystem) {
        this(uri);
        m_isSystem = isSystem;
    }

    public AliasValue(IThingID targetID, boolean isSystem) {
        this(targetID);
        m_isSystem = isSystem;
    }

    
    /* (non-Javadoc)
     * @see com.talrero.portal.service.cache.caches.IAliasValue#isSystem()
     */
    public boolean isSystem() {
        return m_isSystem;
    }
    
    
    /**
     * Compares only the string forms. A string alias and a URI alias with the same text are
     * therefore equal, and the system flag and params play no part.
     */
    public boolean equals(Object tgt)
    {
        if ((tgt == null) || !(tgt instanceof AliasValue)) {
            return false;
        }
        IAliasValue target = (IAliasValue) tgt;
 
        return this.getValue().equals(target.getValue());
    }

    /**
     * Hashes the same string form that equals compares, which keeps the two consistent.
     */
    public int hashCode()
    {
        String value = getValue();
        return (value == null) ? 0 : value.hashCode();
    }

    public int getType() {
        return m_type;
    }

    public String getValue() {
        if (m_type == 0) {
            return m_value;
        }
        if (m_type == 1) {
            return m_uri.toString();
        }
        if (m_type == 2) {
            return m_targetID.toString();
        }

        return null;
    }

    /**
     * Switching the type leaves the previous field set. Readers ignore it, because they follow
     * m_type.
     */
    public void setValue(String value) {
        m_value = value;
        m_type = 0;
    }

    /**
     * A string value is wrapped in a new URI on every call, and a thing ID is returned through its
     * IURI type.
     */
    public IURI getUri() {
        if (m_type == 0) {
            return new URI(m_value);
        }
        if (m_type == 1) {
            return m_uri;
        }
        if (m_type == 2) {
            return m_targetID;
        }

        return null;
    }

    public void setUri(IURI uri) {
        m_uri = uri;
        m_type = 1;
    }

    public IThingID getTargetID() {
        return m_targetID;
    }

    public void setTargetID(IThingID targetID) {
        m_targetID = targetID;
        m_type = 2;
    }

    public String getParams() {
        return m_params;
    }

    public void setParams(String params) {
        m_params = params;
    }

    // ////////////////////////////////////////////
    // Interface - java.io.Externalizable
    // ////////////////////////////////////////////

    /*
     * (non-Javadoc)
     * 
     * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        // The layout is: version, type, the payload for that type (UTF text for 0 and 1, a
        // serialized object for 2), the system flag, a params-present flag and, when that flag is
        // set, the params text. An unknown type writes no payload.
        out.writeInt(CURR_VERSION);

        out.writeInt(m_type);
        switch (m_type) {
        case 0:
            out.writeUTF(m_value);
            break;
        case 1:
            out.writeUTF(m_uri.toString());
            break;
        case 2:
            out.writeObject(m_targetID);
            break;
        default:
            break;
        }

        out.writeBoolean(m_isSystem);
        // The presence flag lets a null params value survive the round trip, since writeUTF cannot
        // take null.
        boolean hasParams = (m_params != null);
        out.writeBoolean(hasParams);
        if (hasParams) {
            out.writeUTF(m_params);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
     */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // Accepts this version or any earlier one. A newer version, or an unknown type code,
        // throws PortalIOException, and a URI is rebuilt from its text.
        int version = in.readInt();

        if (version <= CURR_VERSION) {
            m_type = in.readInt();
            switch (m_type) {
            case 0:
                m_value = in.readUTF();
                break;
            case 1:
                m_uri = new URI(in.readUTF());
                break;
            case 2:
                m_targetID = (IThingID) in.readObject();
                break;
            default:
                throw new PortalIOException(Service.class,
                        "POP.004.0066", new Object[] {new Integer(m_type) });
            }
    
            m_isSystem = in.readBoolean();
            boolean hasParams = in.readBoolean();
            if (hasParams) {
                m_params = in.readUTF();
            }
    
        } else {
            throw new PortalIOException(Service.class,
                    "POP.004.0065", new Object[] {new Integer(version), new Integer(CURR_VERSION) });
        }
    }

    // ////////////////////////////////////////////
    // Members
    // ////////////////////////////////////////////

    /* The current version of this object */
    private static final int CURR_VERSION = 1;

    /** The actual object that this alias points at */
    protected String m_value;

    /**
     * In the case that the object can be more well represented by a URI than a
     * string
     */
    protected IURI m_uri;

    /** The meta id of the object that this alias points at */
    protected IThingID m_targetID;

    /** An optional parameter used by the alias */
    protected String m_params;

    /** The type of value that the alias points at */
    protected int m_type;

    /** True if this is a predefined alias */
    protected boolean m_isSystem = false;

    /** Serial Version ID */
    private static final long serialVersionUID = -8314544165081410064L;
}
