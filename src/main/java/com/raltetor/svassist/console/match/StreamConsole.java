/*
 * Message console that holds an input stream and a RegionMatcher and creates a ConsolePage for
 * each console view. It passes itself to that page, which can then reach the stream and the
 * matcher through the two getters.
 */
package com.raltetor.svassist.console.match;

import java.io.InputStream;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.part.IPageBookViewPage;

public class StreamConsole extends MessageConsole {
	private RegionMatcher matcher;
	private InputStream stream;
	
	public StreamConsole(InputStream stream, RegionMatcher matcher, String name, ImageDescriptor imageDescriptor, boolean autoLifecycle) {
		super(name, imageDescriptor, autoLifecycle);
		this.stream = stream;
		this.matcher = matcher;
	};
	
	/**
	 * Each call builds a new page bound to this console and to the given view.
	 */
	public IPageBookViewPage createPage(IConsoleView view) {
		ConsolePage page = new ConsolePage(this, view);
		return page;
	}

	public InputStream getStream() {
		return stream;
	}

	public RegionMatcher getMatcher(){
		return this.matcher;
	}
}
