package com.raltetor.svassist.ui.browsers.labelProviders;

import com.raltetor.svassist.common.util.EcContentTypes;
import com.raltetor.svassist.core.cdt.VerilogLanguage;
import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.core.model.EcMissingFile;
import com.raltetor.svassist.core.model.EcModelUtils;
import com.raltetor.svassist.core.model.EcVirtualFolder;
import com.raltetor.svassist.core.model.IEcElement;
import com.raltetor.svassist.core.utils.EcCoreUtilities;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.swt.graphics.Image;

public class EcIconDecorator
implements ILightweightLabelDecorator,ILabelDecorator
{

	/** Flag for error part. */
	public static final long PART_ERROR = 4L;
	/** Flag for warning part. */
	public static final long PART_WARNING = 8L;
	/** Flag for top part. */
	public static final long PART_TOP = 1L;
	
	public static final long PART_TOP_AMB = 2L;
	
	/** Flag for missing file part. */
	public static final long PART_MISSINGFILE = 128L;
	
	/** Flag for sign for the core IP*/
	public static final long PART_CORE_IP = 64L;

	public static final long PART_EXTERNALDEPENDENIX = 16L;

	public static final Map<Integer, Image> imagesMap = new HashMap<Integer, Image>();

		private static final String labelStrings[];
		
		static
		{
			String[] result = new String[5];
			java.util.Arrays.fill(result, "");
			int index = 0;
			String encoded = "";
			int encodedLength = "".length();
			char chunkLength = '\n';
			int pos = -1;
			int key = 49;
			boolean lastPart = false;
			while (encodedLength > 0) {
				pos++;
				result[index++] = decode(key, toChars(encoded.substring(pos, pos + chunkLength)));
				if ((pos += chunkLength) < encodedLength) {
					// the next chunk length is stored in front of the chunk
					chunkLength = encoded.charAt(pos);
					continue;
				}
				if (lastPart)
					break;
				encoded = "";
				encodedLength = "".length();
				chunkLength = '\u0003';
				pos = -1;
				key = 99;
				lastPart = true;
			}
			labelStrings = result;
		}
	public EcIconDecorator()
	{
	}

		/**
		 * @param contentType
		 * @return Flags according to {@link EcContentTypes} result
		 */
	private static long getContentTypeFlags(EcContentTypes contentType){
		long flags = 0L;
		if (contentType == EcContentTypes.IP)
			flags |= PART_CORE_IP;
		return flags;
	}
	
	/**
	 * Computes the decoration flags of an element.
	 * @param object
	 * @return long <code>flag </code>, a combination of the PART_ flags
	 */

		private static long getLabelFlags(Object object) {
			long flag = 0L;
			int bflag = EcPropertiesLabelProvider.getCounter();
			if (object instanceof IEcElement) {
			
			if (object instanceof EcMissingFile) {
				flag |= PART_MISSINGFILE;
				return flag;
			}

			check2: {
			if (!EcCoreUtilities.canBeTop(((IEcElement) object).getType()))
				break check2;

			if (isProperty((IEcElement)object, labelStrings[0])) {
				flag |= PART_TOP_AMB;

				if (bflag==0) break check2;

			}
			
			if (isProperty((IEcElement)object, labelStrings[1]))
				flag |= PART_TOP;
			}
			
			check6: {
			if (!(object instanceof EcVirtualFolder)) break check6;

			if (EcCoreUtilities.hasErrors(object)) {
				flag |= PART_ERROR;
				if (bflag==0)
					break check6;

			}

			if (EcCoreUtilities.hasWarnings(object))
				flag |= PART_WARNING;
			}

			/* Check for external libraries start*/
			if(!EcModelUtils.isExternalLibraries(object)) return flag;
			flag |= PART_EXTERNALDEPENDENIX;
			if(bflag==0) return flag;
			/* Check for external libraries end*/
			}
					
			if (!(object instanceof ICProject) && object instanceof ITranslationUnit) {
			long translationUnitRefrence = VerilogLanguage.getTranslationUnitRefrence((ITranslationUnit) object);
			int topKind = 0;
			boolean bcoreIP=false;
			if (translationUnitRefrence != 0L) {
				topKind =EcModelNative.getInstance().containsToporDefaultTop(translationUnitRefrence);
				bcoreIP =EcModelNative.getInstance().isCoreIPFile(translationUnitRefrence);
			}
			check19: {
			if (topKind == 1) {
				flag |= PART_TOP;
				if (bflag==0)
					break check19;
			}

			if (topKind == 2)
				flag |= PART_TOP_AMB;
			}
			
			check22: {
			if (EcCoreUtilities.hasErrors(object)) {
				flag |= PART_ERROR;
				if (bflag==0)
					break check22;
			}

			if (EcCoreUtilities.hasWarnings(object))
				flag |= PART_WARNING;
			}
			
			if(bcoreIP)
				flag |= PART_CORE_IP;
			}
			
				return flag;
			}
	
		public static boolean isProperty(IEcElement ecElement, String property) {

		     Object object = ecElement.getNodeProperty(property);
		     if(object != null)
		        return labelStrings[4].equalsIgnoreCase(object.toString().trim());
		     return false;
		}

		public void addListener(ILabelProviderListener listener) {

		}

		public void dispose() {

		}

		public boolean isLabelProperty(Object element, String property) {

		     if(element instanceof IEcElement) {
		          if(labelStrings[2].equals(property)) {
		             Object value = ((IEcElement)element).getProperty(property);
		          System.out.println(value);
		             return true;
		          }

		          if(labelStrings[3].equals(property)) {
		             Object value = ((IEcElement)element).getProperty(property);
		             System.out.println(value);
		             return true;
		          }
		     }
		     return false;
		}

		public void removeListener(ILabelProviderListener listener) {

		}

		public Image decorateImage(Image image, Object element) {

		     long flags = getLabelFlags(element);
		     if(flags!=0L)
		         return decorateWithFlags(image, flags);
		     return image;
		}

		public String decorateText(String text, Object element) {

		     return text;
		}

		public void decorate(Object element, IDecoration decoration) {

		}

		
		public Image decorateImage(Image image, EcContentTypes type) {
			long flags = getContentTypeFlags(type);
			if (flags != 0L)
				return decorateWithFlags(image, flags);
			return image;
		}
		private Image decorateWithFlags(Image image, long flags) {
			long key = flags * 31L + (image.hashCode());
			Image img = EcCompositeImageDescriptor.imagesMap.get(key);
			
			if(img != null)
				return img;
			EcCompositeImageDescriptor compDesc = new EcCompositeImageDescriptor(image, flags);
			img = compDesc.createImage();
			EcCompositeImageDescriptor.imagesMap.put(key, img);
			return img;
		}

		private static char[] toChars(String s) {
			char[] chars = s.toCharArray();
			if (chars.length == 1) {
				chars[0] ^= 0x32;
			}
			return chars;
		}

		private static String decode(int key, char[] chars) {
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 35;
					break;
				case 1:
					mask = 7;
					break;
				case 2:
					mask = 48;
					break;
				case 3:
					mask = 89;
					break;
				case 4:
					mask = 33;
					break;
				case 5:
					mask = 9;
					break;
				default:
					mask = 50;
					break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			return new String(chars).intern();
		}
}
