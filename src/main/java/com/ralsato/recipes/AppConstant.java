/*
 * Holds one global flag, isFromCategory, that starts false and can be read or set from anywhere.
 */
package com.ralsato.recipes;

public class AppConstant {
	public static boolean isFromCategory = false;
}
