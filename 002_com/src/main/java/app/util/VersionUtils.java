/*
 * Compares dotted version strings segment by segment as integers, treating missing trailing
 * segments as zero.
 */
package app.util;

public final class VersionUtils {

	/**
	 * 比较版本。 例：1.6.1    < 1.15 1.6 == 1.6 1.6.0.0 == 1.6 1.6.5  > 1.6
	 * @param versionA 版本a
	 * @param versionB 版本b
	 * @return -1 versionA小于versionB；0 相等；1 大于
	 */
	public static int compareVersions(String versionA, String versionB) {
		if (versionA.equals(versionB)) {
			return 0;
		}
		String[] as, bs;
		as = versionA.split("\\.");
		bs = versionB.split("\\.");

		int alen = as.length;
		int blen = bs.length;
		int min = alen > blen ? blen : alen;

		for (int i = 0; i < min; i++) {
			if (!as[i].equals(bs[i])) {
				// Segments are parsed only when their text differs, so "01" and "1" compare equal.
				// A differing segment that is not a number throws NumberFormatException.
				int c = Integer.compare(Integer.parseInt(as[i]), Integer.parseInt(bs[i]));
				if (c != 0) {
					return c;
				}
			}
		}
		if (alen != blen) {
			String[] maxs = alen > blen ? as : bs;
			boolean isMax = alen > blen;// a是否比较长

			for (int i = min; i < maxs.length; i++) {
				if (Integer.valueOf(maxs[i]) > 0) {
					return isMax ? 1 : -1;
				}
			}
		}
		return 0;
	}
}
