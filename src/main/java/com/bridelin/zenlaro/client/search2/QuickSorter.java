/*
 * Sorts in place with quicksort: Orderable arrays, Object arrays with a comparator, and Vectors of
 * Orderable elements. Every variant partitions around the middle element, recurses into the left
 * part and loops on the right part. The sort is not stable, so equal elements may change order.
 */
package com.bridelin.zenlaro.client.search2;

import java.util.Vector;

public final class QuickSorter {
	public static void sort(Orderable[] arr) {
		// An empty array gives last = -1, so the loop never runs.
		quickSort(arr, 0, arr.length - 1, null);
	}
	
	public static void sort(Orderable[] arr, ObjectComparator c) {
		quickSort(arr, 0, arr.length - 1, c);
	}
	
	public static void sort(Vector c) {
		quickSort(c, 0, c.size() - 1);
	}
	
	public static void sort(Object[] arr, ObjectComparator c) {
		quickSort(arr, 0, arr.length - 1, c);
	}
	
	private static void quickSort(Object[] arr, int first, int last, ObjectComparator c) {
		while (first < last) {
			// Computed as an offset from first so that adding two large indices cannot overflow;
			// first 0 and last 9 give mid 4.
			int mid = (last - first) / 2 + first;
			Object pivot = arr[mid];
			
			int i = first;
			int j = last;
			
			while (i <= j) {
				while (c.compare(arr[i], pivot) < 0) {
					i++;
				}
				while (c.compare(arr[j], pivot) > 0) {
					j--;
				}
				
				if (i <= j) {
					Object temp = arr[i];
					arr[i] = arr[j];
					arr[j] = temp;
					i++;
					j--;
				}
			}
			
			// Only the left part recurses; the next loop pass handles the right part with first
			// moved to i, which keeps the recursion depth lower.
			if (first < j) {
				quickSort(arr, first, j, c);
			}
			
			first = i;
		}
	}
	
	private static void quickSort(Orderable[] arr, int first, int last, ObjectComparator c) {
		while (first < last) {
			int mid = (last - first) / 2 + first;
			Orderable pivot = arr[mid];
			
			int i = first;
			int j = last;
			
			while (i <= j) {
				// Without a comparator the elements' own ordering is used.
				if (c == null) {
					while (arr[i].compareTo2(pivot) < 0) {
						i++;
					}
					while (arr[j].compareTo2(pivot) > 0) {
						j--;
					}
				} else {
					while (c.compare(arr[i], pivot) < 0) {
						i++;
					}
					while (c.compare(arr[j], pivot) > 0) {
						j--;
					}
				}
				
				if (i <= j) {
					Orderable temp = arr[i];
					arr[i] = arr[j];
					arr[j] = temp;
					i++;
					j--;
				}
			}
			
			if (first < j) {
				quickSort(arr, first, j, c);
			}
			
			first = i;
		}
	}
	
	/**
	 * Uses the same partition as the array versions, with elementAt and setElementAt; every
	 * element must implement Orderable.
	 */
	private static void quickSort(Vector a, int i, int j) {
		Orderable temp;
		while (i < j) {
			Orderable pivot = (Orderable) a.elementAt((j - i) / 2 + i);
			int lower = i;
			int upper = j;
			while (lower <= upper) {
				for (; ((Orderable) a.elementAt(lower)).compareTo2(pivot) < 0; lower++) {
				}
				for (; ((Orderable) a.elementAt(upper)).compareTo2(pivot) > 0; upper--) {
				}
				
				if (lower <= upper) {
					temp = (Orderable) a.elementAt(lower);
					a.setElementAt(a.elementAt(upper), lower);
					a.setElementAt(temp, upper);
					lower++;
					upper--;
				}
			}
			
			if (i < upper) {
				quickSort(a, i, upper);
			}
			
			i = lower;
		}
	}
}
