/*
 * Mutable bean of twelve package-visible fields, each reachable through its plain accessors and
 * through website-form and older-screen aliases that share the same storage. Its layout resembles
 * AppInfo, but the aliases land on different fields: here comments is iconName and the five custom
 * fields run from colorHex to note. Nothing is validated, so strings start null and priority
 * starts 0.
 */
package app.model2;

public class PluginInfo  {

    /**
     * Also returned by getId, so the row id and the priority are one value.
     */
    int priority;
    /**
     * Backs getName, getWebTitle and getTitle alike; a write through any of their setters changes
     * all three.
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
    public void setPriority(int priority) { this.priority = priority;}
    public void setLicense(String license) {  this.license = license;}
    public void setName(String name) { this.name = name;}
    public void setUrl(String url) { this.url = url;}
    public void setAuthor(String author) { this.author = author;}

    // The website form reads the same columns as webTitle, webUserName and customField1..5 ("" when none).
    public String getWebTitle() { return name; }
    public void setWebTitle(String title) { this.name = title; }
    public String getWebUserName() { return author; }
    public void setWebUserName(String userName) { this.author = userName; }
    /**
     * Only the customField getters replace null with an empty string; getColorHex and the other
     * plain getters return null for the same unset field.
     */
    public String getCustomField1() { return colorHex == null ? "" : colorHex; }
    public void setCustomField1(String value) { this.colorHex = value; }
    public String getCustomField2() { return path == null ? "" : path; }
    public void setCustomField2(String value) { this.path = value; }
    public String getCustomField3() { return dateStr == null ? "" : dateStr; }
    public void setCustomField3(String value) { this.dateStr = value; }
    public String getCustomField4() { return status == null ? "" : status; }
    public void setCustomField4(String value) { this.status = value; }
    public String getCustomField5() { return note == null ? "" : note; }
    public void setCustomField5(String value) { this.note = value; }

    // The older website screen's names for the same columns.
    public String getTitle() { return name; }
    public void setTitle(String value) { this.name = value; }
    /**
     * category maps to desc, userName to author, password to license and comments to iconName; url
     * has no alias here.
     */
    public String getCategory() { return desc; }
    public void setCategory(String value) { this.desc = value; }
    public String getUserName() { return author; }
    public void setUserName(String value) { this.author = value; }
    public String getPassword() { return license; }
    public void setPassword(String value) { this.license = value; }
    public String getComments() { return iconName; }
    public void setComments(String value) { this.iconName = value; }
    // The older import screen's name for the row id.
    public int getId() { return priority; }
}
