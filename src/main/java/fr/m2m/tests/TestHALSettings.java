/*
 * Checks HAL settings export for regressions. For each reference HAL_fullSettingsData.xml it
 * regenerates HAL_settings.bin and compares it byte for byte with the stored reference binary.
 * testAllConfigs walks a reference tree laid out as platform/firmware/case folders, while
 * testOneConfigOnly runs a single case described by system properties. Both go through testConfig,
 * which reads the settings id from the reference binary, drives the HAL through exportHALSettings
 * into the output folder, then compares the two files and logs PASS or FAIL. Folder names and
 * property values must be names that getPlatform, getMuxUs and getFirmwareCategory accept, or an
 * UnsupportedOperationException ends the run.
 */
package fr.m2m.tests;

import fr.cea.impact.core.LogSettings;
import fr.m2m.hal.HAL;
import fr.m2m.hal.IHAL;
import fr.m2m.hal.exceptions.HALException;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.Stack;

public class TestHALSettings {
	
	/**
	 * Runs the single case named by the system properties when SETTINGS_REF is set, else the whole
	 * reference tree.
	 */
	public static void main(String[] args) throws IOException {
		IHAL hal = new HAL();
		if(System.getProperty("SETTINGS_REF") != null) {
			testOneConfigOnly(hal);
		} else {
			testAllConfigs(hal);
		}
	}
	
	/**
	 * Outputs go to HALSettings_Cur, a tree that mirrors the reference tree's relative paths. Both
	 * trees sit under GEK_APP_HOME.
	 */
	private static void testAllConfigs(IHAL hal) throws IOException {
		File gekAppHomeFile = new File(System.getenv("GEK_APP_HOME"));
		File multiRefRoot = new File(gekAppHomeFile, "tmp/HALSettings_Ref");
		File multiDstRoot = new File(gekAppHomeFile, "tmp/HALSettings_Cur");
		testAll(hal, multiRefRoot, multiDstRoot);
	}
	
	/**
	 * SETTINGS_REF and SETTINGS_CUR are paths relative to GEK_APP_HOME, and SETTINGS_REF also
	 * serves as the test name in the log. The PLATFORM property feeds both the platform lookup and
	 * the mux lookup. The pass/fail result appears only in the log line.
	 */
	public static void testOneConfigOnly(IHAL hal) throws IOException {
		File gekAppHomeFile = new File(System.getenv("GEK_APP_HOME"));
		final EnumPlatform enumPlatform = getPlatform(System.getProperty("PLATFORM"));
		final EnumMuxUS enumMuxUs = getMuxUs(System.getProperty("PLATFORM"));
		final EnumFirmwareCategory enumFirmwareCategory = getFirmwareCategory(System.getProperty("FIRMWARE"));
		final String settingsRef = System.getProperty("SETTINGS_REF");
		final String settingsCur = System.getProperty("SETTINGS_CUR");
		testConfig(hal, enumPlatform, enumMuxUs, enumFirmwareCategory, settingsRef, new File(gekAppHomeFile, settingsRef), new File(gekAppHomeFile, settingsCur));
	}
	
	/**
	 * A switch on a null string throws NullPointerException, so an unset property fails here
	 * before any HAL work starts.
	 */
	public static EnumPlatform getPlatform(String platformName) {
		switch(platformName) {
			case "Gekko": return EnumPlatform.GEKKO_EMU;
			case "Mantis": return EnumPlatform.MANTIS_EMU;
			// The three Salamander names share one platform and differ only in the mux that
			// getMuxUs returns.
			case "Salamander_64x128": case "Salamander_64x64": case "Salamander_32x128": return EnumPlatform.SALAMANDER_EMU;
			case "Panther": return EnumPlatform.PANTHER_EMU;
			default: throw new UnsupportedOperationException();
		}
	}
	
	public static EnumMuxUS getMuxUs(String platformName) {
		switch(platformName) {
			case "Gekko": return EnumMuxUS.MUX_64x64;
			case "Mantis": return EnumMuxUS.MUX_16x64;
			case "Salamander_64x128": return EnumMuxUS.MUX_64x128;
			case "Salamander_64x64": return EnumMuxUS.MUX_64x64;
			case "Salamander_32x128": return EnumMuxUS.MUX_32x128;
			case "Panther": return EnumMuxUS.MUX_128x128;
			default: throw new UnsupportedOperationException();
		}
	}
	
	public static EnumFirmwareCategory getFirmwareCategory(String firmwareCategoryName) {
		switch(firmwareCategoryName) {
			case "Standard": return EnumFirmwareCategory.STANDARD;
			case "TFM": return EnumFirmwareCategory.TFM;
			case "ATFM": return EnumFirmwareCategory.ATFM;
			default: throw new UnsupportedOperationException();
		}
	}
	
	private static void testAll(IHAL hal, File refRoot, File dstRoot) throws IOException {
		boolean globalResult = true;
		
		File[] refPlatform = refRoot.listFiles(new FileFilter() {
			public boolean accept(File pathname) {
				return pathname.isDirectory();
			}
		});
		
		// The output platform folder has the same name as the reference one, and that name selects
		// both the platform and the mux.
		for(File platform : refPlatform) {
			File platformDst = new File(dstRoot, platform.getName());
			
			EnumPlatform enumPlatform = getPlatform(platformDst.getName());
			EnumMuxUS enumMuxUS = getMuxUs(platformDst.getName());
			
			File[] refFirmware = platform.listFiles(new FileFilter() {
				public boolean accept(File pathname) {
					return pathname.isDirectory();
				}
			});
			
			for(File firmware : refFirmware) {
				EnumFirmwareCategory firmwareCategory = getFirmwareCategory(firmware.getName());
				
				LogSettings.printLn("[INFO] Platform=" + enumPlatform + "  MuxUS=" + enumMuxUS + "  Firmware=" + firmwareCategory);
				
				
				// The explicit stack gives a depth-first walk of the firmware subtree. The filter
				// pushes only directories and settings XML files, matched case-insensitively, so
				// every non-directory that is popped is a settings file whose parent folder is one
				// test case.
				Stack<File> files = new Stack<>();
				files.push(firmware);
				
				do {
					File file = files.pop();
					
					if(file.isDirectory()) {
						File[] items = file.listFiles(new FileFilter() {
							public boolean accept(File pathname) {
								return pathname.isDirectory() || pathname.getName().equalsIgnoreCase("HAL_fullSettingsData.xml");
							}
						});
						
						if(items != null) {
							for(File item : items) {
								files.push(item);
							}
						}
					} else {
						// Stripping refRoot's absolute path from the case folder leaves its
						// relative path, which is then re-rooted under dstRoot. For example, with
						// refRoot /r and case folder /r/Gekko/TFM/a, the suffix is /Gekko/TFM/a
						// and the output goes to dstRoot/Gekko/TFM/a.
						File dst = new File(dstRoot, file.getParentFile().getAbsolutePath().substring(refRoot.getAbsolutePath().length()));
						// The test name is the case path relative to the firmware folder, and the
						// +1 skips the separator, so /r/Gekko/TFM/a gives "a". The &= lets every
						// case run, but any single failure turns the global result into FAIL.
						globalResult &= testConfig(hal, enumPlatform, enumMuxUS, firmwareCategory, file.getParentFile().getAbsolutePath().substring(firmware.getAbsolutePath().length() + 1), file.getParentFile(), dst);
					}
				} while(files.size() > 0);
			}
		}
		
		LogSettings.printLn("[INFO] ----------------------------------------------------");
		LogSettings.printLn((globalResult ? "[PASS]" : "[FAIL]") + " All test done !");
	}
	
	private static boolean testConfig(IHAL hal, EnumPlatform enumPlatform, EnumMuxUS enumMuxUS, EnumFirmwareCategory enumFirmwareCategory, String testName, File refRoot, File dstRoot) throws IOException {
		File ref = new File(refRoot, "HAL_settings.bin");
		File bin = new File(dstRoot, "HAL_settings.bin");
		
		// The id is read before the export so that setSettingsId stamps the regenerated binary
		// with the same id as the reference.
		int settingsId = getSettingsId(ref);
		
		// Export errors are printed and fail the case, so a stale file left at the output path
		// from an earlier run cannot pass for a failed export.
		boolean exported = true;
		try {
			exportHALSettings(hal, enumPlatform, enumMuxUS, enumFirmwareCategory, new File(refRoot, "HAL_fullSettingsData.xml"), dstRoot, settingsId);
		} catch(Throwable t) {
			t.printStackTrace();
			exported = false;
		}
		
		boolean binaryFileIdentical = exported && compareBinaryFile(ref, bin);
		StringBuilder sb = new StringBuilder();
		sb.append(binaryFileIdentical ? "[PASS]" : "[FAIL]").append(" ").append(testName);
		sb.append("   Compare:");
		sb.append(" - <" + ref.getAbsolutePath() + ">");
		sb.append(" - <" + bin.getAbsolutePath() + ">");
		sb.append(" Result: " + (binaryFileIdentical ? "identical" : "different"));
		LogSettings.printLn(sb.toString());
		return binaryFileIdentical;
	}
	
	private static int getSettingsId(File settingsFile) {
		try(InputStream bin = new BufferedInputStream(new FileInputStream(settingsFile))) {
			// The first 8 bytes are decoded in native byte order, so the reference binary must
			// match the endianness of the machine running the test.
			byte[] bytes = new byte[8];
			bin.read(bytes);
			ByteBuffer bb = ByteBuffer.wrap(bytes);
			bb.order(ByteOrder.nativeOrder());
			IntBuffer data = bb.asIntBuffer();
			// the settings id is the second int of the file
			data.get();
			return data.get();
		} catch(IOException e) {
			throw new HALException(e);
		}
	}
	
	
	private static void exportHALSettings(IHAL hal, EnumPlatform enumPlatform, EnumMuxUS enumMuxUS, EnumFirmwareCategory enumFirmwareCategory, File halSettingsFile, File halExportRoot, int settingsId) throws IOException {
		try {
			File halRootFile = new File(System.getenv("GEK_APP_HOME"), "HAL");
			// The same HAL instance serves every case. It runs initialize, select, open, load,
			// configure, set id, export, close and unselect, in that order. The finally block
			// always calls terminate, so the next case starts again from initialize.
			hal.initialize(halRootFile, halRootFile, halRootFile, enumPlatform, enumMuxUS);
			
			// Firmware opening and configuration are timed separately. The chrono restarts after
			// loadSettings, so load time is not counted.
			LogSettings.Chrono chrono = new LogSettings.Chrono();
			chrono.start();
			
			hal.selectFirmware(enumFirmwareCategory);
			hal.openFirmware();
			
			chrono.stop();
			LogSettings.printLn("OpenFirmware" + chrono.getDeltaMsStr(""));
			
			IFullSettingsData data = hal.loadSettings(halSettingsFile);
			chrono.start();
			hal.configure(data);
			hal.setSettingsId(settingsId);
			chrono.stop();
			LogSettings.printLn("Configure" + chrono.getDeltaMsStr(""));
			
			hal.exportCurrentSettings(halExportRoot.getAbsolutePath());
			
			hal.closeFirmware();
			
			hal.unselectFirmware();
		} finally {
			if(hal != null) {
				hal.terminate();
			}
		}
	}

	private static boolean compareBinaryFile(File file1, File file2) {
		// Checking lengths first skips reading when sizes differ. A missing output file reports
		// length 0, so it differs from any non-empty reference.
		if(file1.length() != file2.length()) {
			return false;
		}
		
		try(InputStream in1 = new BufferedInputStream(new FileInputStream(file1))) {
			try(InputStream in2 = new BufferedInputStream(new FileInputStream(file2))) {
				int value1;
				// Equal lengths mean both streams reach -1 on the same iteration. That makes the
				// final compared pair -1 against -1, which ends the loop with a match.
				do {
					value1 = in1.read();
					int value2 = in2.read();
					
					if(value1 != value2) {
						return false;
					}
				} while(value1 >= 0);
				
				return true;
			}
		} catch(IOException e) {
			throw new HALException(e);
		}
	}
}
