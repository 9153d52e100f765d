/*
 * Finds the position of a string in a list assumed sorted by String.compareTo. The list is copied
 * into an array and the range is halved recursively. It returns -1 when the target is absent or
 * the list is empty, since the range 0 to -1 is then empty.
 */
package com.solvorio.jagdaufsicht;

import java.util.ArrayList;

public class BinarySearch {

	private static int binarySearchMain(String items[], int min, int max, String target) {
		// empty range: target is not present
		if (min > max) {
			return -1;
		}
		// Picks the upper middle of the range: min 0 and max 3 give index 2.
		int index = (((max - min + 1) / 2) + min);
		int value = -1;

		if (items[index].equals(target)) {
			value = index;
		} else if (target.compareTo(items[index]) < 0 && index > 0) {
			max = index - 1;
			value = binarySearchMain(items, min, max, target);
		} else if (target.compareTo(items[index]) > 0 && index < items.length - 1) {
			min = index + 1;
			value = binarySearchMain(items, min, max, target);
		}
		return (value);
	}
  
	public static int binarySearch(ArrayList<String> unsearchedArray, String target) {
		int max = unsearchedArray.size();
		String items[] = new String[max];
		unsearchedArray.toArray(items);
		return  binarySearchMain(items, 0, max - 1, target);
	}
}
