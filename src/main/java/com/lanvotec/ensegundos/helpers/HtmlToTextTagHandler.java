/*
 * Appends plain-text markers to the Editable as Html.fromHtml reports list tags: a newline and a
 * bullet before each item, and one newline after a whole list closes.
 */
package com.lanvotec.ensegundos.helpers;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * Gives each list item its own line with a bullet where Html.fromHtml hands the list tags here, as
 * Android before 7.0 does (later versions lay lists out themselves).
 */
public class HtmlToTextTagHandler implements Html.TagHandler {

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		if ("li".equalsIgnoreCase(tag) && opening) {
			output.append("\n\u2022 ");
		} else if (("ul".equalsIgnoreCase(tag) || "ol".equalsIgnoreCase(tag)) && !opening) {
			output.append("\n");
		}
	}
}
