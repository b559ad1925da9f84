package com.ralsato.recipes.utils;

/**
 * Singleton holding a shared int value, set before showing CategoryTab.
 */
public class GlobalVarClass {
	/**
	 * Lazily created and not synchronized; two threads calling getInstance at once could each
	 * build an instance.
	 */
	private static GlobalVarClass _instance = null;

	/**
	 * Stays -1 until a caller sets it; Model sets the CategoryTab page to open: 0 search, 1 categories, 2 popular, 3
	 * latest.
	 */
	private int _value = -1;

	private GlobalVarClass() {
	}

	public static GlobalVarClass getInstance() {
		if (_instance == null) {
			_instance = new GlobalVarClass();
		}
		return _instance;
	}

	public int getValue() {
		return _value;
	}

	public void setValue(int value) {
		_value = value;
	}
}
