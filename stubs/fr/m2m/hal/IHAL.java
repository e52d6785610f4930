/*
 * Stand-in for the HAL library's interface, with the methods that TestHALSettings calls.
 */
package fr.m2m.hal;

import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;

import java.io.File;
import java.io.IOException;

public interface IHAL {
	
	void initialize(File halRoot, File firmwareRoot, File settingsRoot, EnumPlatform platform, EnumMuxUS muxUs);
	
	void selectFirmware(EnumFirmwareCategory firmwareCategory);
	
	void openFirmware();
	
	IFullSettingsData loadSettings(File settingsFile);
	
	void configure(IFullSettingsData data);
	
	void setSettingsId(int settingsId);
	
	void exportCurrentSettings(String exportFolder) throws IOException;
	
	void closeFirmware();
	
	void unselectFirmware();
	
	void terminate();
}
