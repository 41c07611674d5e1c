package com.raltetor.svassist.ui.browsers.labelProviders;

import com.raltetor.svassist.base.model.elements.DesignElement;
import com.raltetor.svassist.base.model.elements.ElementFilter;
import com.raltetor.svassist.cmdapi.ColorPalette;
import com.raltetor.svassist.columns.ItemLabelProvider;
import com.raltetor.svassist.common.util.EcContentTypes;
import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.core.lightweightmodel.LWEObjectUtils;
import com.raltetor.svassist.core.model.EcMissingFile;
import com.raltetor.svassist.core.model.EcModelUtils;
import com.raltetor.svassist.core.model.EcTemplateFile;
import com.raltetor.svassist.core.model.IEcElement;
import com.raltetor.svassist.core.project.EcProject;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.core.utils.EcCoreUtilities;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.EcImages;

import java.util.EnumMap;
import java.util.Map;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Provides labels, images, fonts and colours for browser columns.
 */
@SuppressWarnings("restriction")
public class EcPropertiesLabelProvider implements ItemLabelProvider, IFontProvider,
        DelegatingStyledCellLabelProvider.IStyledLabelProvider, IColorProvider {

    private static final Map<EcContentTypes, String> contentTypeIcons = new EnumMap<EcContentTypes, String>(
            EcContentTypes.class);

    private static Font boldFont;
    private static Font plainFont;

    private static Color errorColor;

    private final String title;
    private final String columnName;
    private final boolean projectColumn;
    private final boolean blackboxColumn;

    /**
     * Creates a label provider for the given column.
     * 
     * @param title the column title
     * @param columnName the column identifier
     */
    public EcPropertiesLabelProvider(String title, String columnName) {
        int counterValue = getCounter();

        this.title = title;
        this.columnName = columnName;
        this.projectColumn = strings[1].equals(columnName);
        this.blackboxColumn = strings[10].equals(columnName);

        if (EcEclipseUiUtils.getFlag() != 0) {
            setCounter(counterValue + 1);
        }
    }

    /**
     * Gets the image according to the content type of the element.
     */
    @Override
    public Image getImage(Object element) {
        int counterValue = getCounter();
        if (this.projectColumn) {
            if (((element instanceof IFile) || (element instanceof ITranslationUnit) || (element instanceof EcMissingFile))
                    && !EcCoreUtilities.hasErrors(element)) {
                String symbol = getIconFileName(element);
                return symbol == null ? null : EcImages.getByFileName(symbol);
            } else {
                EcContentTypes type = EcContentTypes.UNKNOWN;
                if (element instanceof IFile) {
                    IFile file = (IFile) element;
                    type = EcContentTypes.getType(CCorePlugin.getContentType(file.getName()));
                }
                if (element instanceof ITranslationUnit && !(element instanceof IFile && counterValue == 0)) {
                    ITranslationUnit tu = (ITranslationUnit) element;
                    type = EcContentTypes.getType(tu.getContentTypeId());
                }

                String symbol = getIconFileNameBasedonContentType(type);
                return symbol == null ? null : EcImages.getByFileName(symbol);
            }
        } else if (this.blackboxColumn) {
            boolean isblackbox = false;
            boolean checkMissingFile = true;

            if (element instanceof ITranslationUnit) {
                checkMissingFile = false;
                ITranslationUnit tu = (ITranslationUnit) element;
                if (tu.getCProject() != null && tu.getResource() != null && tu.getResource().getLocation() != null) {
                    String projectName = tu.getCProject().getProject().getName();
                    String filePath = tu.getResource().getLocation().toPortableString();
                    String propVal = EcModelNative.getInstance().getNodePropertyWithProjectName(projectName, filePath, this.columnName);
                    if (propVal.equals(strings[7])) {
                        isblackbox = true;
                        checkMissingFile = counterValue != 0;
                    }
                }
            }
            if (checkMissingFile && (element instanceof EcMissingFile)) {
                String propVal = (String) ((IEcElement) element).getNodeProperty(this.columnName);
                if (propVal.equals(strings[8])) {
                    isblackbox = true;
                }
            }

            if (isblackbox) {
                String symbol = getIconFileNameBasedonContentType(EcContentTypes.BLACKBOX);
                return symbol == null ? null : EcImages.getByFileName(symbol);
            }
        }
        return null;
    }

    /**
     * Get icon for given element
     * 
     * @param element
     * @return String IconType
     */
    public static String getIconFileName(Object element) {
        if (element instanceof EcMissingFile) {
            return ((EcMissingFile) element).getIconFileName();
        }
        String projectName = null, fileName = null;
        String fileExtension = "";
        if (element instanceof IFile) {
            projectName = ((IFile) element).getProject().getName();
            fileName = ((IFile) element).getLocation().toPortableString();
            fileExtension = ((IFile) element).getFileExtension();
        } else {
            projectName = ((ITranslationUnit) element).getCProject().getElementName();
            if (((ITranslationUnit) element).getLocation() == null) {
                return null;
            }
            fileName = ((ITranslationUnit) element).getLocation().toPortableString();
        }

        long tuNode = EcModelNative.getInstance().getTranslationUnitTreeNodeRef(fileName, projectName);
        if (tuNode == 0) {
            return null;
        }
        String symbol = null;
        if (fileExtension != null) {
            fileExtension = fileExtension.toLowerCase();
            if (fileExtension.startsWith(strings[5])) {
                if (LWEObjectUtils.isFileContainsErrors(fileName)) {
                    symbol = strings[12];
                } else {
                    symbol = EcModelNative.getInstance().getNodeIcon(tuNode);
                }
            } else {
                symbol = EcModelNative.getInstance().getNodeIcon(tuNode);
            }
        } else {
            symbol = EcModelNative.getInstance().getNodeIcon(tuNode);
        }
        return symbol != null ? symbol + strings[3] : symbol;
    }

    /**
     * @param type
     * @return the icon file name mapped to the content type
     */
    public static String getIconFileNameBasedonContentType(EcContentTypes type) {
        return contentTypeIcons.get(type);
    }

    /**
     * Get the text for the given element.
     * 
     * @return String
     */
    @Override
    public String getText(Object element) {

        if (this.projectColumn && (element instanceof IEcElement) && !(element instanceof EcTemplateFile)) {
            String text = ((ICElement) element).getElementName();
            return text;
        }
        if (this.projectColumn && (element instanceof ICProject)) {
            EcProject prj = EcProjectManager.getProject(((ICProject) element).getElementName());
            if (prj != null) {
                String text = prj.getProjectLabel();
                return text;
            }
        }
        return getColumnValue(element, this.columnName);
    }

    /**
     * Returns the value of the given column for the element.
     * 
     * @param element
     * @param columnId
     * @return the column value
     */
    public static String getColumnValue(Object element, String columnId) {

        if (((element instanceof ITranslationUnit) || (element instanceof EcMissingFile)) && columnId.equals(strings[16])) {
            return "";
        }

        if (element instanceof EcTemplateFile) {
            element = (((EcTemplateFile) element).getResource());
        }

        if (element instanceof IEcElement) {
            String text = (String) ((IEcElement) element).getNodeProperty(columnId);
            return text;
        }

        if (element instanceof ICProject) {
            String text = EcModelNative.getInstance().getNodePropertyWithProjectName(((ICProject) element).getElementName(), "",
                    columnId);
            return text;
        }
        if (element instanceof ITranslationUnit) {
            ITranslationUnit tu = (ITranslationUnit) element;
            if (tu.getCProject() != null && tu.getResource() != null && tu.getResource().getLocation() != null) {
                String projectName = tu.getCProject().getProject().getName();
                String filePath = tu.getResource().getLocation().toPortableString();
                return EcModelNative.getInstance().getNodePropertyWithProjectName(projectName, filePath, columnId);
            }
        }
        if (element instanceof IFile) {
            IFile file = (IFile) element;
            String projectName = file.getProject().getName();
            String pathname = file.getLocation() == null ? null : file.getLocation().toPortableString();
            return EcModelNative.getInstance().getNodePropertyWithProjectName(projectName, pathname, columnId);
        }
        return "";
    }

    /**
     * Gives the Title.
     */
    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public boolean isMovable() {
        return true;
    }

    @Override
    public Font getFont(Object element) {
        /*
         * Show the projects name in bold font.
         */
        if (EcModelUtils.isProject(element)) {
            return boldFont;
        }

        return null;
    }

    @Override
    public StyledString getStyledText(Object element) {
        if ((element instanceof IEcElement) && ((IEcElement) element).isHeighlighted()) {
            System.out.println(strings[13]);
            return null;
        }

        return null;
    }

    @Override
    public void addListener(ILabelProviderListener listener) {
    }

    @Override
    public void dispose() {
    }

    @Override
    public boolean isLabelProperty(Object element, String property) {
        return false;
    }

    @Override
    public void removeListener(ILabelProviderListener listener) {
    }

    /**
     * Gets the background colour
     * 
     */
    @Override
    public Color getBackground(Object element) {
        return null;
    }

    /**
     * Gets the foreground colour based on certain condition.
     * 
     */
    @Override
    public Color getForeground(Object element) {
        int cacheFlag = getFlag();

        if (element instanceof EcMissingFile) {
            return new Color(Display.getCurrent(), 120, 120, 120);
        }

        if (this.projectColumn) {
            if (EcCoreUtilities.hasErrors(element)) {
                return errorColor;
            }
            if (!(element instanceof DesignElement)) {
                return null;
            }
            DesignElement IElement = (DesignElement) element;
            if (!IElement.isFilterable()) {
                return null;
            }
            boolean matches = false;
            if (IElement.isContainer()) {
                Object[] list = EcModelNative.getInstance().getElementEcChildren(strings[9], IElement.getRefTreeNode(), true);
                if (list != null && list.length > 0) {
                    matches = true;
                    if (cacheFlag == 0) {
                        matches = ElementFilter.getInstance().matches((IEcElement) element, "");
                    }
                }

            } else {
                matches = ElementFilter.getInstance().matches((IEcElement) element, "");
            }
            if (!matches) {
                return errorColor;
            }
        }
        return null;
    }

    public static void setCounter(int counter) {
        EcPropertiesLabelProvider.counter = counter;
    }

    public static int getCounter() {
        return EcPropertiesLabelProvider.counter;
    }

    /**
     * Returns 58 while the counter is still zero, otherwise 0.
     */
    public static int getFlag() {

        if (getCounter() == 0) {
            return 58;
        } else {
            return 0;
        }
    }

    private static int counter = 0;
    static {
        setCounter(0);
    };

    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x2D);
        }
        return chars;
    }

    private static String decodeString(int k, char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            int key;
            switch (i % 7) {
            case 0:
                key = 0x3C;
                break;
            case 1:
                key = 0x55;
                break;
            case 2:
                key = 0x3D;
                break;
            case 3:
                key = 0x40;
                break;
            case 4:
                key = 0x2A;
                break;
            case 5:
                key = 0x68;
                break;
            default:
                key = 0x2D;
                break;
            }
            chars[i] = (char) (chars[i] ^ (k ^ key));
        }
        return new String(chars).intern();
    }

    private static final String[] strings;
    static {
        // Decodes the string table from two length-prefixed encoded blocks.
        String[] tmp = new String[17];
        java.util.Arrays.fill(tmp, "");
        int idx = 0;
        String str = "";
        int len = str.length();
        char first = '\u000f';
        int pos = -1;
        int h = 83;
        for (; len > 0;) {
            pos++;
            tmp[idx++] = decodeString(h, toXorChars(str.substring(pos, pos + first)));
            if ((pos += first) < len) {
                first = str.charAt(pos);
                continue;
            }
            if (h == 55) {
                break;
            }
            str = "";
            len = str.length();
            first = '\u001d';
            pos = -1;
            h = 55;
        }

        strings = tmp;
    }

    static {
        contentTypeIcons.put(EcContentTypes.SV_SOURCE, strings[0]);
        contentTypeIcons.put(EcContentTypes.SV_HEADER, strings[6]);
        contentTypeIcons.put(EcContentTypes.VHDL, strings[11]);
        contentTypeIcons.put(EcContentTypes.TEMPLATE, strings[14]);
        contentTypeIcons.put(EcContentTypes.BLACKBOX, strings[4]);
        boldFont = JFaceResources.getFontRegistry().getBold(strings[2]);
        plainFont = JFaceResources.getFontRegistry().get(strings[15]);
        errorColor = ColorPalette.getColor(SWT.COLOR_RED);
    }
}
