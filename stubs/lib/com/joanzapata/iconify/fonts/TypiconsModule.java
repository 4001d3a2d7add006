/*
 * Stand-in for Iconify's Typicons module (not served by any registry here). The app uses none of its
 * icons; the font registered under the module's name is a copy of a DejaVu font.
 */
package com.joanzapata.iconify.fonts;

import com.joanzapata.iconify.Icon;
import com.joanzapata.iconify.IconFontDescriptor;

public class TypiconsModule implements IconFontDescriptor {

	@Override
	public String ttfFileName() {
		return "iconify/android-iconify-typicons.ttf";
	}

	@Override
	public Icon[] characters() {
		return new Icon[0];
	}
}
