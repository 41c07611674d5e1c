/*
 * Runs an import dialog for a TclObject model. The constructor stores the project, element and
 * model, commits the model, and titles the window from the model's type. addPages always adds a
 * progress page, and adds a library page only when the model has children. On Finish,
 * performFinish resets result to 0 and hands a WizardRunnable to the container. WizardRunnable
 * passes a TclRunnable to the progress manager, and TclRunnable writes result. Only a nonzero
 * result lets the dialog close. The package-visible fields are state shared with those runnables.
 */
package com.raltetor.svassist.fileimport;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.jface.wizard.Wizard;

/**
 *  Wizard for importing TCL libraries and their sources
 *
 */
public class LibraryImportWizard extends Wizard {

    /**
     * Decoded once at class load. The constructor appends the model type to it to form the window
     * title.
     */
    private static final String titlePrefix = decrypt( 0x76, toXorChars("")); //$NON-NLS-1$

    private ICProject  project;

    private ICElement  element;

    /**
     * Must be non-null before the constructor ends, because commit is called on it straight away.
     */
    private TclObject  model;

    /**
     * TclRunnable reads page, entries and libraryPage to decide which page to drive.
     */
    ProgressPage       page;

    TclObject[]        entries;

    /**
     * Stays null when the model has no children, because addPages creates it only in that case.
     */
    PageHost           libraryPage;

    /**
     * Holds 0 until TclRunnable parses the TCL result into it. performFinish treats 0 as failure.
     */
    int                result;



    public LibraryImportWizard(ICProject projectVal, ICElement elementVal, TclObject aModel) {

        setProject(projectVal);
        setElement(elementVal);
        setModel(aModel);
        // Committing in the constructor means the pages and the title see the committed state.
        model.commit();

        setWindowTitle(titlePrefix + model.getType());
        setNeedsProgressMonitor(true);
    }

    @Override
    public void addPages() {
        super.addPages();
        page = new ProgressPage();
        addPage(page);

        // Cached so that TclRunnable can use its length to choose between the progress page and
        // the library page.
        entries = model.listChildren();
        if (entries.length > 0) {
            libraryPage = new PageHost();
            addPage(libraryPage);
        }
        // The shell does not exist before the dialog is created, so the resize happens only when
        // it is there.
        if (page.getShell() != null) {
            page.getShell().setSize(700, 650);
        }
    }

    @Override
    public boolean performFinish() {

        result = 0;
        try {
            // With fork false the operation runs in the calling UI thread, and with cancelable
            // false the user cannot stop it.
            getContainer().run(false, false, new WizardRunnable(this));
        } catch (InvocationTargetException e) {
            // Failures are printed and swallowed, so result keeps whatever value it had when the
            // operation failed.
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Returning false keeps the JFace wizard dialog open.
        if (result == 0) {
            return false;
        }

        return true;
    }

    /**
     * @param element The element to set.
     */
    public void setElement(ICElement element) {
        this.element = element;
    }

    /**
     * @return Returns the element.
     */
    public ICElement getElement() {
        return element;
    }

    /**
     * @param project The project to set.
     */
    public void setProject(ICProject project) {
        this.project = project;
    }

    /**
     * @return Returns the project.
     */
    public ICProject getProject() {
        return project;
    }

    /**
     * @param model The model to set.
     */
    public void setModel(TclObject model) {
        this.model = model;
    }

    /**
     * @return Returns the model.
     */
    public TclObject getModel() {
        return model;
    }

    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        // Only one-character strings get this extra XOR. Longer strings are returned as a plain
        // char copy.
        if (c.length == 1) c[0] ^= 0x75;
        return c;
    }

    private static String decrypt( int key, char[] bs) {
        for (int i = 0, ix= bs.length; i < ix ;) {
            // Each char is XORed with the key and with one of seven masks chosen by i % 7. For
            // example, i = 8 uses the mask for remainder 1. XOR undoes itself, so running the same
            // key again restores the input.
            bs[i] ^= key ^ (
                (i % 7 == 0) ? 0x53 :
                (i % 7 == 1) ? 0x1c :
                (i % 7 == 2) ? 0x5d :
                (i % 7 == 3) ? 0x65 :
                (i % 7 == 4) ? 0x26 :
                (i % 7 == 5) ? 0x1a : 0x75);
            i++;
        }
        return (new String(bs)).intern();
    }
}
