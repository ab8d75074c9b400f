/*
 * A fixed set of values for one chooser row. compareTo orders entries by name, ignoring case, so
 * sorting a list of entries gives alphabetical rows.
 */
package com.renrinix.passwordsecure.fileexplorer;

/** One row of the file chooser: a folder or an archive, ordered by name. */
public class FileEntry implements Comparable<FileEntry> {

    private final String name;
    private final String info;
    private final String date;
    /**
     * The path is stored for callers; FileAdapter does not display it.
     */
    private final String path;
    private final int iconId;

    public FileEntry(String name, String info, String date, String path, int iconId) {
        this.name = name;
        this.info = info;
        this.date = date;
        this.path = path;
        this.iconId = iconId;
    }

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    public String getDate() {
        return date;
    }

    public String getPath() {
        return path;
    }

    public int getIconId() {
        return iconId;
    }

    @Override
    public int compareTo(FileEntry other) {
        // Case is ignored, so "apple" sorts before "Banana", and names that differ only in case
        // compare as equal.
        return name.compareToIgnoreCase(other.name);
    }
}
