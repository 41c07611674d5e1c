/*
 * Builds a new-project wizard whose first page is a TemplateSelectionPage, fed from the
 * workbench's new-wizard registry, followed by a PageHost page. init must run before addPages,
 * because it supplies the workbench and selection handed to the template page. setCategoryPath and
 * setImportAll likewise only matter if called before addPages. The starting category is the
 * registry root unless a category path resolves fully to a child category. canFinish lets the
 * template page request an early finish, and performFinish releases that page's content. Window
 * titles come from messages, which is decoded once in the static initializer.
 */
package com.raltetor.svassist.fileimport;

import java.util.StringTokenizer;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.wizards.IWizardCategory;
import org.eclipse.ui.wizards.IWizardDescriptor;

/*
 * Project import wizard
 */
public class NewProjectWizard extends Wizard {

    /**
     * Null means the template page starts at the registry's root category.
     */
    private String                  categoryPath = null;

    private TemplateSelectionPage   newProjectPage;

    /**
     * Passed unchanged to TemplateSelectionPage when pages are built.
     */
    private boolean                 importAll = false;

    private IStructuredSelection    selection;

    private IWorkbench              workbench;

    private ICProject               project;

    private ICElement               element;


    public NewProjectWizard(ICProject projectVal, ICElement elementVal) {
        project = projectVal;
        element = elementVal;
        // init replaces this title with its own.
        setWindowTitle(messages[0]);
        TrayDialog.setDialogHelpAvailable(true);
    }

    @Override
    public void addPages() {
        IWizardDescriptor[] primaryWizards;
        IWizardCategory category, primary;

        primary = WorkbenchPlugin.getDefault().getNewWizardRegistry().getRootCategory();
        primaryWizards = WorkbenchPlugin.getDefault().getNewWizardRegistry().getPrimaryWizards();

        // Each token descends one level through findCategory. The loop stops as soon as a level is
        // missing, which sets category to null.
        if (categoryPath != null) {
            category = primary;
            StringTokenizer st = new StringTokenizer(categoryPath, ""); //$NON-NLS-1$
            while (st.hasMoreElements() && category != null) {
                String id = st.nextToken();
                category = findCategory(category, id);
            }
            // A full match replaces the root. A miss at any depth leaves primary at the root
            // rather than at a partial path.
            if (category != null)
                primary = category;
        }

        // workbench and selection are still null here if init has not been called.
        newProjectPage = new TemplateSelectionPage(
                                                workbench,
                                                selection,
                                                primary,
                                                primaryWizards, importAll, project, element);

        addPage(newProjectPage);
        addPage(new PageHost());
    }

    /**
     * @return Returns the categoryPath.
     */
    public String getCategoryPath() {
        return categoryPath;
    }

    /**
     * Scans only the direct children of parent and returns the first with an equal id. Null ends
     * the walk in addPages.
     */
    private IWizardCategory findCategory(IWizardCategory parent, String id) {
        IWizardCategory[] categories = parent.getCategories();
        for (int i = 0; i < categories.length; i++) {
            IWizardCategory category = categories[i];
            if (category.getId().equals(id)) {
                return category;
            }
        }
        return null;
    }

    public void init(IWorkbench aWorkbench, IStructuredSelection currentSelection) {
        this.workbench = aWorkbench;
        this.selection = currentSelection;
        setWindowTitle(messages[1]);
        setNeedsProgressMonitor(true);
    }

    @Override
    public boolean performFinish() {
        // Releases the template page's content before reporting success. The method always returns
        // true.
        newProjectPage.releaseContent();
        IWizardContainer container = getContainer();
        container.getCurrentPage();

        return true;
    }

    /**
     * @param categoryPath The categoryPath to set.
     */
    public void setCategoryPath(String categoryPath) {
        this.categoryPath = categoryPath;
    }

    /**
     * @param importAllVal The importAll to set.
     */
    public void setImportAll(boolean importAllVal) {
        this.importAll = importAllVal;
    }

    @Override
    public boolean canFinish() {
        // Enables Finish while the template page is showing and asks to finish, even if later
        // pages are incomplete. Otherwise the default JFace rule applies, which requires every
        // page to be complete.
        if (getContainer().getCurrentPage() == newProjectPage
                && newProjectPage.isFinishRequested()) {
            return true;
        }
        return super.canFinish();
    }

    /**
     * @return the project
     */
    public ICProject getProject() {
        return project;
    }


    /**
     * @return the element
     */
    public ICElement getElement() {
        return element;
    }


    private static final String EMPTY_TEXT = ""; //$NON-NLS-1$
    private static final String[] messages;

    // Decodes the packed strings; each chunk after the first is prefixed by its length
    static {
        // Slots are pre-filled so that any index not reached by the decode loop holds a non-null
        // string.
        String[] decoded = new String[2];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = EMPTY_TEXT;
        int length = packed.length();
        char chunk = '\u0012';
        // Worked walk with the first length of 18: pos goes from -1 to 0 and reads chars 0 to 17,
        // then pos becomes 18. If data remains, the char at 18 is the next length, and the next
        // pass starts reading at 19.
        int pos = -1;
        while (length > 0) {
            pos++;
            decoded[count++] = decrypt(0x5, toXorChars(packed.substring(pos, pos + chunk)));
            if ((pos += chunk) >= length) {
                break;
            }
            chunk = packed.charAt(pos);
        }
        messages = decoded;
    }

    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        // Extra XOR applied only to one-character input. Other input is copied unchanged.
        if (c.length == 1) c[0] ^= 0xe;
        return c;
    }

    private static String decrypt( int key, char[] bs) {
        for (int i = 0, ix= bs.length; i < ix ;) {
            // XORs each char with the key and with one of seven masks picked by i % 7, cycling
            // every seven positions.
            bs[i] ^= key ^ (
                (i % 7 == 0) ? 47 :
                (i % 7 == 1) ? 44 :
                (i % 7 == 2) ? 70 :
                (i % 7 == 3) ? 43 :
                (i % 7 == 4) ? 46 :
                (i % 7 == 5) ? 97 : 14);
            i++;
        }
        return (new String(bs)).intern();
    }
}
