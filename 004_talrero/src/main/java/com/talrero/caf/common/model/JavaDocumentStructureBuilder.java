package com.talrero.caf.common.model;

public class JavaDocumentStructureBuilder {
    public interface IJavaTypeFieldInfo {}
}
