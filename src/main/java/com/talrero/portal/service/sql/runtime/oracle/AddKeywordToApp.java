/*
 * Oracle insert of a keyword–task link that adds the row only when the same pair is not already
 * present.
 */
package com.talrero.portal.service.sql.runtime.oracle;

public class AddKeywordToApp extends com.talrero.portal.service.sql.runtime.base.AddKeywordToApp {
    /**
     * The parameters are keyword id, task id, keyword id, task id: the pair is bound twice, once
     * to insert and once to test existence.
     */
    private static final String CONDITIONAL_INSERT_ORA = "INSERT INTO TBLSOCIALTASKKEYWORDS (KEYWORD_ID, TASK_ID) SELECT ?,? FROM DUAL  WHERE NOT EXISTS (SELECT 1 FROM TBLSOCIALTASKKEYWORDS WHERE KEYWORD_ID=? AND TASK_ID=?)";
    
    @Override
    public String getInsertStatement() {
        return CONDITIONAL_INSERT_ORA;
    }
    
    
}
