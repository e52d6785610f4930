/*
 * Runs TestHALSettings.main end to end against a reference tree under GEK_APP_HOME, captures what
 * it prints and checks the [PASS] and [FAIL] lines. clearHome deletes HOME/tmp before each test,
 * so cases and exports from one test never reach the other. checksWholeTree runs three times: with
 * placeholder references, then with the previous exports copied in as references, then with two
 * references damaged. checksOneCase selects a single case through system properties and clears
 * them afterwards.
 */
package fr.m2m.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

// Surefire sets GEK_APP_HOME to a folder under target/
class MainTest {
	/**
	 * Path.of throws a NullPointerException when GEK_APP_HOME is unset, so the class fails to load
	 * and every test fails.
	 */
	private static final Path HOME = Path.of(System.getenv("GEK_APP_HOME"));
	/**
	 * The text "24" occurs only in gain, so the replace in checksWholeTree changes gain to 25 and
	 * leaves pulseWidth at 100.
	 */
	private static final String XML = "<HAL_fullSettingsData><gain>24</gain><pulseWidth>100</pulseWidth></HAL_fullSettingsData>";
	
	@BeforeEach
	void clearHome() throws IOException {
		if(Files.exists(HOME.resolve("tmp"))) {
			try(Stream<Path> paths = Files.walk(HOME.resolve("tmp"))) {
				// Reverse order puts each child before its parent, so files and subfolders go
				// before their folder; File.delete only returns false on a non-empty folder and
				// would leave it in place.
				paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
		}
	}
	
	@Test
	void checksWholeTree() throws IOException {
		Path ref = HOME.resolve("tmp/HALSettings_Ref");
		Path cur = HOME.resolve("tmp/HALSettings_Cur");
		// The expected names below show that a case is named by its path under platform/firmware,
		// so group/b keeps its extra level.
		writeCase(ref.resolve("Gekko/TFM/a"), XML);
		writeCase(ref.resolve("Salamander_32x128/Standard/group/b"), XML);
		writeCase(ref.resolve("Gekko/TFM/c"), XML);
		
		String first = run();
		// The trailing space keeps "a" from matching a longer case name that starts with a.
		assertTrue(first.contains("[FAIL] a "), first);
		assertTrue(first.contains("[FAIL] group/b "), first);
		// One failing case is enough to turn the summary line to [FAIL].
		assertTrue(first.contains("[FAIL] All test done !"), first);
		
		// the exported files become the references
		try(Stream<Path> paths = Files.walk(cur)) {
			// Casting the stream's iterator method to Iterable lets a plain loop rethrow the
			// IOException from Files.copy, which a forEach lambda could not.
			for(Path bin : (Iterable<Path>) paths.filter(Files::isRegularFile)::iterator) {
				// For example, cur/Gekko/TFM/a/HAL_settings.bin is copied over
				// ref/Gekko/TFM/a/HAL_settings.bin, which relies on the export tree mirroring the
				// reference tree.
				Files.copy(bin, ref.resolve(cur.relativize(bin)), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		String second = run();
		assertTrue(second.contains("[PASS] a "), second);
		assertTrue(second.contains("[PASS] group/b "), second);
		assertTrue(second.contains("[PASS] All test done !"), second);
		assertFalse(second.contains("[FAIL]"), second);
		
		// a changed value and a malformed file each fail their case, even with the last good
		// export still in the output folder, and the other cases still run
		Files.writeString(ref.resolve("Gekko/TFM/a/HAL_fullSettingsData.xml"), XML.replace("24", "25"));
		// Truncated XML cannot be parsed, so case c fails in loading rather than in the
		// comparison.
		Files.writeString(ref.resolve("Gekko/TFM/c/HAL_fullSettingsData.xml"), "<HAL_fullSettingsData><gain>");
		String third = run();
		assertTrue(third.contains("[FAIL] a "), third);
		assertTrue(third.contains("[FAIL] c "), third);
		assertTrue(third.contains("[PASS] group/b "), third);
		assertTrue(third.contains("[FAIL] All test done !"), third);
	}
	
	@Test
	void checksOneCase() throws IOException {
		writeCase(HOME.resolve("tmp/one/ref"), XML);
		System.setProperty("PLATFORM", "Panther");
		System.setProperty("FIRMWARE", "ATFM");
		// Both paths are relative to HOME, matching where writeCase put the case.
		System.setProperty("SETTINGS_REF", "tmp/one/ref");
		System.setProperty("SETTINGS_CUR", "tmp/one/cur");
		try {
			// This run only produces the export, and its output is ignored because the reference
			// is still the placeholder.
			run();
			Files.copy(HOME.resolve("tmp/one/cur/HAL_settings.bin"), HOME.resolve("tmp/one/ref/HAL_settings.bin"), StandardCopyOption.REPLACE_EXISTING);
			String out = run();
			assertTrue(out.contains("[PASS] tmp/one/ref "), out);
			// A count of 1 shows that only the named case ran and that no summary line starting
			// with [PASS] or [FAIL] was printed.
			assertEquals(1, out.lines().filter(line -> line.startsWith("[PASS]") || line.startsWith("[FAIL]")).count(), out);
		} finally {
			// Clearing in finally keeps a failed assertion from leaving checksWholeTree in
			// single-case mode.
			Stream.of("PLATFORM", "FIRMWARE", "SETTINGS_REF", "SETTINGS_CUR").forEach(System::clearProperty);
		}
	}
	
	// a case folder with its settings file and an 8-byte placeholder reference whose id is 7
	private static void writeCase(Path dir, String xml) throws IOException {
		Files.createDirectories(dir);
		Files.writeString(dir.resolve("HAL_fullSettingsData.xml"), xml);
		Files.write(dir.resolve("HAL_settings.bin"), ByteBuffer.allocate(8).order(ByteOrder.nativeOrder()).putInt(0).putInt(7).array());
	}
	
	private static String run() throws IOException {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Auto-flush sends every println straight into the buffer.
		System.setOut(new PrintStream(buffer, true));
		try {
			TestHALSettings.main(new String[0]);
		} finally {
			// Restoring in finally brings output back even when main throws, and the exception
			// still reaches the test.
			System.setOut(out);
		}
		return buffer.toString();
	}
}
