package com.parse;

/**
 * Lets the next test's FpApplication initialize Parse again in the same JVM.
 */
public class ParseTestReset {
	public static void reset() {
		Parse.destroy();
	}
}
