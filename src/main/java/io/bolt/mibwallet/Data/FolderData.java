/*
 * Holds a name, a file path, a selected number and two flags for one entry, and each field changes
 * only through its own setter.
 */
package io.bolt.mibwallet.Data;

public class FolderData {
    private int selectedNumber = 0;
    private String name = null;
    private String filePath = null;
    private boolean checked = false;
    /**
     * With no initializer this flag starts false, like checked, while selectedNumber starts at 0.
     */
    private boolean folderIcon;

    public void setSelectedNumber(int number) {
        this.selectedNumber = number;
    }

    public int getSelectedNumber() {
        return this.selectedNumber;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setFilePath(String path) {
        this.filePath = path;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public void setIsChecked(boolean status) {
        this.checked = status;
    }

    public boolean getIsChecked() {
        return this.checked;
    }

    public void setIsFolderIcon(boolean isFolder) {
        this.folderIcon = isFolder;
    }

    public boolean getIsFolderIcon() {
        return this.folderIcon;
    }
}
