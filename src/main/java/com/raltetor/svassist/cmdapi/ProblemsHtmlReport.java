/*
 * Builds the whole page as one string in generateHtml from the title and markers given at
 * construction. Every text taken from the title or a marker passes through escape first.
 */
package com.raltetor.svassist.cmdapi;

import org.eclipse.core.resources.IMarker;

/**
 * An HTML page listing problem markers: one table row per marker, with its
 * severity, message, resource and line.
 */
public class ProblemsHtmlReport {

	/**
	 * Indexed by IMarker's severity values 0 (info), 1 (warning) and 2 (error); a marker without a
	 * severity counts as info, and any other value leaves the cell empty.
	 */
	private static final String[] SEVERITIES = { "Info", "Warning", "Error" };

	private final String title;
	private final IMarker[] markers;

	public ProblemsHtmlReport(String title, IMarker[] markers) {
		this.title = title;
		this.markers = markers;
	}

	public String generateHtml() {
		StringBuilder html = new StringBuilder();
		html.append("<html>\n<head><title>").append(escape(title)).append("</title></head>\n<body>\n");
		html.append("<h1>").append(escape(title)).append("</h1>\n");
		html.append("<table border=\"1\">\n<tr><th>Severity</th><th>Description</th><th>Resource</th><th>Path</th><th>Line</th></tr>\n");
		for (IMarker marker : markers) {
			// Markers deleted since the array was built are left out.
			if (!marker.exists()) {
				continue;
			}
			int severity = marker.getAttribute(IMarker.SEVERITY, IMarker.SEVERITY_INFO);
			// The line defaults to -1 and only positive lines are printed, so a marker without a
			// line gets an empty cell.
			int line = marker.getAttribute(IMarker.LINE_NUMBER, -1);
			html.append("<tr><td>").append(severity >= 0 && severity < SEVERITIES.length ? SEVERITIES[severity] : "")
				.append("</td><td>").append(escape(marker.getAttribute(IMarker.MESSAGE, "")))
				.append("</td><td>").append(escape(marker.getResource().getName()))
				.append("</td><td>").append(escape(marker.getResource().getFullPath().toString()))
				.append("</td><td>").append(line > 0 ? String.valueOf(line) : "")
				.append("</td></tr>\n");
		}
		html.append("</table>\n</body>\n</html>");
		return html.toString();
	}

	private static String escape(String text) {
		if (text == null) {
			return "";
		}
		// The '&' is replaced first so the entities added after it are not escaped again: "a<b"
		// gives "a&lt;b", not "a&amp;lt;b".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
