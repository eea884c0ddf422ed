/*
 * Rows store the constant's name() text, such as "SOUND", not the enum value.
 */
package com.selmevel.relaxingnaturesounds.models.enums;

/**
 * Values of SoundsItem.type for list rows: an ad row or a sound row.
 */
public enum ListItemType {
    AD, SOUND
}
