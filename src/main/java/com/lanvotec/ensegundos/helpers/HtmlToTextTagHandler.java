package com.lanvotec.ensegundos.helpers;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * Html.fromHtml skips the list tags; this gives each list item its own line with a bullet.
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
