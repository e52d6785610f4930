/*
 * Stand-in for the HAL library's firmware categories.
 */
package fr.m2m.hal.fw;

public enum EnumFirmwareCategory {
	STANDARD, TFM, ATFM
}
