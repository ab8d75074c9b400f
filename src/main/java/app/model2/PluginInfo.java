package app.model2;

/**
 * Plugin descriptor like AppInfo, but with a priority instead of a version and an extra note.
 * Unset strings are null and priority defaults to 0.
 */
public class PluginInfo  {

    int priority;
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
    String note;

    public String getColorHex() { return colorHex;}
    public String getPath() { return path;}
    public String getDateStr() { return dateStr;}
    public String getStatus() { return status;}
    public String getNote() { return note; }
    public String getDesc() { return desc; }
    public String getIconName() { return iconName;}
    public int getPriority() { return priority;}
    public String getLicense() {  return license;}
    public String getName() { return name;}
    public String getUrl() { return url;}
    public String getAuthor() { return author;}

    public void setColorHex(String colorHex) { this.colorHex = colorHex;}
    public void setPath(String path) {this.path = path;}
    public void setDateStr(String dateStr) { this.dateStr = dateStr;}
    public void setStatus(String status) {this.status = status;}
    public void setNote(String note) { this.note = note; }
    public void setDesc(String desc) { this.desc = desc;}
    public void setIconName(String iconName) { this.iconName = iconName;}
    /**
     * Any int is stored; nothing here orders plugins by this value.
     */
    public void setPriority(int priority) { this.priority = priority;}
    public void setLicense(String license) {  this.license = license;}
    public void setName(String name) { this.name = name;}
    public void setUrl(String url) { this.url = url;}
    public void setAuthor(String author) { this.author = author;}
}
