package com.talrero.rtl.util.perf.impl;

import com.talrero.rtl.util.perf.IPerfData;
import com.talrero.rtl.util.perf.IPerfSchema;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  The <code>OOBPerfData</code> is an out of the box implementation of
 *  PerfData.
 */
public class OOBPerfData
        extends PerfData
        implements IPerfData, Externalizable {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Starts at zero; neither readExternal nor writeExternal sets or stores it.
     */
    long entryCount = 0;
    /**
     *  Returns the total count of entries in this perf data.
     */
    public long getEntryCount() {
        return entryCount;
    }

    /**
     *  Implementation of the Externalizable interface based on a versioned scheme.
     *
     *  @param  in  the object input stream
     */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {

        // Version 1 layout: version, machine name, start, end, frequency, category count and
        // names, schema count and schemas. Newer versions are rejected.
        int version = in.readInt();
        if (version > 1) {
            throw new IOException ("version is newer then current version: [version, currentVersion] [" + version + ", " + 1 +"]");
        }
        m_machineName = in.readUTF();
        m_startTime = in.readLong();
        m_endTime = in.readLong();
        m_frequency = in.readLong();

        int categoryCount = in.readInt();
        m_categories = new String[categoryCount];
        for (int index = 0; index < categoryCount; ++ index) {
            // A failed category is logged and its slot left null so reading goes on; the array
            // length still follows the stored count.
            try {
                String categoryName = in.readUTF();
                if (categoryName == null) {
                    throw new IOException("null Category Name for index: " + index);
                }
                m_categories[index] = categoryName;
            } catch (IOException e) {
                logger.warn(e.getMessage(), e);
                // let it continue - maybe it is corrupted perf file.
            }
        }

        int schemaCount = in.readInt();
        m_schemas = new IPerfSchema[schemaCount];
        for (int index = 0; index < schemaCount; ++ index) {
            // Any failure, including a wrong stats type, is logged and reading moves on to the
            // next schema.
            try {
                IPerfSchema perfSchema = (IPerfSchema)in.readObject();
                if (perfSchema == null) {
                    throw new IOException("null Schema for index: " + index);
                }
                m_schemas[index] = perfSchema;
                // Reconnects the stats to their schema and ID. The schema is already stored, so a
                // failed cast only skips this step.
                OOBPerfStats ps = (OOBPerfStats)perfSchema.getPerfStats();
                if (ps != null) {
                    ps.schema = perfSchema;
                    ps.schemaID = perfSchema.getID();
                }
            } catch (Exception e) {
                logger.warn(e.getMessage(), e);
                // let it continue - maybe it is corrupted perf file.
            }
        }
    }

    /**
     *  Implementation of the Externalizable interface based on a versioned scheme.
     *
     *  @param  out  the object output stream
     */
    public void writeExternal(ObjectOutput out) throws IOException {

        // Field order must match readExternal exactly.
        out.writeInt(1); /* Version */
        out.writeUTF(m_machineName);
        out.writeLong(m_startTime);
        out.writeLong(m_endTime);
        out.writeLong(m_frequency);

        // Null categories or schemas abort the write with an IOException, so data read with
        // skipped entries cannot be written back as is.
        out.writeInt(m_categories.length);

        for (int index = 0; index < m_categories.length; ++ index) {
            String categoryName = m_categories[index];
            if (categoryName == null) {
                throw new IOException("Null category Name for index: " + index);
            }
            out.writeUTF(categoryName);
        }

        out.writeInt(m_schemas.length);

        for (int index = 0; index < m_schemas.length; ++ index) {
            IPerfSchema perfSchema = m_schemas[index];
            if (perfSchema == null) {
                throw new IOException("Null perfSchema for index: " + index);
            }
            out.writeObject(perfSchema);
        }
    }
}
