/*
 * Negative key codes for the red, green and soft keys, as shared constants.
 */
package com.talvador.games.nokia;

public interface KeyDefinition
{
    public static final int KEY_RED				= -11;
    public static final int KEY_GREEN			= -10;
    public static final int KEY_RIGHTSOFTKEY	= -7;
    public static final int KEY_LEFTSOFTKEY		= -6;
}
