/*
 * Holds the integer resource ID of the XML resource file_paths in a static field.
 */
package com.ralvinex;

public final class R$xml {
	public static int file_paths = 2131034112;
}
