/*
 * Adds sorting and a result window to the task search query. It keeps a sort field, a sort order
 * that starts as "asc", and from and to indexes that start at 0 and Integer.MAX_VALUE. These are
 * read through overridden getters and set through plain setters.
 */
package com.talrero.portal.service.task;

import com.talrero.caf.common.StringTools;

public class TaskSearchQueryV2 extends TaskSearchQuery {

    private static final long serialVersionUID = 1520084544294544428L;
    String sortBy;
    String sortOrder = "asc";
    int fromIndex = 0;
    int toIndex = Integer.MAX_VALUE;

    public TaskSearchQueryV2() {
        super();
    }

    /**
     * Copies the base query first, then the sort and window fields.
     */
    public TaskSearchQueryV2(TaskSearchQueryV2 taskQuery) {
        super(taskQuery);
        this.sortBy = taskQuery.sortBy;
        this.sortOrder = taskQuery.sortOrder;
        this.fromIndex = taskQuery.fromIndex;
        this.toIndex = taskQuery.toIndex;
    }

    /**
     * Only base settings come from a plain query; sortBy stays null, the order "asc" and the
     * window 0 to Integer.MAX_VALUE.
     */
    public TaskSearchQueryV2(TaskSearchQuery taskQuery) {
        super(taskQuery);
    }

    @Override
    public String getSortBy() {
        return sortBy;
    }

    public void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }

    @Override
    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public int getFromIndex() {
        return fromIndex;
    }

    public void setFromIndex(int fromIndex) {
        this.fromIndex = fromIndex;
    }

    @Override
    public int getToIndex() {
        return toIndex;
    }

    public void setToIndex(int toIndex) {
        this.toIndex = toIndex;
    }

    @Override
    public String toString() {
        // Prints the window and sorting but not the result limit. Defaults with no terms and no
        // principal give "Task Search Query V2 [from:0; to:2147483647; sortBy: null; sortOrder:
        // asc searchTerms: {}".
        StringBuffer b = new StringBuffer();
        b.append("Task Search Query V2 [from:")
            .append(fromIndex)
            .append("; to:")
            .append(toIndex);

        b.append("; sortBy: ").append(sortBy);
        b.append("; sortOrder: ").append(sortOrder);

        if (getPrincipalID() != null)
        {
            b.append("[user:")
            .append(getPrincipalID())
            .append("]");
        }
        b.append(" searchTerms: {");
        TaskSearchQueryTerm[] terms = getTerms();
        for (int i = 0; i < terms.length; i++)
        {
            String s = terms[i].toString();
            if (StringTools.notEmpty(s))
            {
                b.append(s);
                if (i < terms.length - 1)
                {
                    b.append("; ");
                }
            }
        }
        b.append("}");
        return b.toString();
    }
}
