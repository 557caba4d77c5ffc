/*
 * Callback through which an adapter asks its owner for more data.
 */
package com.dratezo.vista.adapter;

public interface IAdapterListener
{
    public void getMoreData();
}
