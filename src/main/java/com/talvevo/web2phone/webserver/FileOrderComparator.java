/*
 * Orders File objects for sorting listings; the raw Comparator method only casts and delegates to
 * compareFiles.
 */
package com.talvevo.web2phone.webserver;

import java.io.File;
import java.util.Comparator;

// Directories first, then by absolute path ignoring case.
class FileOrderComparator implements Comparator {
	public int compareFiles(File f1, File f2) {
		if ((f1.isDirectory() && f2.isDirectory())
				|| (!f1.isDirectory() && !f2.isDirectory()))
			return f1.getAbsolutePath().compareToIgnoreCase(
					f2.getAbsolutePath());
		else if (f1.isDirectory() && !f2.isDirectory())
			return -1;
		else
			return 1;
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		// A non-File element makes this cast throw ClassCastException.
		return compareFiles((File) lhs, (File) rhs);
	}
}
