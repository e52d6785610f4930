/*
 * Checks the static lookups in TestHALSettings that turn a folder name into a platform, a mux
 * layout or a firmware category. Most names fix both the platform and the mux. The Salamander
 * names are the exception: they share one platform and carry their mux in a size suffix. A name
 * that matches no known value throws UnsupportedOperationException rather than returning null,
 * including names that differ only in case or that lack the suffix.
 */
package fr.m2m.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import org.junit.jupiter.api.Test;

class NameLookupTest {
	
	@Test
	void namesMapToHALValues() {
		// Gekko, for example, gives GEKKO_EMU from one lookup and MUX_64x64 from the other.
		assertEquals(EnumPlatform.GEKKO_EMU, TestHALSettings.getPlatform("Gekko"));
		assertEquals(EnumMuxUS.MUX_64x64, TestHALSettings.getMuxUs("Gekko"));
		assertEquals(EnumPlatform.MANTIS_EMU, TestHALSettings.getPlatform("Mantis"));
		assertEquals(EnumMuxUS.MUX_16x64, TestHALSettings.getMuxUs("Mantis"));
		assertEquals(EnumPlatform.PANTHER_EMU, TestHALSettings.getPlatform("Panther"));
		assertEquals(EnumMuxUS.MUX_128x128, TestHALSettings.getMuxUs("Panther"));
		
		// the Salamander names share a platform and differ in their mux
		assertEquals(EnumPlatform.SALAMANDER_EMU, TestHALSettings.getPlatform("Salamander_64x128"));
		assertEquals(EnumPlatform.SALAMANDER_EMU, TestHALSettings.getPlatform("Salamander_64x64"));
		assertEquals(EnumPlatform.SALAMANDER_EMU, TestHALSettings.getPlatform("Salamander_32x128"));
		assertEquals(EnumMuxUS.MUX_64x128, TestHALSettings.getMuxUs("Salamander_64x128"));
		assertEquals(EnumMuxUS.MUX_64x64, TestHALSettings.getMuxUs("Salamander_64x64"));
		// The suffix picks the mux, so 32x128 gives MUX_32x128.
		assertEquals(EnumMuxUS.MUX_32x128, TestHALSettings.getMuxUs("Salamander_32x128"));
		
		assertEquals(EnumFirmwareCategory.STANDARD, TestHALSettings.getFirmwareCategory("Standard"));
		assertEquals(EnumFirmwareCategory.TFM, TestHALSettings.getFirmwareCategory("TFM"));
		assertEquals(EnumFirmwareCategory.ATFM, TestHALSettings.getFirmwareCategory("ATFM"));
		
		// names are matched exactly
		assertThrows(UnsupportedOperationException.class, () -> TestHALSettings.getPlatform("Salamander"));
		// "gekko" differs from "Gekko" only in case and is still rejected.
		assertThrows(UnsupportedOperationException.class, () -> TestHALSettings.getMuxUs("gekko"));
		assertThrows(UnsupportedOperationException.class, () -> TestHALSettings.getFirmwareCategory("Tfm"));
	}
}
