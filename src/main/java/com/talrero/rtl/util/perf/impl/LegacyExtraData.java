/*
 * Externalizable holder of a long value and an int operation code, written as a version int
 * followed by the long. readExternal rejects streams whose version exceeds CURRENT_VERSION and
 * restores only the long.
 */
package com.talrero.rtl.util.perf.impl;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class LegacyExtraData implements Externalizable {
    public static final int CURRENT_VERSION = 1;
    protected long m_extraData;
    protected int m_extraDataOp;

    /**
     * Externalizable deserialization needs this public no-arg constructor, because it creates the
     * instance before calling readExternal.
     */
    public LegacyExtraData() {
    }

    public LegacyExtraData(long extraData, int extraDataOp) {
        m_extraData = extraData;
        m_extraDataOp = extraDataOp;
    }

    public long getExtraData() {
        return m_extraData;
    }

    public void setExtraData(long extraData) {
        m_extraData = extraData;
    }

    public int getExtraDataOp() {
        return m_extraDataOp;
    }

    public void setExtraDataOp(int extraDataOp) {
        m_extraDataOp = extraDataOp;
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        int version = in.readInt();
        // Versions up to CURRENT_VERSION are accepted, so a stream written with version 2 fails
        // here with IOException.
        if (version > CURRENT_VERSION)
            throw new IOException("version is newer then current version: [version, currentVersion] [" + version + ", " + CURRENT_VERSION +"]");
        m_extraData = in.readLong();
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeInt(CURRENT_VERSION);
        out.writeLong (m_extraData);
    }
}
