package com.talrero.common.search.form.impl;

public class NoI18NDisplayFieldInfo
{
}
