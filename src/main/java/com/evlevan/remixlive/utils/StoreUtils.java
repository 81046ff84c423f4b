package com.evlevan.remixlive.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Version checks of the store catalogue: an entry's min_app_version / max_app_version ("7.6.3")
 * against the app's version, compared number by number (a missing number counts as 0).
 */
public final class StoreUtils {

	private StoreUtils() {
	}

	/**
	 * "7.6.3" gives [7, 6, 3]; a part that is not a number counts as 0.
	 */
	public static List<Integer> retrieveVersionIncrements(String version) {
		final List<Integer> increments = new ArrayList<>();
		for (String part : version.trim().split("\\.")) {
			try {
				increments.add(Integer.parseInt(part.trim()));
			} catch (NumberFormatException e) {
				increments.add(0);
			}
		}
		return increments;
	}

	/**
	 * True when the app's version is at least minVersion.
	 */
	public static boolean isAvailableForVersion(List<Integer> appVersionIncrements, String minVersion) {
		return compare(appVersionIncrements, retrieveVersionIncrements(minVersion)) >= 0;
	}

	/**
	 * True when the app's version is at most maxVersion.
	 */
	public static boolean isBelowMaxVersion(List<Integer> appVersionIncrements, String maxVersion) {
		return compare(appVersionIncrements, retrieveVersionIncrements(maxVersion)) <= 0;
	}

	private static int compare(List<Integer> a, List<Integer> b) {
		for (int i = 0; i < Math.max(a.size(), b.size()); i++) {
			final int x = i < a.size() ? a.get(i) : 0;
			final int y = i < b.size() ? b.get(i) : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}
}
