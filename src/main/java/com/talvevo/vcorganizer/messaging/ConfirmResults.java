/*
 * Keeps one process-wide map from row id to a confirmed or rejected flag, shared by all callers
 * through static methods. Each method swallows exceptions, so a failed lookup reads as "no
 * result".
 */
package com.talvevo.vcorganizer.messaging;

import com.talvevo.vcorganizer.Logger;

import java.util.TreeMap;

public class ConfirmResults {
	/**
	 * Keyed by row id. A missing key means no answer is recorded yet, which is distinct from a
	 * stored false.
	 */
	public static final TreeMap<Long, Boolean> confirmResults = new TreeMap<Long, Boolean>();

	public static void clearResults() {
		confirmResults.clear();
	}

	public static void removeResult(long rowId) {
		try {
			confirmResults.remove(rowId);
		} catch (Exception e) {
		}

	}

	public static void setConfirmResult(long rowId, boolean status) {
		try {
			confirmResults.put(rowId, status);
		} catch (Exception e) {
			Logger.log("setConfirmResult Error:" + e.getMessage());
		}
	}

	public static void forgetResult(long rowId) {
		try {
			confirmResults.remove(rowId);
		} catch (Exception e) {
		}
	}

	/**
	 * Example: after put(7, false) row 7 returns -1, after put(7, true) it returns 1, and an
	 * unknown row returns 0.
	 */
	public static int getConfirmResult(long rowId) {
		try {
			if (confirmResults.containsKey(rowId)) {
				if (confirmResults.get(rowId))
					return 1;
				else
					return -1;
			}
		} catch (Exception e) {
		}
		return 0;
	}

	public static boolean setConfirmed(long rowId) {
		try {
			confirmResults.put(rowId, true);
		} catch (Exception e) {
		}
		return false;
	}

	public static boolean hasConfirmResult(long rowId) {
		try {
			if (confirmResults.containsKey(rowId))
				return true;
		} catch (Exception e) {
		}
		return false;
	}
}
