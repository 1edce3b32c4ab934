package com.elvaren.quickly.ins.net;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Halves a numeric string, floors it, drops an odd last digit, and interleaves the front and back
 * halves. For example, "12345678" gives 6172839, then "617283", then "621873".
 */
public class DigitInterleaver {

	/**
	 * Formats the floor of the given number without grouping separators.
	 */
	private static String formatFloor(double num) {
		// Uses Locale.US, so the digits are ASCII whatever the device locale. A negative value
		// keeps its minus sign in the string.
		NumberFormat nf = NumberFormat.getInstance(Locale.US);
		nf.setGroupingUsed(false); // no commas
		return nf.format(Math.floor(num));
	}

	public static String encode(String string) {
		return interleaveHalves(string);
	}

	private static double halve(String s) {
		// Non-numeric input throws NumberFormatException.
		return Double.parseDouble(s) / 2.0;
	}

	private static String trimToEven(String string) {
		/*
		modulus is 0 if even, 1 if odd.
		if odd, cut the last digit off
		*/
		return (string.length() % 2 != 0 ? string.substring(0, string.length() - 1) : string);
	}

	/*
	split into front and back:
	"12345678"
	["1234","5678"]
	**/
	private static String[] splitHalves(String string) {
		String[] rv = new String[2];
		int half = string.length() / 2;
		rv[0] = string.substring(0, half);
		rv[1] = string.substring(half);
		return rv;
	}

	private static String interleaveHalves(String string) {
		String trimmed;
		String[] rawHalves;

		trimmed = trimToEven(formatFloor(halve(string)));
		rawHalves = splitHalves(trimmed);

		// join the halves: 

		String[] output = new String[trimmed.length()];

		for (int i = 0; i < rawHalves[0].length(); i++) {
			output[i * 2] = rawHalves[0].substring(i, i + 1);
		}
		for (int i = 0; i < rawHalves[1].length(); i++) {
			output[i * 2 + 1] = rawHalves[1].substring(i, i + 1);
		}
		return org.apache.commons.lang3.StringUtils.join(output, "");
	}
}
