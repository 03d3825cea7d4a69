/*
 * Checks that text has the shape of an email address (local part, "@" and at least one
 * dot-separated domain part); null gives false.
 */
package com.brariren;

import java.util.regex.Pattern;

public class CheckLegal {
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	public static boolean isEmail(String text) {
		return text != null && EMAIL.matcher(text).matches();
	}
}
