package com.talrero.caf.common.model;

public interface IDocumentStructureProvider {
    public interface IFieldInfo {}
}
