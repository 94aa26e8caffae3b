/*
 * Holds an in-memory description of one database table (name, schema, fields, a single primary-key
 * field, foreign keys, indexes and an options bit mask) and passes itself to a vendor-specific
 * BaseDBCoder to produce DDL and query text. initializeDatabaseMetadata must run before any
 * generate method, because the coder stays null until then. The add methods replace any existing
 * entry with the same name, compared case-insensitively, and removing a field also drops the
 * indexes and foreign keys built on it. Callers read the collections through read-only views.
 */
package com.talrero.portal.service.meta2.dbo.impl;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Implements class responsible for generating SQL query and scripts for dbVendors
 * to lighten the coding
 */
public class Table implements Serializable {
    private static final long serialVersionUID = -8512229768862633970L;

    /**
     * standard database behavior
     */
    public static final int OPTION_NONE = 0;

    /**
     * Bit flag for m_options; setOptions replaces the whole mask, so flags must be combined with |
     * before they are passed in.
     */
    public static final int OPTION_NO_QUOTED_IDENTIFIERS = 0x01;

    /**
     * Column description paired with an optional mapped property; it has no setters, so
     * Table.addField fills its package-private fields directly.
     */
    public class Field extends TableOwnerObject {
        String m_mappedPropertyName;
        int m_mappedPropertyType;
        int m_mappedPropertySize;
        String m_fieldName;
        boolean m_isNullable;
        String m_defaultValue;
        int m_size;
        int m_type;
        boolean m_isSizeUTF8Adjusted;

        public Field(Table table) {
            super(table);
        }

        public String getMappedPropertyName() {
            return m_mappedPropertyName;
        }

        public String getFieldName() {
            return m_fieldName;
        }

        public boolean isNullable() {
            return m_isNullable;
        }

        public String getDefaultValue() {
            return m_defaultValue;
        }

        public int getMappedPropertyType() {
            return m_mappedPropertyType;
        }

        public int getSize() {
            return m_size;
        }

        public int getType() {
            return m_type;
        }
    }

    public class Index extends TableOwnerObject {
        String m_indexName;
        List<Field> m_indexFields;
        boolean m_isUnique;

        public Index(Table table) {
            super(table);
        }

        public String getIndexName() {
            return m_indexName;
        }

        public List<Field> getIndexFields() {
            return m_indexFields;
        }

        public boolean isUnique() {
            return m_isUnique;
        }
    }

    public class ForeignKey  extends TableOwnerObject {
        String m_fkName;
        Field m_foreignKeyField;
        Table m_referenceTable;
        Field m_referenceKeyField;
        boolean m_cascadeDelete;

        public ForeignKey(Table table) {
            super(table);
        }

        public String getFkName() {
            return m_fkName;
        }
        public Field getForeignKeyField() {
            return m_foreignKeyField;
        }
        public Table getReferenceTable() {
            return m_referenceTable;
        }
        public Field getReferenceKeyField() {
            return m_referenceKeyField;
        }
        public boolean isCascadeDelete() {
            return m_cascadeDelete;
        }
    }

    /**
     * Common base that records the owning Table; within this class each subclass is created with
     * this, so m_table is the same Table as the enclosing instance.
     */
    public abstract class TableOwnerObject {
        Table m_table;

        protected TableOwnerObject(Table table) {
            m_table = table;
        }
    }

    String m_tableName = null;
    String m_schemaName = null;
    /**
     * Only one field can be the primary key; definePrimaryKey overwrites it.
     */
    Field m_pkField = null;
    List<Field> m_fields = new ArrayList<Field>();
    List<ForeignKey> m_foreignKeys = new ArrayList<ForeignKey>();
    List<Index> m_indexes = new ArrayList<Index>();
    int m_options = OPTION_NONE;
    /**
     * Null until initializeDatabaseMetadata runs; every generate method dereferences it, so
     * calling one earlier throws NullPointerException.
     */
    BaseDBCoder m_dbCoder = null;

    public Table(String tableName) {m_tableName = tableName;}
    public void setTableName(String tableName) {m_tableName = tableName;}
    public void setOptions(int options) {m_options = options;}

    public String getSchemaName() {
        return m_schemaName;
    }

    public void setSchemaName(String m_schemaName) {
        this.m_schemaName = m_schemaName;
    }


    public int getOptions() {return m_options;}
    /**
     * The coder is chosen from the connection first because initTable is then called on that coder
     * with this table.
     */
    public void initializeDatabaseMetadata(Connection connection) throws SQLException {
        m_dbCoder = BaseDBCoder.createDBCoder(connection);
        m_dbCoder.initTable(this);
    }
    public SQLStatement generateCreateTableDDL() throws SQLException {
        return m_dbCoder.generateCreateTableDDL(this);
    }
    public SQLStatement generateCreatePKDDL() throws SQLException {
        return m_dbCoder.generateCreatePKDDL(this);
    }
    public SQLStatement generateCreateIndexesDDL() throws SQLException {
        return m_dbCoder.generateCreateIndexesDDL(this);
    }

    public SQLStatement generateCreateFKsDDL() throws SQLException {
        return m_dbCoder.generateCreateFKsDDL(this);
    }
    public SQLStatement generateCreateFKTriggersDDL() throws SQLException {
        return m_dbCoder.generateFKTriggersDDL(this);
    }

    public SQLStatement generateDropTableDDL() throws SQLException {
        return m_dbCoder.generateDropTableDDL(this);
    }

    public SQLStatement generateDropFKTriggersDDL() throws SQLException {
        return m_dbCoder.generateDropFKTriggersDDL(this);
    }

    /**
     * This table is passed to the coder as the target next to sourceTable; both field lists are
     * forwarded unchanged.
     */
    public SQLStatement generateUpgradeTableDDL(Table sourceTable, List<Field> fieldManager, List<Field> upgradeFields) throws SQLException {
        return m_dbCoder.generateUpgradeTableDDL(sourceTable, this, fieldManager, upgradeFields);
    }

    public String generateSelectByPKQuery(List<Field> keyFields) {
        return m_dbCoder.generateSelectByPKQuery(this, keyFields);
    }
    public String generateSelectAllQuery(List<Field> keyFields, Field skipField, boolean skipAdd) {
        return m_dbCoder.generateSelectAllQuery(this, skipField, skipAdd);
    }
    public String generateInsertQuery(List<Field> dataFields) {
        return m_dbCoder.generateInsertQuery(this, dataFields);
    }
    public String generateUpdateByPKQuery(List<Field> UpdateFields) {
        return m_dbCoder.generateUpdateByPKQuery(this, UpdateFields);
    }
    public String generateDeleteByPKQuery() {
        return m_dbCoder.generateDeleteByPKQuery(this);
    }
    public String generateDeleteAllQuery() {
        return m_dbCoder.generateDeleteAllQuery(this);
    }

    /**
     * Passes a null property name and zero property size and type; deleteField(null) returns at
     * once, so only an existing column named fieldName is replaced.
     */
    public Field addField(String fieldName, int size, int type, boolean bgenerateInMappedProperty, String defaultValue) {
        return addField(null, 0, 0, fieldName, type, size,  bgenerateInMappedProperty, defaultValue);
    }

    /**
     * Deleting by both names first keeps names unique: with an existing column "ID", adding
     * property "id" for column "USER_ID" removes "ID", because deleteField matches either name
     * case-insensitively, and also removes that column's indexes and foreign keys.
     */
    public Field addField(String mappedPropertyName, int mappedPropertySize,
        int mappedPropertyType, String fieldName,
        int type, int size, boolean bgenerateInMappedProperty, String defaultValue)
    {
        deleteField(mappedPropertyName);
        deleteField(fieldName);

        Field field = new Field(this);
        field.m_mappedPropertyName   = mappedPropertyName;
        field.m_mappedPropertyType   = mappedPropertyType;
        field.m_mappedPropertySize   = mappedPropertySize;
        field.m_fieldName   = fieldName;
        field.m_size        = size;
        field.m_type        = type;
        field.m_isNullable  = bgenerateInMappedProperty;
        field.m_defaultValue= defaultValue;
        m_fields.add(field);
        return field;
    }

    /**
     * Linear, case-insensitive scan that returns the first match; fields with no column name are
     * skipped, and a null argument matches nothing, since equalsIgnoreCase(null) is false.
     */
    public Field getField(String fieldName) {
        for (Iterator<Field> iterator = m_fields.iterator(); iterator.hasNext();) {
            Field field = iterator.next();
            if (field.m_fieldName != null) {
                if (field.m_fieldName.equalsIgnoreCase(fieldName)) {
                    return field;
                }
            }
        }
        return null;
    }

    /**
     * Same scan as getField, but against the mapped property name; columns added without a
     * property are never found.
     */
    public Field getFieldByPropertyName(String propertyName) {
        for (Iterator<Field> iterator = m_fields.iterator(); iterator.hasNext();) {
            Field field = iterator.next();
            if (field.m_mappedPropertyName != null) {
                if (field.m_mappedPropertyName.equalsIgnoreCase(propertyName)) {
                    return field;
                }
            }
        }
        return null;
    }


    /**
     * One name is checked against both the column name and the mapped property name; only the
     * first matching field is removed, and the cleanup below then works on that field.
     */
    public Field deleteField(String fieldName) {
        if (fieldName==null) return null;
        Field deletedField = null;
        for (int i=0; i<m_fields.size(); i++) {

            Field field = m_fields.get(i);
            if (fieldName.equalsIgnoreCase(field.m_fieldName)
                || fieldName.equalsIgnoreCase(field.m_mappedPropertyName))
            {
                deletedField=m_fields.remove(i);
                break;
            }
        }

        // An index naming the removed field is dropped as a whole, not shortened, even when it
        // covers other columns too.
        for (Iterator<Index> iterator = m_indexes.iterator(); iterator.hasNext();) {
            Index index= iterator.next();
            if (index.m_indexFields.contains(deletedField)) {
                iterator.remove();
            }
        }

        // Matches by identity and only on this table's own key column; a foreign key whose
        // m_referenceKeyField is the removed field stays.
        for (Iterator<ForeignKey> iterator = m_foreignKeys.iterator(); iterator.hasNext();) {
            ForeignKey fk = iterator.next();
            if (fk.m_foreignKeyField == deletedField) {
                iterator.remove();
            }
        }

        return deletedField;
    }

    /**
     * Stores the reference only; it isn't checked against m_fields, and deleteField leaves it
     * unchanged.
     */
    public void definePrimaryKey(Field field) {
        m_pkField = field;
    }

    /**
     * A foreign key with the same name, compared case-insensitively, is removed first, so adding
     * twice under one name keeps only the newer definition.
     */
    public ForeignKey addForeignKey(String fkName, Field foreignKeyField, Table referenceTable,
        Field referenceKeyField, boolean cascadeDelete)
    {
        deleteForeignKey(fkName);
        ForeignKey fk = new ForeignKey(this);
        fk.m_fkName = fkName;
        fk.m_foreignKeyField = foreignKeyField;
        fk.m_referenceTable = referenceTable;
        fk.m_referenceKeyField = referenceKeyField;
        fk.m_cascadeDelete =cascadeDelete;
        m_foreignKeys.add(fk);
        return fk;
    }

    /**
     * Removes and returns the first case-insensitive name match, or returns null if none matches.
     */
    public ForeignKey deleteForeignKey(String fkName) {
        for (Iterator<ForeignKey> iterator = m_foreignKeys.iterator(); iterator.hasNext();) {
            ForeignKey fk = iterator.next();
            if (fkName.equalsIgnoreCase(fk.m_fkName)) {
                iterator.remove();
                return fk;
            }
        }
        return null;
    }
    /**
     * The caller's list is stored as given, not copied, so later changes to it alter this index
     * and what deleteField finds in it.
     */
    public Index addIndex(String indexName, List<Field> indexFields, boolean unique) {
        deleteIndex(indexName);
        Index index = new Index(this);
        index.m_indexName  = indexName;
        index.m_isUnique   = unique;
        index.m_indexFields= indexFields;
        m_indexes.add(index);
        return index;
    }

    /**
     * Removes and returns the first case-insensitive name match, or returns null if none matches.
     */
    public Index deleteIndex(String indexName) {
        for (Iterator<Index> iterator = m_indexes.iterator(); iterator.hasNext();) {
            Index index = iterator.next();
            if (indexName.equalsIgnoreCase(index.m_indexName)) {
                iterator.remove();
                return index;
            }
        }
        return null;
    }

    public String getTableName() {
        return m_tableName;
    }

    public Field getPkField() {
        return m_pkField;
    }

    /**
     * The view is backed by m_fields, so later addField or deleteField calls show through it;
     * changes made through it throw UnsupportedOperationException.
     */
    public List<Field> getFields() {
        return Collections.unmodifiableList(m_fields);
    }

    public List<ForeignKey> getForeignKeys() {
        return Collections.unmodifiableList(m_foreignKeys);
    }

    public List<Index> getIndexes() {
        return Collections.unmodifiableList(m_indexes);
    }

}
