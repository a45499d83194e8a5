/*
 * Sorts arrays in place with a recursive quicksort that uses Hoare partitioning and takes the
 * first element of each range as the pivot. Each public entry point checks its input, copies
 * Enumeration input into a fresh array if needed, and hands the range to a type-specific quicksort
 * and partition pair. The partition functions order elements through the private compare overloads
 * at the bottom. The keyed variants sort a key array and move the matching target entries with
 * each swap, so both arrays change together. No state is kept between calls.
 */
package com.draredor.view.util.sla;

import java.util.Enumeration;

/**
 * 빠른정렬 구현 클래스
 */
public class SortUtil {

	/**
	 * The private constructor blocks instantiation, because every member is static.
	 */
	private SortUtil() {
	}

	/**
	 * Delegates to sort_string, so the enumeration's elements must be Strings or the cast there
	 * fails.
	 */
	public  static String [] sort(Enumeration src, int size){
		return sort_string(src, size);
	}
	/////////////////////
	// Sort Methods
	/////////////////////
	
	/**
	 * size는 source의 메모리 size와는 별개로 실제 source에 담긴 갯수를 나타낸다.
	 * size는 정확할 필요는 없다.
	 */
	public static String[] sort_string(Enumeration src, int size) {
		// A zero or negative size returns an empty array without reading src, so src is not
		// touched and may even be null in that case.
		if(size < 1) return new String[0];
		// The array always has exactly size slots. If the enumeration runs out early, the unfilled
		// slots stay null and sit after the sorted part.
		String [] A = new String[size];
		int n;
		for(n = 0 ; n < size ; n++) {
			if(!src.hasMoreElements()) {
				break;
			}
			A[n] = (String)src.nextElement();
		}
		// n is the number of elements read, so only indices 0..n-1 are sorted. If nothing was
		// read, r is -1 and quicksort does nothing.
		quicksort_string(A, 0, n-1);
		return A;
	}
	/**
	 * 잘못된 경우 빈 배열을 반납한다.
	 */
	public static String[] sort_string(String [] src) {
		// Any other input is sorted in place, and the same array reference is returned.
		if(src == null || src.length < 1) return new String[0];
		quicksort_string(src, 0, src.length-1);
		return src;
	}
	/**
	 * p and r are inclusive bounds. Ranges of one element or fewer (p >= r) end the recursion.
	 */
	private static void quicksort_string(String [] A, int p, int r) {
		if(A == null) return;
		if(p < r) {
			int q = partion_string(A, p, r);
			// The left range includes q because a Hoare partition does not fix the pivot at q. It
			// only ensures that every element in p..q is no greater than every element in q+1..r.
			quicksort_string(A, p, q);
			quicksort_string(A, q + 1, r);
		}
	}
	/**
	 * The scans cannot leave p..r. On the first pass both stop by index p at the latest, where the
	 * pivot sits, and after a swap the swapped values stop the next scans. For example, with
	 * [3,1,2] and p=0, r=2, the pivot is 3. j stops at 2 and i stops at 0, and the swap gives
	 * [2,1,3]. Then j stops at 1 and i stops at 2, so 1 is returned.
	 */
	private static int partion_string(String [] A, int p, int r) {
		String x = A[p];
		int i = p -1;
		int j = r + 1;
		while(true) {
			while(true) {
				j = j - 1;
				// The scan moves j left past elements greater than the pivot and stops on one that
				// is less than or equal to it.
				if(compare(A[j], x) <= 0) {
					break;
				}
			}
			while(true) {
				i = i + 1;
				// The scan moves i right past elements less than the pivot and stops on one that
				// is greater than or equal to it. Stopping on equal values keeps runs of
				// duplicates split across both sides.
				if(compare(A[i], x) >= 0) {
					break;
				}
			}
			if(i <j) {
				String s = A[i];
				A[i] = A[j];
				A[j] = s;
			} else {
				// Once the scans meet or cross, j is in p..r-1, so both recursive ranges are
				// strictly smaller and the recursion ends.
				return j;
			}
		}
	}
	/////////////////////
	// INT
	/////////////////////
	/**
	 * size는 source의 메모리 size와는 별개로 실제 source에 담긴 갯수를 나타낸다.
	 * size는 정확할 필요는 없다.
	 */
	public static int[] sort_int(Enumeration src, int size) {
		// This works like sort_string. Unfilled trailing slots keep the default 0 and are left
		// outside the sorted range.
		if(size < 1) return new int[0];
		int [] A = new int[size];
		int n;
		for(n = 0 ; n < size ; n++) {
			if(!src.hasMoreElements()) {
				break;
			}
			// Each element is cast to Integer and unboxed, so a null element throws here.
			A[n] = (Integer)src.nextElement();
		}
		quicksort_int(A, 0, n-1);
		return A;
	}
	/**
	 * This reads through hasMoreInt and nextInt instead of Enumeration, with the same size and
	 * early-stop rules as the Enumeration overload.
	 */
	public static int[] sort_int(IntEnumeration src, int size) {
		if(size < 1) return new int[0];
		int [] A = new int[size];
		int n;
		for(n = 0 ; n < size ; n++) {
			if(!src.hasMoreInt()) {
				break;
			}
			A[n] = src.nextInt();
		}
		quicksort_int(A, 0, n-1);
		return A;
	}

	private static void quicksort_int(int [] A, int p, int r) {
		if(A == null) return;
		if(p < r) {
			int q = partion_int(A, p, r);
			quicksort_int(A, p, q);
			quicksort_int(A, q + 1, r);
		}
	}
	/**
	 * This is the same Hoare scheme as partion_string, using the int compare, which returns -1, 0
	 * or 1 instead of subtracting, so large differences cannot overflow.
	 */
	private static int partion_int(int [] A, int p, int r) {
		int x = A[p];
		int i = p -1;
		int j = r + 1;
		while(true) {
			while(true) {
				j = j - 1;
				if(compare(A[j], x) <= 0) {
					break;
				}
			}
			while(true) {
				i = i + 1;
				if(compare(A[i], x) >= 0) {
					break;
				}
			}
			if(i <j) {
				int s = A[i];
				A[i] = A[j];
				A[j] = s;
			} else {
				return j;
			}
		}
	}
	
	
	/////////////////////
	// long
	/////////////////////
	/**
	 * size는 source의 메모리 size와는 별개로 실제 source에 담긴 갯수를 나타낸다.
	 * size는 정확할 필요는 없다.
	 */
	public static long[] sort_long(Enumeration src, int size) {
		// Trailing slots not filled from src stay 0L and are not sorted.
		if(size < 1) return new long[0];
		long [] A = new long[size];
		int n;
		for(n = 0 ; n < size ; n++) {
			if(!src.hasMoreElements()) {
				break;
			}
			// Elements are cast to Integer and then widened to long, so each element must be an
			// Integer for the cast to succeed.
			A[n] = (Integer)src.nextElement();
		}
		quicksort_long(A, 0, n-1);
		return A;
	}
	private static void quicksort_long(long [] A, int p, int r) {
		if(A == null) return;
		if(p < r) {
			int q = partion_long(A, p, r);
			quicksort_long(A, p, q);
			quicksort_long(A, q + 1, r);
		}
	}
	/**
	 * This is the same Hoare partition as the int version, with a long pivot and long swaps.
	 */
	private static int partion_long(long [] A, int p, int r) {
		long x = A[p];
		int i = p -1;
		int j = r + 1;
		while (true) {
			while (true) {
				j = j - 1;
				if (compare(A[j], x) <= 0) {
					break;
				}
			}
			while (true) {
				i = i + 1;
				if (compare(A[i], x) >= 0) {
					break;
				}
			}
			if (i < j) {
				long s = A[i];
				A[i] = A[j];
				A[j] = s;
			} else {
				return j;
			}
		}
	}

	/////////////////////
	// SORT WITH KEY
	/////////////////////
	/**
	 * key를 기준으로 target을 오름차순으로 sorting한다.
	 */
	public static int[] sort_with_key(int[] target, double[] key) {
		return sort_with_key(target, key, true);
	}
	
	/**
	 * When forward is false the order is descending. Both target and key are reordered in place,
	 * and the same target array is returned.
	 */
	public static int[] sort_with_key(int[] target, double[] key, boolean forward) {
		// Arrays that are empty or differ in length are rejected before any element moves.
		if (target == null || key == null || target.length == 0 || target.length != key.length) {
			return new int[0];
		}
		quicksort_with_key(target, 0, target.length - 1, key, forward);
		return target;
	}

	/**
	 * This is the same recursion as quicksort_string, except the ranges are driven by key while
	 * target only follows the swaps.
	 */
	private static void quicksort_with_key(int[] target, int p, int r, double[] key, boolean forward) {
		if (p < r) {
			int q = partion_with_key(target, p, r, key, forward);
			quicksort_with_key(target, p, q, key, forward);
			quicksort_with_key(target, q + 1, r, key, forward);
		}
	}

	/**
	 * The pivot is key[p], and target values are never compared. For example, with target [7,8,9],
	 * key [0.5,0.1,0.9] and forward true, target ends as [8,7,9].
	 */
	private static int partion_with_key(int[] target, int p, int r, double[] key, boolean forward) {
		double x = key[p];
		int i = p - 1;
		int j = r + 1;
		while (true) {
			// Descending order passes the arguments to compare in the reverse order. The scans
			// then stop on keys that are greater than or equal to the pivot (from the right) and
			// less than or equal to it (from the left), so larger keys end up first.
			if (forward) {
				while (true) {
					j = j - 1;
					if (compare(key[j], x) <= 0) {
						break;
					}
				}
				while (true) {
					i = i + 1;
					if (compare(key[i], x) >= 0) {
						break;
					}
				}
			} else {
				while (true) {
					j = j - 1;
					if (compare(x, key[j]) <= 0) {
						break;
					}
				}
				while (true) {
					i = i + 1;
					if (compare(x, key[i]) >= 0) {
						break;
					}
				}
			}
			// Key and target are swapped at the same indices, which keeps target[k] paired with
			// key[k] at every step.
			if (i < j) {
				double k = key[i];
				key[i] = key[j];
				key[j] = k;

				int t = target[i];
				target[i] = target[j];
				target[j] = t;
			} else {
				return j;
			}
		}
	}

    public static long[] sort_with_key(long[] target, double[] key) {
        return sort_with_key(target, key, true);
    }

    /**
     * This behaves like the int-target overload, with long target values.
     */
    public static long[] sort_with_key(long[] target, double[] key, boolean forward) {
        if (target == null || key == null || target.length == 0 || target.length != key.length) {
            return new long[0];
        }
        quicksort_with_key(target, 0, target.length - 1, key, forward);
        return target;
    }

    private static void quicksort_with_key(long[] target, int p, int r, double[] key, boolean forward) {
        if (p < r) {
            int q = partion_with_key(target, p, r, key, forward);
            quicksort_with_key(target, p, q, key, forward);
            quicksort_with_key(target, q + 1, r, key, forward);
        }
    }

    /**
     * This is the same double-keyed partition as the int-target version, but target swaps move
     * long values.
     */
    private static int partion_with_key(long[] target, int p, int r, double[] key, boolean forward) {
        double x = key[p];
        int i = p - 1;
        int j = r + 1;
        while (true) {
            if (forward) {
                while (true) {
                    j = j - 1;
                    if (compare(key[j], x) <= 0) {
                        break;
                    }
                }
                while (true) {
                    i = i + 1;
                    if (compare(key[i], x) >= 0) {
                        break;
                    }
                }
            } else {
                while (true) {
                    j = j - 1;
                    if (compare(x, key[j]) <= 0) {
                        break;
                    }
                }
                while (true) {
                    i = i + 1;
                    if (compare(x, key[i]) >= 0) {
                        break;
                    }
                }
            }
            if (i < j) {
                double k = key[i];
                key[i] = key[j];
                key[j] = k;

                long t = target[i];
                target[i] = target[j];
                target[j] = t;
            } else {
                return j;
            }
        }
    }



	/**
	 * The key is a long array. The length check and the in-place reordering of both arrays match
	 * the double-keyed overloads.
	 */
	public static int[] sort_with_key(int[] target, long[] key, boolean forward) {
		if (target == null || key == null || target.length == 0 || target.length != key.length) {
			return new int[0];
		}
		quicksort_with_key(target, 0, target.length - 1, key, forward);
		return target;
	}

    /**
     * Only the first length entries are sorted, and anything beyond them in either array stays
     * where it is. Both arrays may be longer than length.
     */
    public static int[] sort_with_key(int[] target, long[] key, int length, boolean forward) {
        if (target == null || key == null || target.length == 0 || target.length < length || key.length < length) {
            return new int[0];
        }
        // A length of 0 or 1 gives r <= p, so nothing moves and target is returned unchanged.
        quicksort_with_key(target, 0, length - 1, key, forward);
        return target;
    }


	private static void quicksort_with_key(int[] target, int p, int r, long[] key, boolean forward) {
		if (p < r) {
			int q = partion_with_key(target, p, r, key, forward);
			quicksort_with_key(target, p, q, key, forward);
			quicksort_with_key(target, q + 1, r, key, forward);
		}
	}

	/**
	 * The long compare returns -1, 0 or 1 by comparing values, so no subtraction can overflow.
	 */
	private static int partion_with_key(int[] target, int p, int r, long[] key, boolean forward) {
		long x = key[p];
		int i = p - 1;
		int j = r + 1;
		while (true) {
			if (forward) {
				while (true) {
					j = j - 1;
					if (compare(key[j], x) <= 0) {
						break;
					}
				}
				while (true) {
					i = i + 1;
					if (compare(key[i], x) >= 0) {
						break;
					}
				}
			} else {
				while (true) {
					j = j - 1;
					if (compare(x, key[j]) <= 0) {
						break;
					}
				}
				while (true) {
					i = i + 1;
					if (compare(x, key[i]) >= 0) {
						break;
					}
				}
			}
			if (i < j) {
				long k = key[i];
				key[i] = key[j];
				key[j] = k;

				int t = target[i];
				target[i] = target[j];
				target[j] = t;
			} else {
				return j;
			}
		}
	}

	// int[], int[]

	public static int[] sort_with_key(int[] target, int[] key, boolean forward) {
		// Both arrays hold int values, so the key array is reordered into sorted order and target
		// follows it.
		if (target == null || key == null || target.length == 0 || target.length != key.length) {
			return new int[0];
		}
		quicksort_with_key(target, 0, target.length - 1, key, forward);
		return target;
	}

	private static void quicksort_with_key(int[] target, int p, int r, int[] key, boolean forward) {
		if (p < r) {
			int q = partion_with_key(target, p, r, key, forward);
			quicksort_with_key(target, p, q, key, forward);
			quicksort_with_key(target, q + 1, r, key, forward);
		}
	}

	/**
	 * Equal keys stop both scans, and their targets may be swapped, so entries with the same key
	 * can come out in any order.
	 */
	private static int partion_with_key(int[] target, int p, int r, int[] key, boolean forward) {
		int x = key[p];
		int i = p - 1;
		int j = r + 1;
		while (true) {
			if (forward) {
				while (true) {
					j = j - 1;
					if (compare(key[j], x) <= 0) {
						break;
					}
				}
				while (true) {
					i = i + 1;
					if (compare(key[i], x) >= 0) {
						break;
					}
				}

			} else {
				while (true) {
					j = j - 1;
					if (compare(x, key[j]) <= 0) {
						break;
					}
				}
				while (true) {
					i = i + 1;
					if (compare(x, key[i]) >= 0) {
						break;
					}
				}
			}

			if (i < j) {
				int k = key[i];
				key[i] = key[j];
				key[j] = k;

				int t = target[i];
				target[i] = target[j];
				target[j] = t;
			} else {
				return j;
			}
		}
	}

	// int[], float[]

	public static int[] sort_with_key(int[] target, float[] key, boolean forward) {
		// For the float-keyed overload, the same length and emptiness rules apply as for the other
		// keyed sorts.
		if (target == null || key == null || target.length == 0 || target.length != key.length) {
			return new int[0];
		}
		quicksort_with_key(target, 0, target.length - 1, key, forward);
		return target;
	}

	private static void quicksort_with_key(int[] target, int p, int r, float[] key, boolean forward) {
		if (p < r) {
			int q = partion_with_key(target, p, r, key, forward);
			quicksort_with_key(target, p, q, key, forward);
			quicksort_with_key(target, q + 1, r, key, forward);
		}
	}

	/**
	 * The float compare returns 0 whenever either value is NaN. A NaN key therefore counts as
	 * equal to every pivot and stops both scans.
	 */
	private static int partion_with_key(int[] target, int p, int r, float[] key, boolean forward) {
		float x = key[p];
		int i = p - 1;
		int j = r + 1;
		while (true) {
			if (forward) {
				while (true) {
					j = j - 1;
					if (compare(key[j], x) <= 0) {
						break;
					}
				}
				while (true) {
					i = i + 1;
					if (compare(key[i], x) >= 0) {
						break;
					}
				}

			} else {
				while (true) {
					j = j - 1;
					if (compare(x, key[j]) <= 0) {
						break;
					}
				}
				while (true) {
					i = i + 1;
					if (compare(x, key[i]) >= 0) {
						break;
					}
				}
			}

			if (i < j) {
				float k = key[i];
				key[i] = key[j];
				key[j] = k;

				int t = target[i];
				target[i] = target[j];
				target[j] = t;
			} else {
				return j;
			}
		}
	}

    // int[], String[]

    public static int[] sort_with_key(int[] target, String[] key, boolean forward) {
        // With String keys the order comes from compare(String, String), which puts null keys
        // before any non-null key when forward is true.
        if (target == null || key == null || target.length == 0 || target.length != key.length) {
            return new int[0];
        }
        quicksort_with_key(target, 0, target.length - 1, key, forward);
        return target;
    }

    private static void quicksort_with_key(int[] target, int p, int r, String[] key, boolean forward) {
        if (p < r) {
            int q = partion_with_key(target, p, r, key, forward);
            quicksort_with_key(target, p, q, key, forward);
            quicksort_with_key(target, q + 1, r, key, forward);
        }
    }

    /**
     * The pivot reference is taken before any swap, and the swaps move array slots rather than the
     * String objects themselves, so x stays the original pivot value.
     */
    private static int partion_with_key(int[] target, int p, int r, String[] key, boolean forward) {
        String x = key[p];
        int i = p - 1;
        int j = r + 1;
        while (true) {
            if (forward) {
                while (true) {
                    j = j - 1;
                    if (compare(key[j], x) <= 0) {
                        break;
                    }
                }
                while (true) {
                    i = i + 1;
                    if (compare(key[i], x) >= 0) {
                        break;
                    }
                }

            } else {
                while (true) {
                    j = j - 1;
                    if (compare(x, key[j]) <= 0) {
                        break;
                    }
                }
                while (true) {
                    i = i + 1;
                    if (compare(x, key[i]) >= 0) {
                        break;
                    }
                }
            }

            if (i < j) {
                String k = key[i];
                key[i] = key[j];
                key[j] = k;

                int t = target[i];
                target[i] = target[j];
                target[j] = t;
            } else {
                return j;
            }
        }
    }

    // long[], String[]
    public static long[] sort_with_key(long[] target, String[] key, boolean forward) {
        // This reorders long targets by String keys, following the same rules as the int-target
        // String overload.
        if (target == null || key == null || target.length == 0 || target.length != key.length) {
            return new long[0];
        }
        quicksort_with_key(target, 0, target.length - 1, key, forward);
        return target;
    }

    private static void quicksort_with_key(long[] target, int p, int r, String[] key, boolean forward) {
        if (p < r) {
            int q = partion_with_key(target, p, r, key, forward);
            quicksort_with_key(target, p, q, key, forward);
            quicksort_with_key(target, q + 1, r, key, forward);
        }
    }

    private static int partion_with_key(long[] target, int p, int r, String[] key, boolean forward) {
        String x = key[p];
        int i = p - 1;
        int j = r + 1;
        while (true) {
            if (forward) {
                while (true) {
                    j = j - 1;
                    if (compare(key[j], x) <= 0) {
                        break;
                    }
                }
                while (true) {
                    i = i + 1;
                    if (compare(key[i], x) >= 0) {
                        break;
                    }
                }

            } else {
                while (true) {
                    j = j - 1;
                    if (compare(x, key[j]) <= 0) {
                        break;
                    }
                }
                while (true) {
                    i = i + 1;
                    if (compare(x, key[i]) >= 0) {
                        break;
                    }
                }
            }

            if (i < j) {
                String k = key[i];
                key[i] = key[j];
                key[j] = k;

                long t = target[i];
                target[i] = target[j];
                target[j] = t;
            } else {
                return j;
            }
        }
    }


    // Object[], long[]


    public static Object[] sort_with_key(Object[] target, long[] key, boolean forward) {
        // The Object target entries are only moved and never inspected, so they can be null or of
        // any type.
        if (target == null || key == null || target.length == 0 || target.length != key.length) {
            return new Object[0];
        }
        quicksort_with_key(target, 0, target.length - 1, key, forward);
        return target;
    }

    /**
     * This is the Object target counterpart of the bounded-length long-keyed sort. Entries at
     * index length and beyond are left untouched.
     */
    public static Object[] sort_with_key(Object[] target, long[] key, int length, boolean forward) {
        if (target == null || key == null || target.length == 0 || target.length < length || key.length < length) {
            return new Object[0];
        }
        quicksort_with_key(target, 0, length - 1, key, forward);
        return target;
    }


    private static void quicksort_with_key(Object[] target, int p, int r, long[] key, boolean forward) {
        if (p < r) {
            int q = partion_with_key(target, p, r, key, forward);
            quicksort_with_key(target, p, q, key, forward);
            quicksort_with_key(target, q + 1, r, key, forward);
        }
    }

    /**
     * The partition is driven only by the long keys, and the Object references in target are
     * swapped alongside them.
     */
    private static int partion_with_key(Object[] target, int p, int r, long[] key, boolean forward) {
        long x = key[p];
        int i = p - 1;
        int j = r + 1;
        while (true) {
            if (forward) {
                while (true) {
                    j = j - 1;
                    if (compare(key[j], x) <= 0) {
                        break;
                    }
                }
                while (true) {
                    i = i + 1;
                    if (compare(key[i], x) >= 0) {
                        break;
                    }
                }
            } else {
                while (true) {
                    j = j - 1;
                    if (compare(x, key[j]) <= 0) {
                        break;
                    }
                }
                while (true) {
                    i = i + 1;
                    if (compare(x, key[i]) >= 0) {
                        break;
                    }
                }
            }
            if (i < j) {
                long k = key[i];
                key[i] = key[j];
                key[j] = k;

                Object t = target[i];
                target[i] = target[j];
                target[j] = t;
            } else {
                return j;
            }
        }
    }


    // Object[], String[]


    public static Object[] sort_with_key(Object[] target, String[] key, boolean forward) {
        if (target == null || key == null || target.length == 0 || target.length != key.length) {
            return new Object[0];
        }
        quicksort_with_key(target, 0, target.length - 1, key, forward);
        return target;
    }

    /**
     * Only indices 0..length-1 of both arrays take part in the sort, and the arrays may be longer
     * than length.
     */
    public static Object[] sort_with_key(Object[] target, String[] key, int length, boolean forward) {
        if (target == null || key == null || target.length == 0 || target.length < length || key.length < length) {
            return new Object[0];
        }
        quicksort_with_key(target, 0, length - 1, key, forward);
        return target;
    }



    private static void quicksort_with_key(Object[] target, int p, int r, String[] key, boolean forward) {
        if (p < r) {
            int q = partion_with_key(target, p, r, key, forward);
            quicksort_with_key(target, p, q, key, forward);
            quicksort_with_key(target, q + 1, r, key, forward);
        }
    }

    /**
     * Strings are ordered by String.compareTo, which compares UTF-16 code units in order, with
     * null keys placed before all others.
     */
    private static int partion_with_key(Object[] target, int p, int r, String[] key, boolean forward) {
        String x = key[p];
        int i = p - 1;
        int j = r + 1;
        while (true) {
            if (forward) {
                while (true) {
                    j = j - 1;
                    if (compare(key[j], x) <= 0) {
                        break;
                    }
                }
                while (true) {
                    i = i + 1;
                    if (compare(key[i], x) >= 0) {
                        break;
                    }
                }

            } else {
                while (true) {
                    j = j - 1;
                    if (compare(x, key[j]) <= 0) {
                        break;
                    }
                }
                while (true) {
                    i = i + 1;
                    if (compare(x, key[i]) >= 0) {
                        break;
                    }
                }
            }
            if (i < j) {
                String k = key[i];
                key[i] = key[j];
                key[j] = k;

                Object t = target[i];
                target[i] = target[j];
                target[j] = t;
            } else {
                return j;
            }
        }
    }
	
	//////////////////
	// comparing operations
	//////////////////
	private static int compare(int i, int j) {
		// The result is the sign alone, which avoids the overflow that i - j could produce for
		// values far apart.
		return (i > j)? 1: (i < j)? -1:0;
	}
	private static int compare(short i, short j) {
		// Subtracting is exact here, because both shorts are promoted to int and their difference
		// always fits.
		return i - j;
	}
	private static int compare(long i, long j) {
		return (i > j)? 1: (i < j)? -1:0;
	}
	private static int compare(float i, float j) {
		// Any comparison involving NaN is false, so this yields 0 when either argument is NaN.
		return (i > j)? 1: (i < j)? -1:0;
	}
	private static int compare(double i, double j) {
		return (i > j)? 1: (i < j)? -1:0;
	}
	/**
	 * A null string sorts before any non-null string, and two nulls count as equal, so null keys
	 * never cause a NullPointerException during sorting.
	 */
	private static int compare(String s1, String s2) {
		if(s1 == null) {
			if(s2 == null) {
				return 0;
			} else {
				return -1;
			}
		}
		if(s2 == null) {
			return 1;
		}
		return s1.compareTo(s2);
	}

}
