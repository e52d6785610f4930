/*
 * Stand-in for the HAL library's full settings data, which TestHALSettings only hands from
 * loadSettings to configure.
 */
package fr.m2m.hal.settings.data.interfaces.full;

public interface IFullSettingsData {
}
