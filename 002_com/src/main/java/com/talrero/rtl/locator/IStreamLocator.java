package com.talrero.rtl.locator;

public interface IStreamLocator {
}
