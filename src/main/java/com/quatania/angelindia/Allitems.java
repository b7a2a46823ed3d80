package com.quatania.angelindia;

/**
 * The flat list's name for a menu or catalogue entry: the same record as MainItem.
 */
public class Allitems extends MainItem {
}
