/*
 * Holds one condition of a task search (field expressions, an operator and a search value) and
 * tests it in memory against the current task. Fields live either as names or "#{...}" strings in
 * m_fields or as compiled value expressions in fieldBindings. Each setter clears the other form,
 * and the getters rebuild it on demand, wrapping a bare name as "#{currentTask.taskInfo.name}".
 * Both matches overloads evaluate every field, through JSF EL or through an
 * IBindingExpressionEvaluator, coerce the two values to comparable types, apply the operator and
 * OR the results across fields. The compiled like pattern is cached across calls and setValue does
 * not clear it.
 */
package com.talrero.portal.service.task;

import com.sun.faces.application.ValueExpressionValueBindingAdapter;
import com.talrero.caf.common.ObjectUtil;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.data.object.DateRange;
import com.talrero.caf.rules.IBindingExpressionEvaluator;

import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import javax.el.ELContext;
import javax.el.ELException;
import javax.el.ExpressionFactory;
import javax.el.ValueExpression;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskSearchQueryTerm implements Serializable
{
    private Logger logger = LoggerFactory.getLogger(this.getClass());
    public static final String FIELD_DELIMITERS = ",";
    public static final String TASK_TYPE_INDEX_FIELD_DELIMITERS = ":";

    /**
     * Field names as given: either a bare task info property such as "priority" or a full "#{...}"
     * expression; null while the fields are held only as fieldBindings.
     */
    protected String[] m_fields;
    protected String m_operator;
    /**
     * Search value; may be a String, Date, DateRange, Object[] or a "#{...}" string that is
     * evaluated at match time before comparing.
     */
    protected Object m_value;
    protected boolean m_caseInsensitive = false;

    /**
     * When set, both matches overloads return true at once without evaluating any field.
     */
    protected transient boolean m_matched = false;
    /**
     * Regex built from the search value for like and not like on first use and then reused;
     * cleared only by reset.
     */
    protected transient Pattern m_valuePattern = null;
    /**
     * Compiled form of m_fields; transient, so after deserialization getFieldExpressions rebuilds
     * it from m_fields when those are present.
     */
    protected transient ValueExpression[] fieldBindings = null;
    protected transient String m_tableName = null;

    public TaskSearchQueryTerm()
    {
    }

    /**
     * Copies the serialized state plus bindings and table name but not m_matched or the cached
     * pattern. The arrays are shared, not copied, so changing an element affects both terms.
     */
    public TaskSearchQueryTerm(TaskSearchQueryTerm term)
    {
        m_fields = term.m_fields;
        m_operator = term.m_operator;
        m_value = term.m_value;
        m_caseInsensitive = term.m_caseInsensitive;
        fieldBindings = term.fieldBindings;
        m_tableName = term.m_tableName;
    }

    public TaskSearchQueryTerm(String field, String operator)
    {
        this(new String[] { field }, operator, null);
    }

    public TaskSearchQueryTerm(String[] fields, String operator)
    {
        this(fields, operator, null);
    }

    public TaskSearchQueryTerm(String field, String operator, Object value)
    {
        this(new String[] { field }, operator, value);
    }

    public TaskSearchQueryTerm(String[] fields, String operator, Object value)
    {
        m_fields = fields;
        m_operator = operator;
        m_value = value;
    }

    /**
     * Unlike the other constructors, this one also sets the case flag; the value is stored as
     * given and is not normalised the way setValue normalises it.
     */
    public TaskSearchQueryTerm(String[] fields, String operator, Object value, boolean caseInsensitive)
    {
        m_fields = fields;
        m_operator = operator;
        m_value = value;
        m_caseInsensitive = caseInsensitive;
    }

    /**
     * Derives names from the bindings' expression strings when only bindings are set, and caches
     * them in m_fields. It returns an empty array, never null, when neither form is set.
     */
    public String[] getFields()
    {
        if (m_fields == null && fieldBindings != null)
        {
            m_fields = new String[fieldBindings.length];
            for (int i = 0; i < fieldBindings.length; i++)
            {
                m_fields[i] = fieldBindings[i] != null ? fieldBindings[i].getExpressionString() : null;
            }
        }
        if (m_fields == null) {
            m_fields = new String[0];
        }
        return m_fields;
    }

    public void setFields(String[] fields)
    {
        // Splits on commas and drops any "index:" prefix, so {"status, 2:name"} is stored as
        // {"status", "name"}; clearing the bindings makes getFieldExpressions recompile from these
        // names.
        m_fields = parseStringArray(fields);
        fieldBindings = null;
    }

    // getFieldBinding/setFieldBinding are deprecated
    @Deprecated
    public ValueBinding getFieldBinding() {
        // Exposes only the first field expression, wrapped for the older ValueBinding API.
        return ComponentUtils.wrapExpression(getFieldExpression());
    }

    public ValueExpression getFieldExpression() {
        return fieldBindings != null && fieldBindings.length > 0 ? fieldBindings[0] : null;
    }

    @Deprecated
    public void setFieldBinding(ValueBinding fieldBinding) {
        // Adapts the old binding to a ValueExpression and stores it as the single field, which
        // discards any field names.
        this.setFieldExpression(new ValueExpressionValueBindingAdapter(fieldBinding));
    }

    public void setFieldExpression(javax.el.ValueExpression fieldBinding) {
        this.fieldBindings = new ValueExpression[]{fieldBinding};
        // Clearing the names lets getFields regenerate them from this expression string.
        m_fields = null;
    }

    // getFieldBindings/setFieldBindings are deprecated
    @Deprecated
    public ValueBinding[] getFieldBindings() {
        // Converts every field expression to a ValueBinding, in the same order; returns null when
        // getFieldExpressions does.
        javax.el.ValueExpression[] fieldExpressions = getFieldExpressions();
        if (fieldExpressions != null) {
            ValueBinding[] fieldValueBindings = new ValueBinding[fieldExpressions.length];
            for (int i = 0; i < fieldExpressions.length; i++) {
                ValueExpression valueExpression = fieldExpressions[i];
                fieldValueBindings[i] = ComponentUtils.wrapExpression(valueExpression);
            }
            return fieldValueBindings;
        } else {
            return null;
        }
    }
    /**
     * Compiles m_fields lazily and caches the result. Without a current FacesContext nothing is
     * built and the existing bindings, possibly null, are returned.
     */
    public ValueExpression[] getFieldExpressions() {
        FacesContext facesContext = FacesContext.getCurrentInstance();
        if (fieldBindings == null && m_fields != null && facesContext != null)
        {
            fieldBindings = new ValueExpression[m_fields.length];
            ELContext elContext = facesContext.getELContext();
            ExpressionFactory expressionFactory = facesContext.getApplication().getExpressionFactory();
            for (int i = 0; i < m_fields.length; i++)
            {
                String fieldName = m_fields[i];
                // A name that is not already a full "#{...}" expression is treated as a task info
                // property, for example "priority" becomes "#{currentTask.taskInfo.priority}".
                if (!fieldName.startsWith("#{") || !fieldName.endsWith("}")) {
                    fieldName = "#{currentTask.taskInfo." + fieldName + "}";
                }
                // For task data paths, a trial evaluation is made first. If EL cannot resolve the
                // path, it is rewritten through the data class's FIELD_NAMES mapping and compiled
                // in the rewritten form.
                if (fieldName.startsWith("#{currentTask.taskData.")) {
                    try {
                        facesContext.getApplication().evaluateExpressionGet(facesContext, fieldName, Object.class);
                    } catch (ELException e) {
                        logger.debug("Rewriting task search expression: " + fieldName);
                        Object taskData = facesContext.getApplication().evaluateExpressionGet(facesContext, "#{currentTask.taskData}", Object.class);
                        if (taskData != null) {
                            // The text after the prefix still ends with "}", which
                            // rewriteExpression keeps, so only the prefix has to be put back.
                            String expression = rewriteExpression(taskData.getClass(), fieldName.substring("#{currentTask.taskData.".length()));
                            fieldName = "#{currentTask.taskData." + expression;
                        }
                    }
                }
                fieldBindings[i] = expressionFactory.createValueExpression(elContext, fieldName, Object.class);
            }
        }
        return fieldBindings;
    }

    /**
     * Builds the same wrapped expression strings as getFieldExpressions for the resolver-based
     * matches overload, but returns strings instead of compiled expressions and caches nothing. An
     * empty list results when there are no fields or contextMap is null.
     */
    public List getFieldExpressionsString(Map contextMap, IBindingExpressionEvaluator resolver) {
        List tmpFieldBindings = new ArrayList();
        if (tmpFieldBindings.isEmpty() && m_fields != null && contextMap != null)
        {
            for (int i = 0; i < m_fields.length; i++)
            {
                String fieldName = m_fields[i];
                if (!fieldName.startsWith("#{") || !fieldName.endsWith("}")) {
                    fieldName = "#{currentTask.taskInfo." + fieldName + "}";
                }
                if (fieldName.startsWith("#{currentTask.taskData.")) {
                    try {
                        // The result of this trial evaluation is discarded; a failure is only
                        // logged, and the unchanged string is still added.
                        resolver.evaluate(null, null, fieldName);
                    } catch (Exception e) {
                        logger.debug("Rewriting task search expression: " + fieldName);
                    }
                }
                tmpFieldBindings.add(fieldName);
            }
        }
        return tmpFieldBindings;
    }

    /**
     * Maps the first path segment from a FIELD_NAMES field name to its property name and recurses
     * into that property's type for the rest. The expression must contain a '.' or '}', otherwise
     * substring throws. Example: "foo.bar}" with a row {"fooProp","foo"} gives "fooProp" plus a
     * recursive call on "bar}", which returns "bar}", so the result is "fooProp.bar}".
     */
    private String rewriteExpression(Class<?> clazz, String expression) {
        int dotIndex = expression.indexOf('.');
        if (dotIndex < 0) {
            dotIndex = expression.indexOf('}');
        }
        String expressionFieldName = expression.substring(0, dotIndex);
        // An expression starting with '.' or '}' has no segment to map and is returned unchanged.
        if (StringTools.isEmpty(expressionFieldName)) {
            return expression;
        }

        try {
            // FIELD_NAMES is read as rows of {propertyName, fieldName}; a segment that matches no
            // row keeps its own name.
            String[][] fieldNames = (String[][]) ObjectUtil.getStaticProperty(clazz, "FIELD_NAMES");
            if (fieldNames == null) {
                return expression;
            }
            for (int i = 0; i < fieldNames.length; i++) {
                String propertyName = fieldNames[i][0];
                String fieldName = fieldNames[i][1];

                if (expressionFieldName.equals(fieldName)) {
                    expressionFieldName = propertyName;
                    break;
                }
            }

            // Drops the segment and its separator. When nothing is left, the segment was the last
            // one and the closing brace it consumed is put back.
            expression = expression.substring(dotIndex + 1);
            if (StringTools.isEmpty(expression)) {
                return expressionFieldName + "}";
            }

            PropertyDescriptor propDescriptor = ObjectUtil.findPropertyDescriptor(ObjectUtil.getPropertyDescriptors(clazz), expressionFieldName);
            // Without a property descriptor the remaining path cannot be typed, so it is appended
            // as it stands.
            if (propDescriptor != null) {
                expression = rewriteExpression(propDescriptor.getPropertyType(), expression);
            }

            return expressionFieldName + "." + expression;
        } catch (Exception e) {
            // Any failure while reading the mapping or descriptors is logged, and the remaining
            // expression is returned as it stood at that point.
            logger.warn(e.getMessage());
        }
        return expression;
    }

    @Deprecated
    public void setFieldBindings(ValueBinding[] fieldBindings) {
        // A null array clears both the bindings and the names.
        if (fieldBindings == null) {
            this.setFieldExpressions(null);
        } else {
            ValueExpression[] expressions = new ValueExpression[fieldBindings.length];
            for (int i = 0; i < fieldBindings.length; i++) {
                ValueBinding binding = fieldBindings[i];
                expressions[i] = new ValueExpressionValueBindingAdapter(binding);
            }
            this.setFieldExpressions(expressions);
        }
    }
    public void setFieldExpressions(ValueExpression[] fieldBindings) {
        // Stores the array itself and clears the names, so getFields will rebuild them from these
        // expression strings.
        this.fieldBindings = fieldBindings;
        this.m_fields = null;
    }

    public String getOperator()
    {
        return m_operator;
    }

    public void setOperator(String operator)
    {
        m_operator = operator;
    }

    public Object getValue()
    {
        return m_value;
    }

    public boolean isCaseInsensitive()
    {
        return m_caseInsensitive;
    }

    public void setCaseInsensitive(boolean insensitive)
    {
        m_caseInsensitive = insensitive;
    }

    public void setValue(Object value)
    {
        // A Calendar is stored as a cloned Date so that later changes to the Calendar cannot alter
        // the search value.
        if (value instanceof Calendar) {
            value = ((Calendar)value).getTime().clone();
        }
        if (value instanceof Collection) {
            // Collections become Object[] because the in, not in and contains branches of matches
            // test only for arrays.
            value = ((Collection)value).toArray();
        }
        // The operator must be set before the value: only then is a String such as "a, 2:b" split
        // into {"a", "b"} for in or not in.
        if (("in".equals(this.getOperator()) || "not in".equals(this.getOperator())) && value instanceof String) {
            String[] values = parseStringArray((String) value);
            m_value = values;
        } else {
            m_value = value;
        }
    }

    public void setTableName(String tableName) {
        m_tableName = tableName;
    }

    public String getTableName() {
        return m_tableName;
    }

    public void setMatched(boolean matched) {
        m_matched = matched;
    }

    /**
     * Reads back the forced-match flag set by setMatched.
     */
    public boolean getMatchedValue() {
        return m_matched;
    }

    @SuppressWarnings("unchecked")
    public boolean matches(FacesContext facesContext) throws Exception {
        if (m_matched) {
            return true;
        }
        if (m_operator == null) {
            return true;
        }
        if (!m_operator.equals("is null") && !m_operator.equals("is not null") && (m_value == null || "".equals(m_value))) {
            return true;
        }

        if (facesContext == null) {
            return false;
        }
        boolean result = false;
        // Fields are compiled against FacesContext.getCurrentInstance(), not against the
        // facesContext argument.
        ValueExpression[] fields = getFieldExpressions();
        for (int i = 0; i < fields.length; i++)
        {
            // determine whether this field expression matches
            ValueExpression ve = fields[i];
            Object testValue = ve.getValue(facesContext.getELContext());
            Object searchValue = m_value;

            // A field whose value is null is skipped for every operator except the two null tests,
            // so it never matches on its own.
            if (m_operator.equals("is null") || m_operator.equals("is not null") || testValue != null) {
                if (searchValue instanceof String) {
                    String s = (String) searchValue;
                    // A search value written as "#{...}" is evaluated against the current context
                    // on each field, so it can refer to task or user data.
                    if (s.startsWith("#{") && s.endsWith("}")) {
                        searchValue = facesContext.getApplication().evaluateExpressionGet(facesContext, s, Object.class);
                    }
                }
                // Dates win the coercion: a Date field turns the search value into a Date.
                // Otherwise, for the scalar operators, the field value is converted to the search
                // value's class so that equals and compareTo see like types.
                if (testValue instanceof Date && !(searchValue instanceof Date) && !(searchValue instanceof DateRange)) {
                    searchValue = ObjectUtil.convertToType(searchValue, Date.class);
                } else if (!"contains".equals(m_operator) && !"in".equals(m_operator) && !"not in".equals(m_operator) && !"is not null".equals(m_operator) && !"is null".equals(m_operator) && !"between".equals(m_operator)) {
                    testValue = ObjectUtil.convertToType(testValue, searchValue.getClass());
                }
                if ("=".equals(m_operator)) {
                    if (m_caseInsensitive && testValue instanceof String && searchValue instanceof String) {
                        String testString = (String) testValue;
                        String searchString = (String) searchValue;
                        result |= (testString.compareToIgnoreCase(searchString) == 0);
                    } else {
                        result |= testValue.equals(searchValue);
                    }
                } else if ("<>".equals(m_operator)) {
                    if (m_caseInsensitive && testValue instanceof String && searchValue instanceof String) {
                        String testString = (String) testValue;
                        String searchString = (String) searchValue;
                        result |= testString.compareToIgnoreCase(searchString) != 0;
                    } else {
                        result |= !testValue.equals(searchValue);
                    }
                } else if ("is null".equals(m_operator)) {
                    // An empty string counts as null here, and as not null below.
                    result |= testValue == null || "".equals(testValue);
                } else if ("is not null".equals(m_operator)) {
                    result |= testValue != null && !"".equals(testValue);
                } else if ("like".equals(m_operator) || "not like".equals(m_operator)) {
                    // '*' in the search value acts as a wildcard
                    if (m_valuePattern == null) {
                        String strValue = searchValue.toString();
                        // Quoting makes every regex character literal, and each '*' closes and
                        // reopens the quote around ".*". For example, "ab*c" becomes
                        // "\Qab\E.*\Qc\E". matches() requires the whole field value to fit the
                        // pattern.
                        strValue = Pattern.quote(strValue).replace("*", "\\E.*\\Q");
                        if (m_caseInsensitive) {
                            m_valuePattern = Pattern.compile(strValue, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
                        } else {
                            m_valuePattern = Pattern.compile(strValue);
                        }
                    }
                    boolean termResult = m_valuePattern.matcher(testValue.toString()).matches();
                    if ("like".equals(m_operator)) {
                        result |= termResult;
                    } else {
                        result |= !termResult;
                    }
                } else if ("<".equals(m_operator)) {
                    // The ordering operators rely on the coerced field value being Comparable with
                    // the search value.
                    result |= ((Comparable) testValue).compareTo(searchValue) < 0;
                } else if (">".equals(m_operator)) {
                    result |= ((Comparable) testValue).compareTo(searchValue) > 0;
                } else if ("<=".equals(m_operator)) {
                    result |= ((Comparable) testValue).compareTo(searchValue) <= 0;
                } else if (">=".equals(m_operator)) {
                    result |= ((Comparable) testValue).compareTo(searchValue) >= 0;
                } else if ("between".equals(m_operator)) {
                    if (searchValue instanceof DateRange && testValue instanceof Date) {
                        DateRange dateRange = (DateRange) searchValue;
                        Date startDate = dateRange.calculateStart(facesContext);
                        Date endDate = dateRange.calculateEnd(facesContext);
                        // The start is inclusive and the end exclusive: a date equal to the end
                        // does not match. Any non-DateRange value or non-Date field is treated as
                        // a match.
                        result |= !((Date) testValue).before(startDate) && ((Date) testValue).before(endDate);
                    } else {
                        result |= true;
                    }
                } else if ("contains".equals(m_operator)) {
                    // contains needs an array-valued field; for any other field type this field
                    // yields false.
                    if (testValue instanceof Object[]) {
                        Object[] objArray = (Object[]) testValue;
                        // Assignment and acceptance lists are always compared without case,
                        // whatever the term's flag is.
                        boolean isCaseInsensitive = m_caseInsensitive || ve.getExpressionString().endsWith("assignedToList}") || ve.getExpressionString().endsWith("acceptedByList}");
                        // Matches when any element equals the search value or, for an array search
                        // value, any of its elements. Example: field {"Ann","Bob"} with search
                        // {"bob"} on assignedToList matches.
                        for (int k = 0; k < objArray.length && !result; k++) {
                            if (searchValue instanceof Object[]) {
                                Object[] valueArray = (Object[]) searchValue;
                                for (int n = 0; n < valueArray.length; n++) {
                                    if (isCaseInsensitive && valueArray[n] instanceof String && objArray[k] instanceof String) {
                                        String searchString = (String) valueArray[n];
                                        String testString = (String) objArray[k];
                                        if (searchString.compareToIgnoreCase(testString) == 0) {
                                            result = true;
                                            break;
                                        }
                                    } else if (valueArray[n].equals(objArray[k])) {
                                        result = true;
                                        break;
                                    }
                                }
                            } else if (isCaseInsensitive && searchValue instanceof String && objArray[k] instanceof String) {
                                String searchString = (String) searchValue;
                                String testString = (String) objArray[k];
                                if (searchString.compareToIgnoreCase(testString) == 0) {
                                    result = true;
                                    break;
                                }
                            } else if (searchValue.equals(objArray[k])) {
                                result = true;
                                break;
                            }
                        }
                    }
                } else if ("in".equals(m_operator) || "not in".equals(m_operator)) {
                    boolean termResult = false;
                    // A non-array search value finds nothing, so in is false and not in is true
                    // for that field.
                    if (searchValue instanceof Object[]) {
                        Object[] objArray = (Object[]) searchValue;
                        for (int k = 0; k < objArray.length; k++) {
                            if (testValue.equals(objArray[k])) {
                                termResult = true;
                                break;
                            }
                        }
                    }
                    if ("in".equals(m_operator)) {
                        result |= termResult;
                    } else {
                        result |= !termResult;
                    }
                }
                if (result) {
                    return result;
                }
            }
        }
        return result;
    }

    /**
     * Same algorithm as the FacesContext overload, with field and "#{...}" search values evaluated
     * by the resolver. contextMap is checked only for null and passed on; DateRange bounds are
     * computed without a FacesContext.
     */
    public boolean matches(Map contextMap, IBindingExpressionEvaluator resolver) throws Exception {
        if (m_matched) {
            return true;
        }
        if (m_operator == null) {
            return true;
        }
        if (!m_operator.equals("is null") && !m_operator.equals("is not null") && (m_value == null || "".equals(m_value))) {
            return true;
        }

        if (contextMap == null) {
            return false;
        }
        boolean result = false;
        // The field list is rebuilt on every call, since the string form is not cached.
        List fields = getFieldExpressionsString(contextMap, resolver);
        for (int i = 0; i < fields.size(); i++)
        {
            // determine whether this field expression matches
            String ve = (String) fields.get(i);
            Object testValue = resolver.evaluate(null, null, ve);
            Object searchValue = m_value;

            if (m_operator.equals("is null") || m_operator.equals("is not null") || testValue != null) {
                if (searchValue instanceof String) {
                    String s = (String) searchValue;
                    if (s.startsWith("#{") && s.endsWith("}")) {
                        searchValue = resolver.evaluate(null, null, s);
                    }
                }
                if (testValue instanceof Date && !(searchValue instanceof Date) && !(searchValue instanceof DateRange)) {
                    searchValue = ObjectUtil.convertToType(searchValue, Date.class);
                } else if (!"contains".equals(m_operator) && !"in".equals(m_operator) && !"not in".equals(m_operator) && !"is not null".equals(m_operator) && !"is null".equals(m_operator) && !"between".equals(m_operator)) {
                    testValue = ObjectUtil.convertToType(testValue, searchValue.getClass());
                }
                if ("=".equals(m_operator)) {
                    if (m_caseInsensitive && testValue instanceof String && searchValue instanceof String) {
                        String testString = (String) testValue;
                        String searchString = (String) searchValue;
                        result |= (testString.compareToIgnoreCase(searchString) == 0);
                    } else {
                        result |= testValue.equals(searchValue);
                    }
                } else if ("<>".equals(m_operator)) {
                    if (m_caseInsensitive && testValue instanceof String && searchValue instanceof String) {
                        String testString = (String) testValue;
                        String searchString = (String) searchValue;
                        result |= testString.compareToIgnoreCase(searchString) != 0;
                    } else {
                        result |= !testValue.equals(searchValue);
                    }
                } else if ("is null".equals(m_operator)) {
                    result |= testValue == null || "".equals(testValue);
                } else if ("is not null".equals(m_operator)) {
                    result |= testValue != null && !"".equals(testValue);
                } else if ("like".equals(m_operator) || "not like".equals(m_operator)) {
                    // '*' in the search value acts as a wildcard
                    if (m_valuePattern == null) {
                        String strValue = searchValue.toString();
                        strValue = Pattern.quote(strValue).replace("*", "\\E.*\\Q");
                        if (m_caseInsensitive) {
                            // This overload compiles its pattern with CASE_INSENSITIVE alone.
                            m_valuePattern = Pattern.compile(strValue, Pattern.CASE_INSENSITIVE);
                        } else {
                            m_valuePattern = Pattern.compile(strValue);
                        }
                    }
                    boolean termResult = m_valuePattern.matcher(testValue.toString()).matches();
                    if ("like".equals(m_operator)) {
                        result |= termResult;
                    } else {
                        result |= !termResult;
                    }
                } else if ("<".equals(m_operator)) {
                    result |= ((Comparable) testValue).compareTo(searchValue) < 0;
                } else if (">".equals(m_operator)) {
                    result |= ((Comparable) testValue).compareTo(searchValue) > 0;
                } else if ("<=".equals(m_operator)) {
                    result |= ((Comparable) testValue).compareTo(searchValue) <= 0;
                } else if (">=".equals(m_operator)) {
                    result |= ((Comparable) testValue).compareTo(searchValue) >= 0;
                } else if ("between".equals(m_operator)) {
                    if (searchValue instanceof DateRange && testValue instanceof Date) {
                        DateRange dateRange = (DateRange) searchValue;
                        // Start inclusive, end exclusive, as in the other overload.
                        Date startDate = dateRange.calculateStart();
                        Date endDate = dateRange.calculateEnd();
                        result |= !((Date) testValue).before(startDate) && ((Date) testValue).before(endDate);
                    } else {
                        result |= true;
                    }
                } else if ("contains".equals(m_operator)) {
                    if (testValue instanceof Object[]) {
                        Object[] objArray = (Object[]) testValue;
                        // Assignment and acceptance list fields are again always compared without
                        // case.
                        boolean isCaseInsensitive = m_caseInsensitive || ve.endsWith("assignedToList}") || ve.endsWith("acceptedByList}");
                        for (int k = 0; k < objArray.length && !result; k++) {
                            if (searchValue instanceof Object[]) {
                                Object[] valueArray = (Object[]) searchValue;
                                for (int n = 0; n < valueArray.length; n++) {
                                    if (isCaseInsensitive && valueArray[n] instanceof String && objArray[k] instanceof String) {
                                        String searchString = (String) valueArray[n];
                                        String testString = (String) objArray[k];
                                        if (searchString.compareToIgnoreCase(testString) == 0) {
                                            result = true;
                                            break;
                                        }
                                    } else if (valueArray[n].equals(objArray[k])) {
                                        result = true;
                                        break;
                                    }
                                }
                            } else if (isCaseInsensitive && searchValue instanceof String && objArray[k] instanceof String) {
                                String searchString = (String) searchValue;
                                String testString = (String) objArray[k];
                                if (searchString.compareToIgnoreCase(testString) == 0) {
                                    result = true;
                                    break;
                                }
                            } else if (searchValue.equals(objArray[k])) {
                                result = true;
                                break;
                            }
                        }
                    }
                } else if ("in".equals(m_operator) || "not in".equals(m_operator)) {
                    boolean termResult = false;
                    // A search value that is not an array finds nothing, so not in succeeds.
                    if (searchValue instanceof Object[]) {
                        Object[] objArray = (Object[]) searchValue;
                        for (int k = 0; k < objArray.length; k++) {
                            if (testValue.equals(objArray[k])) {
                                termResult = true;
                                break;
                            }
                        }
                    }
                    if ("in".equals(m_operator)) {
                        result |= termResult;
                    } else {
                        result |= !termResult;
                    }
                }
                if (result) {
                    return result;
                }
            }
        }
        return result;
    }
  
    public void validate() throws Exception
    {
    }

    /**
     * This is to specify valid field names in a query term.
     */
    static final Set<String> validTaskFields = new HashSet<String>();

    /**
     * This is to specify valid operators in a query term.
     */
    static final Set<String> validOperators = new HashSet<String>();

    private static final long serialVersionUID = -6735102062972591528L;

    // Add all valid operators to the validOperators variable.
    static
    {
        validOperators.add("=");
        validOperators.add("<=");
        validOperators.add(">=");
        validOperators.add("<");
        validOperators.add(">");
        validOperators.add("like");
        validOperators.add("between");
        validOperators.add("contains");
        validOperators.add("in");

        validOperators.add("<>");
        validOperators.add("is null");
        validOperators.add("is not null");
        // Empty and null are accepted operators; matches treats a null operator as matching
        // everything.
        validOperators.add("");

        validOperators.add(null);
    }

    // ADD all valid task fields to validTaskFields variable.
    static
    {
        // Bare property names known for task info, the same kind of names that getFieldExpressions
        // wraps in "#{currentTask.taskInfo.}".
        validTaskFields.add("status");
        validTaskFields.add("name");
        validTaskFields.add("description");
        validTaskFields.add("priority");
        validTaskFields.add("expireDate");
        validTaskFields.add("createdDate");
        validTaskFields.add("lastModifiedDate");
        validTaskFields.add("lastAcceptedDate");
        validTaskFields.add("createdBy");
        validTaskFields.add("lastModifiedBy");
        validTaskFields.add("lastAcceptedBy");
        validTaskFields.add("taskID");
        validTaskFields.add("taskTypeID");
        validTaskFields.add("acceptedByList");
        validTaskFields.add("assignedToList");
        validTaskFields.add("delegatedToList");
        validTaskFields.add("delegatedFromList");
        validTaskFields.add("processInstanceID");
        validTaskFields.add("processModelID");
        validTaskFields.add("processModelVersion");
        validTaskFields.add("stepID");
        validTaskFields.add("stepIteration");
        validTaskFields.add("auditContext");
        validTaskFields.add("customTaskID");

        validTaskFields.add("currentUserAccepted");

        validTaskFields.add("parentTaskID");
        validTaskFields.add("collaborationProcessID");
        validTaskFields.add("isVotable");
    }

    /**
     * Call this method to reset the internal state of this object to reflect a
     * new value of m_value. The internal state may become out of sync between
     * calls to setValue and matches, therefore this should be called whenever
     * that is done, or before calling matches. The internal state is kept in
     * transient fields so that it is not serialized.
     */
    protected void reset()
    {
        // A rebuilt pattern picks up the current value and case flag on the next like or not like
        // test.
        m_valuePattern = null;
        m_matched = false;
    }

    /**
     * Returns true if the operator stored in this object is a unary operator thereby not requiring an m_value to be set.
     */
    public boolean isUnaryOperator()
    {
        boolean retVal = false;
        if (m_operator != null) {
            // isValueEmpty and toString both use this test to decide whether a term needs a value.
            retVal = m_operator.equals("is empty") || m_operator.equals("is not empty") || m_operator.equals("is not null") || m_operator.equals("is null");
        }
        return retVal;
    }

    public boolean isValueEmpty()
    {
        // A zero-length Object[], as left by an in value string with no tokens, counts as empty; a
        // unary operator is never empty.
        return ((m_value == null || "".equals(m_value) || ((m_value instanceof Object[]) && Array.getLength(m_value) == 0)) && !isUnaryOperator());
    }
    
    @Override
    public String toString()
    {
        // A term without a value renders as an empty string unless its operator needs no value.
        if ((m_value == null) && !isUnaryOperator())
            return "";

        StringBuffer b = new StringBuffer();
        if (m_fields != null)
        {
            // Several fields render as "{a,b}" joined by the comma delimiter. A term holding only
            // bindings shows its first expression string.
            if (m_fields.length == 1)
                b.append(m_fields[0]);
            else
            {
                b.append("{");
                for (int i = 0; i < m_fields.length; i++)
                {
                    b.append(m_fields[i]);
                    if (i < m_fields.length - 1)
                        b.append(FIELD_DELIMITERS);
                }
                b.append("}");
            }
        }
        else if (fieldBindings != null && fieldBindings.length > 0)
            b.append(fieldBindings[0].getExpressionString());
        else
            b.append("<no fields>");
        b.append(" ");

        b.append(m_operator);
        if (!isUnaryOperator())
        {
            b.append(" ");
            b.append(StringTools.toString(m_value));
        }

        return b.toString();
    }

    /**
     * Splits each input on commas, trims each token and keeps the text after the last ':'. Blank
     * pieces are dropped: {"a, 1:b", "", " :c"} gives {"a", "b", "c"}. A null or empty input gives
     * an empty array.
     */
    private String[] parseStringArray(String... values)
    {
        List<String> fieldList = new ArrayList<String>(11);
        if (values != null && Array.getLength(values) > 0)
        {
            for (String field : values)
            {
                if (StringTools.notEmpty(field))
                {
                    StringTokenizer st = new StringTokenizer(field, FIELD_DELIMITERS);
                    while (st.hasMoreTokens())
                    {
                        String newField = st.nextToken().trim();
                        if (StringTools.notEmpty(newField))
                        {
                            // keep only the part after the last task type index delimiter
                            StringTokenizer st2 = new StringTokenizer(newField, TASK_TYPE_INDEX_FIELD_DELIMITERS);
                            String value = null;
                            while (st2.hasMoreTokens())
                            {
                                // The loop leaves the last token, so "x:y:z" keeps "z" and "y:"
                                // keeps "y".
                                value = st2.nextToken().trim();
                            }
                            if (StringTools.notEmpty(value))
                            {
                                fieldList.add(value);
                            }
                        }
                    }
                }
            }
        }
        String[] result = new String[]{};
        if (fieldList.size() > 0)
        {
            result = new String[fieldList.size()];
            result = fieldList.toArray(result);
        }
        return result;
    }
}
