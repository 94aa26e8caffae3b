package com.talrero.rtl.util.obj;

public interface IPortalFileBean {
}
