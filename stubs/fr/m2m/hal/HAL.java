/*
 * Stand-in for the HAL library and the emulated device that it drives (every platform here is an
 * _EMU one). It loads the settings values from HAL_fullSettingsData.xml, makes them the device's
 * current settings and exports them, with the id, platform, mux and firmware, as HAL_settings.bin.
 */
package fr.m2m.hal;

import fr.m2m.hal.exceptions.HALException;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class HAL implements IHAL {
	private EnumPlatform platform;
	private EnumMuxUS muxUs;
	private EnumFirmwareCategory firmwareCategory;
	private List<Integer> currentValues = new ArrayList<>();
	private int settingsId;
	
	// the values of the settings file, in document order
	private static class SettingsData implements IFullSettingsData {
		private final List<Integer> values = new ArrayList<>();
	}
	
	public void initialize(File halRoot, File firmwareRoot, File settingsRoot, EnumPlatform platform, EnumMuxUS muxUs) {
		// the emulated device needs none of the three folders
		this.platform = platform;
		this.muxUs = muxUs;
	}
	
	public void selectFirmware(EnumFirmwareCategory firmwareCategory) {
		this.firmwareCategory = firmwareCategory;
	}
	
	// nothing to open or close on the emulated device
	public void openFirmware() {
	}
	
	public IFullSettingsData loadSettings(File settingsFile) {
		try {
			SettingsData data = new SettingsData();
			Node root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(settingsFile).getDocumentElement();
			for(Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
				if(node.getNodeType() == Node.ELEMENT_NODE) {
					data.values.add(Integer.parseInt(node.getTextContent().trim()));
				}
			}
			return data;
		} catch(IOException | ParserConfigurationException | SAXException | NumberFormatException e) {
			throw new HALException(e);
		}
	}
	
	public void configure(IFullSettingsData data) {
		currentValues = ((SettingsData) data).values;
	}
	
	public void setSettingsId(int settingsId) {
		this.settingsId = settingsId;
	}
	
	// ints in native byte order: count, id, platform, mux, firmware, then each value
	public void exportCurrentSettings(String exportFolder) throws IOException {
		File folder = new File(exportFolder);
		folder.mkdirs();
		ByteBuffer bb = ByteBuffer.allocate(4 * (5 + currentValues.size())).order(ByteOrder.nativeOrder());
		bb.putInt(currentValues.size()).putInt(settingsId);
		bb.putInt(platform.ordinal()).putInt(muxUs.ordinal()).putInt(firmwareCategory.ordinal());
		for(int value : currentValues) {
			bb.putInt(value);
		}
		Files.write(new File(folder, "HAL_settings.bin").toPath(), bb.array());
	}
	
	public void closeFirmware() {
	}
	
	public void unselectFirmware() {
		firmwareCategory = null;
	}
	
	public void terminate() {
		platform = null;
		muxUs = null;
		firmwareCategory = null;
		currentValues = new ArrayList<>();
		settingsId = 0;
	}
}
