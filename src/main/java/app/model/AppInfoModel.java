package app.model;

/**
 * An app's theme (or title) resource with its title, description and note strings; -1 means none.
 */
public final class AppInfoModel {
    private final int themeRes;
    private final int titleRes;
    private final int descriptionRes;
    private final int noteRes;

    public AppInfoModel(int themeRes, int titleRes, int descriptionRes, int noteRes) {
        this.themeRes = themeRes;
        this.titleRes = titleRes;
        this.descriptionRes = descriptionRes;
        this.noteRes = noteRes;
    }
}
