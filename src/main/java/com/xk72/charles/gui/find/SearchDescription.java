/*
 * Builds the HTML summary of a search: the search text, an italic scope phrase, a parenthesised
 * list of the parts searched, and a bold result count. The constructor keeps the options and the
 * count, and toString builds everything from those two values on each call.
 */
package com.xk72.charles.gui.find;

import com.xk72.charles.lib.UnitAwareFormatter;

public final class SearchDescription {

	private final FindOptions options;
	private final int resultCount;

	public SearchDescription(FindOptions options, int resultCount) {
		this.options = options;
		this.resultCount = resultCount;
	}

	public final String getSearchText() {
		return options.getText();
	}

	public final FindOptions getOptions() {
		return options;
	}

	@Override
	public final String toString() {
		final String text = options.getText();

		final FindOptions$Scope searchType = options.getScope();
		final String path = options.getPath();
		final String of;
		switch (searchType) {
			case PATH:
				of = " in " + path;
				break;
			case SELECTION:
				of = " in current selection";
				break;
			case SESSION:
				of = "";
				break;
			default:
				of = "recognised scope";
		}
		final String searchOf = wrapIfNotEmpty("<i>", of, "</i>");

		String where;
		// The where value is read as a bit mask: 1 is req header, 2 req body, 4 resp header, 8
		// resp body and 16 urls, and each case lists its set bits with shorter names. For example
		// 5 = 1+4 gives "headers" and 3 = 1+2 gives "requests". 31, every part, gives empty text,
		// so no where part is shown.
		switch (options.getWhere()) {
			case 1:
				where = "req header";
				break;
			case 2:
				where = "req body";
				break;
			case 3:
				where = "requests";
				break;
			case 4:
				where = "resp header";
				break;
			case 5:
				where = "headers";
				break;
			case 6:
				where = "req body, resp header";
				break;
			case 7:
				where = "requests, resp header";
				break;
			case 8:
				where = "resp body";
				break;
			case 9:
				where = "req header, resp body";
				break;
			case 10:
				where = "bodies";
				break;
			case 11:
				where = "requests, resp body";
				break;
			case 12:
				where = "responses";
				break;
			case 13:
				where = "req header, responses";
				break;
			case 14:
				where = "req body, responses";
				break;
			case 15:
				where = "requests, responses";
				break;
			case 16:
				where = "urls";
				break;
			case 17:
				where = "urls, req header";
				break;
			case 18:
				where = "urls, req body";
				break;
			case 19:
				where = "urls, requests";
				break;
			case 20:
				where = "urls, resp header";
				break;
			case 21:
				where = "urls, headers";
				break;
			case 22:
				where = "urls, req body, resp header";
				break;
			case 23:
				where = "urls, requests, resp header";
				break;
			case 24:
				where = "urls, resp body";
				break;
			case 25:
				where = "urls, req header, resp body";
				break;
			case 26:
				where = "urls, bodies";
				break;
			case 27:
				where = "urls, requests, resp body";
				break;
			case 28:
				where = "urls, responses";
				break;
			case 29:
				where = "urls, req header, responses";
				break;
			case 30:
				where = "urls, req body, responses";
				break;
			case 31:
				where = "";
				break;
			default:
				where = "unrecognised where mask";
		}
		where = wrapIfNotEmpty("(", where, ")");
		// Counts above 100000 are capped, so 250000 shows as "more than" plus the formatted
		// 100000. The body is never empty, so the bold count is always added.
		final String countStr = wrapIfNotEmpty("<b>", resultCount > 100000 ? ("more than " + UnitAwareFormatter.current().formatNumber(100000L) + " results") : (UnitAwareFormatter.current().formatNumber(resultCount) + " results"), "</b>");
		// With SESSION scope and mask 31, the scope and where parts are both empty, so only the
		// text and the bold count appear inside the html tags.
		return "<html>" + text + searchOf + where + countStr + "</html>";
	}

	/**
	 * Puts a non-breaking space before the body and wraps it in the markers, so ("(", "bodies",
	 * ")") gives "&nbsp;(bodies)". An empty body is returned unchanged, so a missing part adds no
	 * stray space or empty tags.
	 */
	private static String wrapIfNotEmpty(String s1, String body, String s2) {
		if (body.isEmpty()) {
			return body;
		} else {
			return "&nbsp;" + s1 + body + s2;
		}
	}

}
