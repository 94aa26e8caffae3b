/*
 * Pairs a performance schema with a category name; changePerfSchema replaces the schema in place,
 * while the category, set once in the constructor, stays fixed.
 */
package com.talrero.rtl.util.perf.impl;

import com.talrero.rtl.util.perf.IPerfSchema;
import com.talrero.rtl.util.perf.IPerfSchemaHolder;

public class PerfSchemaHolder implements IPerfSchemaHolder
{
    private IPerfSchema perfSchema_;
    private String category_;

    public PerfSchemaHolder(IPerfSchema perfSchema, String category)
    {
        perfSchema_ = perfSchema;
        category_ = category;
    }

    /* (non-Javadoc)
     * @see com.talrero.rtl.util.perf.IPerfSchemaHolder#getPerfSchema()
     */
    public IPerfSchema getPerfSchema()
    {
        return perfSchema_;
    }
    /* (non-Javadoc)
     * @see com.talrero.rtl.util.perf.IPerfSchemaHolder#getCategory()
     */
    public String getCategory()
    {
        return category_;
    }
    /* (non-Javadoc)
     * @see com.talrero.rtl.util.perf.IPerfSchemaHolder#changePerfSchema(com.talrero.rtl.util.perf.IPerfSchema)
     */
    public void changePerfSchema(IPerfSchema newPerfSchema)
    {
        // Only the reference is swapped, and the previous schema object is not modified.
        perfSchema_ = newPerfSchema;

    }

}
