/*
 * Shows a file of a template project inside the template folder of a design project that uses it.
 * The name, project, resource and adapters all come from the wrapped translation unit; this
 * element adds only the parent folder and the design project's name. Equality needs both the same
 * unit and the same design project, so one template file shown in two design projects makes two
 * elements, which still share a hash code.
 */
package com.raltetor.svassist.core.model;

import java.net.URI;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.core.resources.IResource;

/**
 * A file of a template project, shown in the template folder of the design
 * project that uses the template.
 */
public class EcTemplateFile implements IEcElement {

	private final ITranslationUnit translationUnit;
	private final ICElement parent;
	private final String designProjectName;

	/**
	 * @param translationUnit the file in its template project
	 * @param parent the folder that shows it in the design project
	 * @param designProjectName the design project
	 */
	public EcTemplateFile(ITranslationUnit translationUnit, ICElement parent, String designProjectName) {
		this.translationUnit = translationUnit;
		this.parent = parent;
		this.designProjectName = designProjectName;
	}

	public String getTemplateProjectName() {
		// The template project is the unit's own project, not the design project where the file is
		// shown; getCProject below returns the same project.
		return translationUnit.getCProject().getElementName();
	}

	public String getDesignProjectName() {
		return designProjectName;
	}

	public URI getLocationURI() {
		return getResource().getLocationURI();
	}

	@Override
	public ITranslationUnit getTranslationUnit() {
		return translationUnit;
	}

	public EcElementType getType() {
		return EcElementType.FILE;
	}

	public String getIconFileName() {
		return "file.gif";
	}

	public int getElementType() {
		return ICElement.C_UNIT;
	}

	public String getElementName() {
		return translationUnit.getElementName();
	}

	public ICElement getParent() {
		return parent;
	}

	public ICProject getCProject() {
		return translationUnit.getCProject();
	}

	public IResource getResource() {
		return translationUnit.getResource();
	}

	@SuppressWarnings("unchecked")
	public <T> T getAdapter(Class<T> adapter) {
		// Falls back to the unit's own adapters for types this element does not implement.
		return adapter.isInstance(this) ? (T) this : translationUnit.getAdapter(adapter);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof EcTemplateFile && translationUnit.equals(((EcTemplateFile) other).translationUnit)
				&& designProjectName.equals(((EcTemplateFile) other).designProjectName);
	}

	@Override
	public int hashCode() {
		return translationUnit.hashCode();
	}
}
