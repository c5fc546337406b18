package com.jalnetec.nb;

/**
 * Engine option set that RequestOptions carries and copies by reference. Nothing reads it yet, so
 * it declares no members.
 */
public interface OptionSet
{
}
