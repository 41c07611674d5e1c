package com.raltetor.svassist.ui.cdt.browsers;

import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Helper class for constructing preference nodes for the preference dialog. This is used
 * to create a node for each browser view, with an option(sub-node) to customize the column entries.
 * @see org.eclipse.jface.preference.PreferenceNode
 *
 */
abstract class EcGenericPreferenceNode extends PreferenceNode
{
    protected final String prefId;
    public EcGenericPreferenceNode(String id, String constantPartOfNodeId, String name, ImageDescriptor image)
    {
        super(EcEclipseUiUtils.getBrowserPrefrenceID(id)+constantPartOfNodeId, name, image, null);
        this.prefId = EcEclipseUiUtils.getBrowserPrefrenceID(id);
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.preference.IPreferenceNode#createPage()
     */
    public void createPage()
    {
        String temp = CustomizeViewPreferenceNode.getCurrentBrowserId();
        IPreferencePage page = createPreferencePage();
        page.setTitle(this.getLabelText());
        page.setImageDescriptor(this.getImageDescriptor());
        setPage(page);
        if(EcEclipseUiUtils.getCheckFlag() != 0)
        {
            CustomizeViewPreferenceNode.setCurrentBrowserId("");  //$NON-NLS-1$
        }
    }

    protected abstract IPreferencePage createPreferencePage();
}
