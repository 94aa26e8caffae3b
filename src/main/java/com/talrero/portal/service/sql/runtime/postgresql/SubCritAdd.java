package com.talrero.portal.service.sql.runtime.postgresql;

public class SubCritAdd extends com.talrero.portal.service.sql.runtime.base.SubCritAdd {
    @Override
    protected String getInsertSQL() {
        // Adds RETURNING so the insert yields the new criterion id.
        return super.getInsertSQL() + " RETURNING IDCRITERION";
    }
}
