package com.raltetor.svassist.ui.findrefs;

import com.raltetor.svassist.common.util.EcLog;

import java.net.URL;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

public class VerilogReferenceSearchViewPageActions {
	/** Action for showing next reference (down direction). */
	public static class ShowNext extends Action {
		
		private VerilogFindRefViewPage page;
		
		private static final String labels[];
		
		// unpack the encoded labels, each segment is prefixed by its length
		static {
			String[] decoded = new String[3];
			java.util.Arrays.fill(decoded, "");
			int count = 0;
			String packed = "";
			int length = packed.length();
			char segmentLength = ';';
			int offset = -1;
			while(length > 0) {
				offset++;
				decoded[count++] = decode(106, toChars(packed.substring(offset, offset + segmentLength)));
				if((offset += segmentLength) >= length)
					break;
				segmentLength = packed.charAt(offset);
			}
			labels = decoded;
		}
	
		public ShowNext(VerilogFindRefViewPage page) {
			super(labels[1]);
			
			try {
				setImageDescriptor(ImageDescriptor.createFromURL(new URL(labels[0])));
				
				setToolTipText(labels[2]);
				
				this.page = page;
			}
			catch (Exception e) {
				EcLog.exception(e);
			}
		}
		
		public void run() {
			new VerilogTreeViewerNavigator(page).navigateNext(true);
		}
		
		/** Converts an encoded string to characters, adjusting single character strings. */
		private static char[] toChars(String s) {
			char[] chars = s.toCharArray();
			if(chars.length == 1)
				chars[0] ^= 0x4c;
			return chars;
		}
		
		/** Restores an encoded string using the given seed. */
		private static String decode(int seed, char[] chars) {
			for(int i = 0; i < chars.length; i++) {
				int key;
				switch(i % 7) {
					case 0:
						key = 56;
						break;
					case 1:
						key = 26;
						break;
					case 2:
						key = 29;
						break;
					case 3:
						key = 118;
						break;
					case 4:
						key = 55;
						break;
					case 5:
						key = 71;
						break;
					default:
						key = 76;
						break;
				}
				chars[i] = (char) (chars[i] ^ (seed ^ key));
			}
			return new String(chars).intern();
		}
	}
	
	/** Action for showing previous reference (up direction). */
	public static class ShowPrevious extends Action {
		
		private VerilogFindRefViewPage page;
		
		private static final String labels[];
		
		// unpack the encoded labels, each segment is prefixed by its length
		static {
			String[] decoded = new String[3];
			java.util.Arrays.fill(decoded, "");
			int count = 0;
			String packed = "";
			int length = packed.length();
			char segmentLength = '\u0013';
			int offset = -1;
			while(length > 0) {
				offset++;
				decoded[count++] = decode(24, toChars(packed.substring(offset, offset + segmentLength)));
				if((offset += segmentLength) >= length)
					break;
				segmentLength = packed.charAt(offset);
			}
			labels = decoded;
		}
	
		public ShowPrevious(VerilogFindRefViewPage page) {
			super(labels[0]);
			
			try {
				setImageDescriptor(ImageDescriptor.createFromURL(new URL(labels[2])));
				
				setToolTipText(labels[1]);
				
				this.page = page;
			}
			catch (Exception e) {
				EcLog.exception(e);
			}
		}
		
		public void run() {
			new VerilogTreeViewerNavigator(page).navigatePrevious();
		}
		
		/** Converts an encoded string to characters, adjusting single character strings. */
		private static char[] toChars(String s) {
			char[] chars = s.toCharArray();
			if(chars.length == 1)
				chars[0] ^= 0x57;
			return chars;
		}
		
		/** Restores an encoded string using the given seed. */
		private static String decode(int seed, char[] chars) {
			for(int i = 0; i < chars.length; i++) {
				int key;
				switch(i % 7) {
					case 0:
						key = 76;
						break;
					case 1:
						key = 86;
						break;
					case 2:
						key = 46;
						break;
					case 3:
						key = 50;
						break;
					case 4:
						key = 42;
						break;
					case 5:
						key = 2;
						break;
					default:
						key = 87;
						break;
				}
				chars[i] = (char) (chars[i] ^ (seed ^ key));
			}
			return new String(chars).intern();
		}
	}
	
	/** Action for expanding all nodes in the tree. */
	public static class ExpandAll extends Action {
		
		private VerilogFindRefViewPage page;
		
		private static final String labels[];
		
		// unpack the encoded labels, each segment is prefixed by its length
		static {
			String[] decoded = new String[3];
			java.util.Arrays.fill(decoded, "");
			int count = 0;
			String packed = "";
			int length = packed.length();
			char segmentLength = '\n';
			int offset = -1;
			while(length > 0) {
				offset++;
				decoded[count++] = decode(93, toChars(packed.substring(offset, offset + segmentLength)));
				if((offset += segmentLength) >= length)
					break;
				segmentLength = packed.charAt(offset);
			}
			labels = decoded;
		}
	
		public ExpandAll(VerilogFindRefViewPage page) {
			super(labels[0]);
			
			try {
				setImageDescriptor(ImageDescriptor.createFromURL(new URL(labels[1])));
				
				setToolTipText(labels[2]);
				
				this.page = page;
			}
			catch (Exception e) {
				EcLog.exception(e);
			}
		}
		
		public void run() {
			page.getViewer().expandAll();
		}
		
		/** Converts an encoded string to characters, adjusting single character strings. */
		private static char[] toChars(String s) {
			char[] chars = s.toCharArray();
			if(chars.length == 1)
				chars[0] ^= 0x37;
			return chars;
		}
		
		/** Restores an encoded string using the given seed. */
		private static String decode(int seed, char[] chars) {
			for(int i = 0; i < chars.length; i++) {
				int key;
				switch(i % 7) {
					case 0:
						key = 14;
						break;
					case 1:
						key = 1;
						break;
					case 2:
						key = 82;
						break;
					case 3:
						key = 87;
						break;
					case 4:
						key = 112;
						break;
					case 5:
						key = 4;
						break;
					default:
						key = 55;
						break;
				}
				chars[i] = (char) (chars[i] ^ (seed ^ key));
			}
			return new String(chars).intern();
		}
	}
	
	/** Action for collapsing all nodes in the tree. */
	public static class CollapseAll extends Action {
		
		private VerilogFindRefViewPage page;
		
		private static final String labels[];
		
		// unpack the encoded labels, each segment is prefixed by its length
		static {
			String[] decoded = new String[3];
			java.util.Arrays.fill(decoded, "");
			int count = 0;
			String packed = "";
			int length = packed.length();
			char segmentLength = '>';
			int offset = -1;
			while(length > 0) {
				offset++;
				decoded[count++] = decode(107, toChars(packed.substring(offset, offset + segmentLength)));
				if((offset += segmentLength) >= length)
					break;
				segmentLength = packed.charAt(offset);
			}
			labels = decoded;
		}
	
		public CollapseAll(VerilogFindRefViewPage page) {
			super(labels[1]);
			
			try {
				setImageDescriptor(ImageDescriptor.createFromURL(new URL(labels[0])));
				
				setToolTipText(labels[2]);
				
				this.page = page;
			}
			catch (Exception e) {
				EcLog.exception(e);
			}
		}
		
		public void run() {
			page.getViewer().collapseAll();
		}
		
		/** Converts an encoded string to characters, adjusting single character strings. */
		private static char[] toChars(String s) {
			char[] chars = s.toCharArray();
			if(chars.length == 1)
				chars[0] ^= 6;
			return chars;
		}
		
		/** Restores an encoded string using the given seed. */
		private static String decode(int seed, char[] chars) {
			for(int i = 0; i < chars.length; i++) {
				int key;
				switch(i % 7) {
					case 0:
						key = 109;
						break;
					case 1:
						key = 92;
						break;
					case 2:
						key = 109;
						break;
					case 3:
						key = 37;
						break;
					case 4:
						key = 88;
						break;
					case 5:
						key = 15;
						break;
					default:
						key = 6;
						break;
				}
				chars[i] = (char) (chars[i] ^ (seed ^ key));
			}
			return new String(chars).intern();
		}
	}
}
