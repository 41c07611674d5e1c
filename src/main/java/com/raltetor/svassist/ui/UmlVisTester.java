package com.raltetor.svassist.ui;

import com.raltetor.svassist.ui.editors.EcNlViewInterface;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.ui.part.EditorPart;

public class UmlVisTester extends PropertyTester {
	private static final String secondText;
	private static final String firstText;

	// Unpacks the length-prefixed encoded constants.
	static {
		String[] decoded = new String[2];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char partLength = '\u0004';
		int pos = -1;
		while (packedLength > 0) {
			pos++;
			decoded[count++] = decodeString(37, toCharsForDecoding(packed.substring(pos, pos + partLength)));
			if ((pos += partLength) >= packedLength) {
				break;
			}
			partLength = packed.charAt(pos);
		}
		firstText = decoded[0];
		secondText = decoded[1];
	}

	public UmlVisTester() {
	}

	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		boolean ret = false;
		EditorPart activeEditor = (EditorPart) EcEclipseUiUtils.getActiveEditor();
		if (activeEditor instanceof EcNlViewInterface) {
			EcNlViewInterface nlViewer = (EcNlViewInterface) activeEditor;
			ret = nlViewer.isUmlVis();
		}

		return ret;
	}

	private static char[] toCharsForDecoding(String str) {

		char[] charArr = str.toCharArray();

		if (charArr.length == 1) {
			charArr[0] ^= 0x77;
		}

		return charArr;
	}

	private static String decodeString(int k, char[] encodedChars) {
		char[] m_ch = encodedChars;
		int k8;

		for (int i = 0, len = m_ch.length; i < len; i++) {
			switch (i % 7) {
			case 0:
				k8 = ((k ^ 79) ^ m_ch[i]);
				break;
			case 1:
				k8 = ((k ^ 35) ^ m_ch[i]);
				break;
			case 2:
				k8 = ((k ^ 122) ^ m_ch[i]);
				break;
			case 3:
				k8 = ((k ^ 58) ^ m_ch[i]);
				break;
			case 4:
				k8 = ((k ^ 118) ^ m_ch[i]);
				break;
			case 5:
				k8 = ((k ^ 5) ^ m_ch[i]);
				break;
			default:
				k8 = ((k ^ 119) ^ m_ch[i]);
			}
			m_ch[i] = (char) k8;
		}

		return new String(m_ch).intern();
	}
}
