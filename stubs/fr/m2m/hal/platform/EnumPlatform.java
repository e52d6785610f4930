/*
 * Stand-in for the HAL library's platforms, here only the emulated ones.
 */
package fr.m2m.hal.platform;

public enum EnumPlatform {
	GEKKO_EMU, MANTIS_EMU, SALAMANDER_EMU, PANTHER_EMU
}
