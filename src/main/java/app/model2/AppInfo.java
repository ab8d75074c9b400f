package app.model2;

/**
 * Plain descriptor of app metadata. Fields are package-visible, all strings default to null and
 * version defaults to 0.
 */
public class AppInfo {
    int version;
    String name;
    String desc;
    String author;
    String license;
    String url;
    String iconName;
    String colorHex;
    String path;
    /**
     * The date is kept as text; no format is enforced here.
     */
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
}
