/*
 * Helpers that the in-host JUnit tests call on the workbench UI thread: they build workspace and
 * design projects from name/content pairs, run commands through the handler service or a handler's
 * own execute, set the selection and answer dialogs. The dialog helpers share one pattern. The
 * test arms a repeating Display timer before the call that opens a modal dialog, because that call
 * blocks in a nested event loop; the timer acts on the dialog once it appears and then stops
 * rearming. waitFor and waitForJobs pump the event loop so that asynchronous work can finish
 * before a test asserts.
 */
package com.raltetor.svassist.tests;

import com.raltetor.svassist.core.project.EcProjectManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.internal.C;
import org.eclipse.swt.internal.Converter;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.internal.gtk3.GTK3;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.ISources;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;
import org.eclipse.ui.part.ISetSelectionTarget;

/** What the in-host tests share: projects with HDL files, commands run as the workbench runs them, dialogs answered. */
public final class HostSupport {

	/**
	 * Prefix that execute and click put before a short command id.
	 */
	public static final String COMMANDS = "com.raltetor.svassist.commands.";

	private HostSupport() {
	}

	/** A new open project holding the given files, given as name, content, name, content... */
	public static IProject project(String name, String... filesAndContents) throws CoreException {
		// An existing project of that name is deleted with its contents first, so each call starts
		// from an empty project.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (project.exists())
			project.delete(true, null);
		project.create(null);
		project.open(null);
		// Pairs are read two at a time; an odd trailing name without content is ignored.
		for (int i = 0; i + 1 < filesAndContents.length; i += 2)
			file(project, filesAndContents[i], filesAndContents[i + 1]);
		return project;
	}

	public static IFile file(IProject project, String name, String content) throws CoreException {
		IFile file = project.getFile(name);
		// The content is written as UTF-8; create throws when the file already exists.
		file.create(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), true, null);
		return file;
	}

	/** Runs the command (id after "com.raltetor.svassist.commands.") on the selection, as a menu click does. */
	public static Object execute(String command, ISelection selection) throws Exception {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IHandlerService handlers = window.getService(IHandlerService.class);
		ICommandService commands = window.getService(ICommandService.class);
		// The selection is added under both the current and the menu selection variables, so a
		// handler that reads either one sees it, as after a context-menu click.
		IEvaluationContext context = handlers.createContextSnapshot(true);
		if (selection != null) {
			context.addVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME, selection);
			context.addVariable(ISources.ACTIVE_MENU_SELECTION_NAME, selection);
		}
		ParameterizedCommand cmd = new ParameterizedCommand(commands.getCommand(COMMANDS + command), null);
		// The null trigger means no SWT event reaches the handler; which handler runs, and whether
		// it is enabled, follow the snapshot context.
		return handlers.executeCommandInContext(cmd, null, context);
	}

	/**
	 * Runs the handler that plugin.xml registers for the command on the event a click on its menu item hands it, with
	 * the value that the command reads from its parameters: their ids are hidden (blank), and no parameter of a blank id
	 * can be declared for the workbench to pass on.
	 */
	public static Object click(String command, String parameterValue) throws Exception {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// Takes the first handlers extension registered for this command and instantiates its
		// class directly, so no activation or enablement condition is checked; get throws when
		// none is registered.
		IConfigurationElement registered = Arrays.stream(Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.handlers"))
				.filter(handler -> (COMMANDS + command).equals(handler.getAttribute("commandId"))).findFirst().get();
		// A throwaway popup menu item carries a CommandContributionItem for the command and
		// becomes the widget of the click event the handler receives; the menu is disposed in
		// finally.
		Menu menu = new Menu(window.getShell(), SWT.POP_UP);
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setData(new CommandContributionItem(
				new CommandContributionItemParameter(window, COMMANDS + command, COMMANDS + command, SWT.PUSH)));
		Event click = new Event();
		click.widget = item;
		try {
			// The single parameter is keyed by the empty string and holds the value that the
			// command reads.
			return ((IHandler) registered.createExecutableExtension("class")).execute(new ExecutionEvent(
					window.getService(ICommandService.class).getCommand(COMMANDS + command), Collections.singletonMap("", parameterValue),
					click, window.getService(IHandlerService.class).createContextSnapshot(true)));
		} finally {
			menu.dispose();
		}
	}

	/** The active page of the workbench window. */
	public static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/** Hands the next shell that opens over the workbench window (a dialog, a wizard) to the action, once. */
	public static void onNextShell(Consumer<Shell> action) {
		Display display = Display.getCurrent();
		Shell main = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		// a shell open before (one that an earlier step left, such as an error dialog) is not the next
		List<Shell> open = Arrays.asList(display.getShells());
		display.timerExec(100, new Runnable() {
			@Override
			public void run() {
				// Each tick first takes the active shell, unless it is the workbench window or was
				// already open when the timer was armed.
				Shell active = display.getActiveShell();
				if (active == main || open.contains(active))
					active = null;
				// without a window manager a dialog may open without the focus: take one open over the window
				for (Shell shell : main.getShells())
					if (active == null && shell.isVisible() && !open.contains(shell))
						active = shell;
				// When no shell is found, or the shell found is not yet visible, the timer rearms
				// every 100 ms with no limit, so a dialog that never opens keeps it running.
				if (active != null && active.isVisible())
					action.accept(active);
				else
					display.timerExec(100, this);
			}
		});
	}

	/** Hands the next open dialog of that type (the data of its shell) to the action, once, whatever shell is active. */
	public static void onNextDialog(Class<?> type, Consumer<Shell> action) {
		Display display = Display.getCurrent();
		display.timerExec(100, new Runnable() {
			@Override
			public void run() {
				// Matches on the shell's data, which JFace sets to the Window that owns the shell,
				// so a nested dialog is found whatever its parent is.
				for (Shell shell : display.getShells())
					if (type.isInstance(shell.getData()) && shell.isVisible()) {
						action.accept(shell);
						return;
					}
				display.timerExec(100, this);
			}
		});
	}

	/** Hands the next dialog that opens over the given shell (a dialog opened by a dialog) to the action, once. */
	public static void onNextShellOver(Shell parent, Consumer<Shell> action) {
		Display display = parent.getDisplay();
		display.timerExec(100, new Runnable() {
			@Override
			public void run() {
				// If the parent is disposed before its child appears there is nothing to check,
				// and the timer keeps rearming.
				for (Shell child : parent.isDisposed() ? new Shell[0] : parent.getShells())
					if (child.isVisible()) {
						action.accept(child);
						return;
					}
				display.timerExec(100, this);
			}
		});
	}

	/**
	 * Answers the next native file or folder dialog with the path, once, or cancels it when the path is null: a GTK file
	 * chooser, which no SWT shell stands for, found among GTK's windows.
	 */
	public static void onNextFileDialog(String path) {
		Display display = Display.getCurrent();
		display.timerExec(200, new Runnable() {
			@Override
			public void run() {
				// The GTK chooser has no SWT shell, so it is looked up by GObject type name among
				// GTK's toplevel windows; 0 means it is not open yet.
				long chooser = nativeWindow("GtkFileChooserDialog");
				if (chooser == 0) {
					display.timerExec(200, this);
					return;
				}
				if (path != null) {
					// set_filename takes a native C string, so the path is converted and placed in
					// g_malloc'd memory, which is freed right after the call.
					byte[] name = Converter.javaStringToCString(path);
					long pointer = OS.g_malloc(name.length);
					C.memmove(pointer, name, name.length);
					GTK3.gtk_file_chooser_set_filename(chooser, pointer);
					OS.g_free(pointer);
				}
				// The response is emitted 500 ms after the filename is set: ACCEPT when a path was
				// given, CANCEL for null.
				long dialog = chooser;
				display.timerExec(500, () -> OS.g_signal_emit_by_name(dialog, Converter.javaStringToCString("response"),
						path == null ? GTK.GTK_RESPONSE_CANCEL : GTK.GTK_RESPONSE_ACCEPT));
			}
		});
	}

	/** The visible GTK window of that type (a native dialog, which no SWT shell stands for), or 0. */
	public static long nativeWindow(String type) {
		long found = 0;
		long windows = GTK.gtk_window_list_toplevels();
		// Walks the GList of toplevels; when several visible windows match, the last one wins.
		// g_list_free afterwards frees only the list, not the windows it points to.
		for (long item = windows; item != 0; item = OS.g_list_next(item))
			if (GTK.gtk_widget_get_visible(OS.g_list_data(item))
					&& type.equals(Converter.cCharPtrToJavaString(OS.G_OBJECT_TYPE_NAME(OS.g_list_data(item)), false)))
				found = OS.g_list_data(item);
		OS.g_list_free(windows);
		return found;
	}

	/** Pumps the UI until the condition holds or the time is up; tells whether it holds. */
	public static boolean waitFor(BooleanSupplier condition, long millis) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + millis;
		// Dispatches pending events; when none are pending it queues a 20 ms no-op timer first, so
		// sleep wakes up and the deadline is checked again.
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> {
				});
				display.sleep();
			}
		// Checks once more, so the answer reflects the state at return, including after a timeout.
		return condition.getAsBoolean();
	}

	/** Pumps the UI until no job runs or waits (at most a minute). */
	public static void waitForJobs() {
		// Idle means the job manager has no job running or waiting. After 60 s this returns
		// anyway, and the caller is not told which case occurred.
		waitFor(() -> Job.getJobManager().isIdle(), 60000);
	}

	/** The design files of most tests (name, content, ...): a SystemVerilog module that instantiates a VHDL entity. */
	public static final String[] TOP_AND_ALU = { "top.sv", "module top;\n  alu u_alu();\nendmodule\n", "alu.vhd",
			"entity alu is\nend entity;\narchitecture rtl of alu is\nbegin\nend architecture;\n" };

	/** A new design project of the project manager, in a new folder that holds its files (name, content, ...); the folder. */
	public static File designProject(String name, String... filesAndContents) throws Exception {
		// The folder name starts with the project name and gets a generated suffix, so repeated
		// runs don't collide.
		File folder = Files.createTempDirectory(name).toFile();
		List<File> files = new ArrayList<File>();
		for (int i = 0; i + 1 < filesAndContents.length; i += 2) {
			files.add(new File(folder, filesAndContents[i]));
			Files.writeString(files.get(files.size() - 1).toPath(), filesAndContents[i + 1]);
		}
		// The .prj file goes into the same folder as the design files, and the project is then
		// given those files.
		EcProjectManager.internalCreateCerteProject(name, new File(folder, name + ".prj").getPath(), "", null, true);
		EcProjectManager.getProject(name).addFilesAndFolders(files, new HashMap<File, List<String>>(), new NullProgressMonitor());
		return folder;
	}

	public static void closeDesignProject(String name) throws CoreException {
		EcProjectManager.closeProject(EcProjectManager.getCProject(name));
		// Removes the workspace project without deleting its contents (false) and forcing it
		// (true); the folder and files stay on disk.
		EcProjectManager.getProjectHandle(name).delete(false, true, null);
	}

	/**
	 * Selects the elements in the active view, as a click does: resources in the project explorer; design elements
	 * (which only the browsers show, and they need hidden ids to open) handed on by the bookmarks view as its selection.
	 */
	public static void select(Object... elements) throws Exception {
		IStructuredSelection selection = new StructuredSelection(elements);
		IViewPart explorer = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(IPageLayout.ID_PROJECT_EXPLORER);
		// Only an all-resource selection goes through the explorer; a mixed one takes the
		// bookmarks path below.
		if (Arrays.stream(elements).allMatch(e -> e instanceof IResource)) {
			// a resource made just before may not be in the explorer's tree yet
			waitFor(() -> {
				((ISetSelectionTarget) explorer).selectReveal(selection);
				// Reveal is retried on each pump until the explorer reports as many selected items
				// as were asked for, or 5 s pass; the outcome is not checked.
				return ((IStructuredSelection) explorer.getSite().getSelectionProvider().getSelection()).size() == elements.length;
			}, 5000);
			return;
		}
		// Showing the bookmarks view makes it the active part. Its selection provider is then
		// replaced by one that always returns this selection and ignores changes and listeners, so
		// commands that read the current selection see the design elements.
		explorer.getSite().getPage().showView(IPageLayout.ID_BOOKMARKS).getSite().setSelectionProvider(new ISelectionProvider() {
			public ISelection getSelection() {
				return selection;
			}

			public void setSelection(ISelection s) {
			}

			public void addSelectionChangedListener(ISelectionChangedListener l) {
			}

			public void removeSelectionChangedListener(ISelectionChangedListener l) {
			}
		});
	}

	/** The controls of that type under the parent, in the order of the widget tree. */
	public static <T extends Control> List<T> find(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// Depth first, each parent before its descendants; a matching Composite is both added and
		// searched.
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Composite)
				found.addAll(find((Composite) child, type));
		}
		return found;
	}

	/** Presses the button of that label in the shell, as a click does. */
	public static void press(Shell shell, String label) {
		// Fires Selection directly on the first button whose getText equals the label exactly; get
		// throws when no button matches.
		find(shell, Button.class).stream().filter(b -> label.equals(b.getText())).findFirst().get()
				.notifyListeners(SWT.Selection, null);
	}
}
