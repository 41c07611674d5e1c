/*
 * Holds one entry of a reference search: name, logical and physical paths, line numbers, the
 * owning primary unit and a translation unit. init copies the values and, when no translation unit
 * is given, tries to resolve one from the project and path, taking over its path. The constructors
 * read and may bump two shared counters, the VerilogSearchResult mode and the EcEclipseUiUtils UI
 * state. getLineNumberInt uses the mode together with the node's flags to choose which line to
 * report.
 */
package com.raltetor.svassist.ui.editors;

import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.utils.EcCoreUtilities;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.cdt.core.model.ITranslationUnit;

public class VerilogSearchNode {
    String            filePath           = null;

    String            lineNumber         = null;

    String            primaryUnitLineNumber = null;

    String            primaryUnitType    = null;

    String            primaryUnitName    = null;

    String            name               = null;

    String            projectName        = null;

    String            text               = null;

    ITranslationUnit  translationUnit    = null;

    String            physicalFilePath   = null;

    boolean           primaryUnit        = false;

    boolean           fileNode           = false;
    
    public VerilogSearchNode(String name,
                             String filePath,
                             String physicalFilePath,
                             String lineNumber,
                             String primaryUnitLineNumber,
                             String primaryUnitType,
                             String primaryUnitName,
                             String projectName,
                             String text,
                             ITranslationUnit translationUnit) {
        super();
        // The mode is read before init, so the increment below counts from the value at entry; for
        // example, mode 2 becomes 3 when the UI mode is nonzero.
        int state = VerilogSearchResult.getMode();
        init(name, filePath, physicalFilePath, lineNumber, primaryUnitLineNumber, primaryUnitType, primaryUnitName, projectName,
                text, translationUnit);
        if (EcEclipseUiUtils.getUiMode() != 0) {
            state++;
            VerilogSearchResult.setMode(state);
        }
    }

    /**
     * Copies the values through the getters, including the private translation unit getter, but
     * not the primaryUnit and fileNode flags, which start false. If setPrimaryUnitNode(true) was
     * called on the source, the copied name is already the primary unit name.
     */
    public VerilogSearchNode(VerilogSearchNode node){
        super();
        int state = VerilogSearchResult.getMode();
        init(node.getName(), node.getFilePath(), node.getPhysicalFilePath(), node.getLineNumber(), node
                .getPrimaryUnitLineNumber(), node.getPrimaryUnitType(), node.getPrimaryUnitName(), node
                .getProjectName(), node.getText(), node.getTranslationUnit());
        // The UI state is incremented only when the mode read at entry is 0.
        if (state == 0) {
            int uiState = EcEclipseUiUtils.getUiState();
            uiState++;
            EcEclipseUiUtils.setUiState(uiState);
        }
    }
    
    public void init(String name,
                     String filePath,
                     String physicalFilePath,
                     String lineNumber,
                     String primaryUnitLineNumber,
                     String primaryUnitType,
                     String primaryUnitName,
                     String projectName,
                     String text,
                     ITranslationUnit translationUnit) {

        // Any exception is logged and swallowed, so fields assigned before the failure keep their
        // new values and the node is still constructed.
        try {
            this.name = name;
            this.lineNumber = lineNumber;
            this.primaryUnitLineNumber = primaryUnitLineNumber;
            this.primaryUnitType = primaryUnitType;
            this.primaryUnitName = primaryUnitName;
            this.projectName = projectName;
            this.text = text;
            this.translationUnit = translationUnit;
            this.filePath = filePath;
            this.physicalFilePath = physicalFilePath;

            // A resolved unit is accepted only when it has a non-null path; filePath is then
            // replaced by that path, and physicalFilePath keeps the caller's value.
            if(this.translationUnit == null) {
                // try to recreate the translation unit from the filename.
	            ITranslationUnit  tmpTranslationUnit =
                    EcCoreUtilities.getTranslationUnit(projectName,
                            this.filePath);
                if(tmpTranslationUnit != null &&
	                        tmpTranslationUnit.getPath() != null) {
                    this.translationUnit = tmpTranslationUnit;
                    this.filePath = this.translationUnit.getPath().
                            toString();
                }
            }
        } catch (Exception e) {
            EcLog.exception(e);
        }
    }

    public String getFilePath(){
        return this.filePath;
    }

    public String getLineNumber(){
        return this.lineNumber;
    }

    public int getLineNumberInt(){
        int state = VerilogSearchResult.getMode();
        try{
            if (this.fileNode && state != 0){
                return 0;
            }
            if (this.primaryUnit){
                int lineNum = Integer.parseInt(this.primaryUnitLineNumber);
                if (state != 0){
                    return lineNum;
                }
            }
            return Integer.parseInt(this.lineNumber);
        }catch(Exception e){
            EcLog.exception(e);
            return 0;
        }
    }

    public String getPrimaryUnitLineNumber(){
        return this.primaryUnitLineNumber;
    }

    public String getPrimaryUnitType(){
        return this.primaryUnitType;
    }

    public String getPrimaryUnitName(){
        return this.primaryUnitName;
    }

    public String getName(){
        return this.name;
    }

    private void setName(String name){
        this.name = name;
    }

    /**
     * Passing true overwrites the name with the primary unit name; passing false clears the flag
     * but keeps whatever name is set.
     */
    public void setPrimaryUnitNode(boolean primaryUnitNode){
        if (primaryUnitNode){
            setName(getPrimaryUnitName());
        }
        this.primaryUnit = primaryUnitNode;
    }

    public boolean isPrimaryUnit(){
        return this.primaryUnit;
    }

    public boolean isFileNode(){
        return this.fileNode;
    }

    /**
     * Under a nonzero mode, this flag makes getLineNumberInt return 0.
     */
    public void setFileNode(boolean node){
        this.fileNode = node;
    }

    public String getProjectName(){
        return this.projectName;
    }

    public String getText(){
        return this.text;
    }

    /**
     * Private; used by the copy constructor to carry the unit across.
     */
    private ITranslationUnit getTranslationUnit(){
        return this.translationUnit;
    }

    public String getPhysicalFilePath(){
        return this.physicalFilePath;
    }

    /**
     * After this, getLineNumberInt logs a parse failure and returns 0. The boolean flags keep
     * their values.
     */
    public void dispose() {
        filePath = null;
        lineNumber = null;
        primaryUnitLineNumber = null;
        primaryUnitType    = null;
        name = null;
        projectName = null;
        text = null;
        translationUnit = null;
        physicalFilePath = null;
    }

}
