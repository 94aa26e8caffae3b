package com.talrero.rtl.event;

public interface IUsingPortletClassloader {
}
