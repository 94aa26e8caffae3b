/*
 * Makes a serializable list of views that carries its paging cookie and can sort itself, either by
 * a comparator or by its own rule.
 */
package com.talrero.portal.service.view;

import com.talrero.portal.PortalException;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;

public interface IListView<T> extends List<T>, Serializable
{
    public IPagingCookie getCookie();

    public void setCookie(IPagingCookie cookie);

    @Override
    public void sort(Comparator<? super T> c);

    public void sort() throws PortalException;
}
