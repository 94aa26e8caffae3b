package com.talrero.caf.common.model;

/**
 * Describes the fields of a document type, such as the properties of a Java bean class.
 */
public interface IDocumentStructureProvider {

    public interface IFieldInfo {

        public String getFieldName();

        /**
         * True for fields holding several values (arrays and collections).
         */
        public boolean isArray();

        /**
         * True for fields whose values are not simple values (numbers, text, booleans,
         * characters, enums).
         */
        public boolean isComplexType();

        /**
         * True when the field can be read but not set.
         */
        public boolean isReadOnly();
    }

    public interface IDocumentInfo {

        /**
         * Each field describes one property of the document type.
         */
        public IFieldInfo[] getFields();
    }

    public IDocumentInfo getDocumentInfo();
}
