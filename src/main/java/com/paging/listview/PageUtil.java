/*
 * Computes how many pages a count of items needs; a zero or negative count gives 0.
 */
package com.paging.listview;

public class PageUtil {
	public static int getTotalPage(int count, int pageSize) {
		if (count <= 0) {
			return 0;
		}
		// Ceiling division: count 21 with pageSize 10 gives 30 / 10 = 3 pages.
		return (count + pageSize - 1) / pageSize;
	}
}
