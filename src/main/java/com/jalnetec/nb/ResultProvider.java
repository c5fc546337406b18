package com.jalnetec.nb;

import java.util.Vector;

import nav.sdk.ItemList;

/**
 * Finds the results (map tiles) for the keys in an ItemList; clear drops what it holds.
 */
public interface ResultProvider
{
    public Vector findResults(ItemList criteria) throws NBException;

    public void clear(boolean all);
}
