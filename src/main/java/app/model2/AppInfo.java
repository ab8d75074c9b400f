/*
 * Mutable bean whose eleven package-visible fields are read and written under several sets of
 * names: its own plain accessors, a miscellaneous-form set and an older screen's set. Each alias
 * reads and writes the same field as a plain accessor, so a value stored through one name is seen
 * through all the others. No validation or defaults are applied, so every string starts as null
 * and version starts as 0.
 */
package app.model2;

public class AppInfo {
    /**
     * Also returned by getId, so the row id and the version share this one int.
     */
    int version;
    /**
     * Shared by getName, getMiscTitle and getTitle; a write through any of their setters replaces
     * the value the other two return.
     */
    String name;
    String desc;
    String author;
    String license;
    String url;
    String iconName;
    String colorHex;
    String path;
    String dateStr;
    String status;

    public String getIconName() {
        return iconName;
    }
    public String getColorHex() { return colorHex; }
    public String getPath() { return path;}
    public String getDateStr() { return dateStr;}
    public String getStatus() { return status;}
    public String getDesc() { return desc; }
    public String getUrl() { return  url; }
    public int getVersion() {
        return version;
    }
    public String getLicense() {
        return license;
    }
    public String getName() {
        return name;
    }
    public String getAuthor() {
        return author;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }
    public void setColorHex(String colorHex) { this.colorHex = colorHex;}
    public void setPath(String path) {this.path = path;}
    public void setDateStr(String dateStr) { this.dateStr = dateStr;}
    public void setStatus(String status) {this.status = status;}
    public void setDesc(String desc) { this.desc = desc;}
    public void setUrl(String url) { this.url = url;}
    public void setVersion(int version) {
        this.version = version;
    }
    public void setLicense(String license) {
        this.license = license;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setAuthor(String author) {
        this.author = author;
    }

    // The others form reads the same columns as miscTitle, miscUserName and customField1..5 ("" when none).
    public String getMiscTitle() { return name; }
    public void setMiscTitle(String title) { this.name = title; }
    public String getMiscUserName() { return author; }
    public void setMiscUserName(String userName) { this.author = userName; }
    /**
     * Only the customField getters turn null into an empty string; the plain getter getIconName
     * still returns null, and setCustomField1(null) stores null. The same holds for colorHex,
     * path, dateStr and status behind customField2 to 5.
     */
    public String getCustomField1() { return iconName == null ? "" : iconName; }
    public void setCustomField1(String value) { this.iconName = value; }
    public String getCustomField2() { return colorHex == null ? "" : colorHex; }
    public void setCustomField2(String value) { this.colorHex = value; }
    public String getCustomField3() { return path == null ? "" : path; }
    public void setCustomField3(String value) { this.path = value; }
    public String getCustomField4() { return dateStr == null ? "" : dateStr; }
    public void setCustomField4(String value) { this.dateStr = value; }
    public String getCustomField5() { return status == null ? "" : status; }
    public void setCustomField5(String value) { this.status = value; }

    // The older others screen's names for the same columns.
    public String getTitle() { return name; }
    public void setTitle(String value) { this.name = value; }
    /**
     * Category maps onto desc, userName onto author, password onto license and comments onto url,
     * each passing null through unchanged.
     */
    public String getCategory() { return desc; }
    public void setCategory(String value) { this.desc = value; }
    public String getUserName() { return author; }
    public void setUserName(String value) { this.author = value; }
    public String getPassword() { return license; }
    public void setPassword(String value) { this.license = value; }
    public String getComments() { return url; }
    public void setComments(String value) { this.url = value; }
    // The older import screen's name for the row id.
    public int getId() { return version; }
}
