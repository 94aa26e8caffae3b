package com.talrero.caf.common;

public class XMLUtil {
    public static class NodeListIterator {}
    public static class SingleNodeIterator {}
}
