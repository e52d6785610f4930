/*
 * Stand-in for CEA's LogSettings logging, with only the members TestHALSettings calls: lines go
 * to standard output, and Chrono measures the milliseconds between start and stop.
 */
package fr.cea.impact.core;

public class LogSettings {
	
	public static void printLn(String line) {
		System.out.println(line);
	}
	
	public static class Chrono {
		private long startMs;
		private long stopMs;
		
		public void start() {
			startMs = System.currentTimeMillis();
		}
		
		public void stop() {
			stopMs = System.currentTimeMillis();
		}
		
		public String getDeltaMsStr(String text) {
			return text + " " + (stopMs - startMs) + " ms";
		}
	}
}
