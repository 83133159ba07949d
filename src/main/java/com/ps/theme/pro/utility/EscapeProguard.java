package com.ps.theme.pro.utility;

/**
 * Marks the classes that fastjson fills by their field names, so that shrinking keeps them.
 */
public interface EscapeProguard {
}
