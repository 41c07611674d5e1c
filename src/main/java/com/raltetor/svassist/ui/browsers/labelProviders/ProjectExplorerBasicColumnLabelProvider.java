package com.raltetor.svassist.ui.browsers.labelProviders;

import com.raltetor.svassist.columns.ItemLabelProvider;
import com.raltetor.svassist.common.util.EcContentTypes;
import com.raltetor.svassist.common.util.EcEclipseUtils;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.EcImages;

import java.util.EnumMap;
import java.util.Map;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.cdt.internal.ui.cview.CViewLabelProvider;
import org.eclipse.core.resources.IFile;
import org.eclipse.swt.graphics.Image;

@SuppressWarnings("restriction")
public class ProjectExplorerBasicColumnLabelProvider extends CViewLabelProvider implements ItemLabelProvider {

    String title;
    boolean movable;
    private static final Map<EcContentTypes, String> contentTypeIcons = new EnumMap<EcContentTypes, String>(EcContentTypes.class);
    private static final String[] strings;

    static {
        // Decodes the string table from two length-prefixed encoded blocks.
        String[] tmp = new String[4];
        java.util.Arrays.fill(tmp, "");
        int idx = 0;
        String str = "";
        int len = str.length();
        char first = '\u0004';
        int pos = -1;
        int h = 29;
        for (; len > 0;) {
            pos++;
            tmp[idx++] = decodeString(h, toXorChars(str.substring(pos, pos + first)));
            if ((pos += first) < len) {
                first = str.charAt(pos);
                continue;
            }
            if (h == 62) {
                break;
            }
            str = "";
            len = str.length();
            first = '\u0010';
            pos = -1;
            h = 62;
        }

        strings = tmp;
    }

    static {
        contentTypeIcons.put(EcContentTypes.SV_SOURCE, strings[3]);
        contentTypeIcons.put(EcContentTypes.SV_HEADER, strings[2]);
        contentTypeIcons.put(EcContentTypes.TEMPLATE, strings[1]);
    }

    public ProjectExplorerBasicColumnLabelProvider() {
        super(1073742345L, 3);
        this.movable = false;
        this.title = strings[0];
    }

    @Override
    public org.eclipse.swt.graphics.Image getImage(Object element) {
        int cacheFlag = EcPropertiesLabelProvider.getFlag();
        EcContentTypes type = EcContentTypes.UNKNOWN;
        if (element instanceof IFile) {
            IFile file = (IFile) element;
            type = EcContentTypes.getType(CCorePlugin.getContentType(file.getName()));
        }
        if (element instanceof ITranslationUnit && !(element instanceof IFile && cacheFlag != 0)) {
            ITranslationUnit tu = (ITranslationUnit) element;
            type = EcContentTypes.getType(tu.getContentTypeId());
        }

        String symbol = contentTypeIcons.get(type);
        if (symbol != null) {
            return EcImages.getByFileName(symbol);
        } else {
            return super.getImage(element);
        }
    }

    @Override
    public String getText(Object element) {
        String text = EcEclipseUiUtils.getFileNameForDisplay(element);
        if (EcEclipseUtils.isValidNonWhiteString(text)) {
            return text;
        } else {
            return super.getText(element);
        }
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public boolean isMovable() {
        return this.movable;
    }

    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x35);
        }
        return chars;
    }

    private static String decodeString(int k, char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            int key;
            switch (i % 7) {
            case 0:
                key = 0xD;
                break;
            case 1:
                key = 0x5;
                break;
            case 2:
                key = 0x3A;
                break;
            case 3:
                key = 0x53;
                break;
            case 4:
                key = 0x75;
                break;
            case 5:
                key = 0x45;
                break;
            default:
                key = 0x35;
                break;
            }
            chars[i] = (char) (chars[i] ^ (k ^ key));
        }
        return new String(chars).intern();
    }

}
