package app.model2;

/**
 * Mutable bag of display settings with no validation. Unset strings stay null, and maxLength and
 * sortOrder default to 0.
 */
public class FormConfig  {

    private String caption,    subtitle;
    private String summary;
    private int sortOrder;
    private String icon,    color;
    private String label;
    private String hint;
    private String description;
    private String title;
    private int maxLength;
    private String footer;
    private String note;
    private String tag;
    private String link;
    private String url;

    /**
     * Any int is accepted, including zero or negative values; callers must decide what those mean.
     */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setFooter(String footer) { this.footer = footer; }
    public void setNote(String note) { this.note = note; }
    public void setTag(String tag) { this.tag = tag; }
    public void setLink(String link) { this.link = link; }
    public void setUrl(String url) { this.url = url;}

    public String getCaption() { return caption; }
    public String getSubtitle() { return subtitle;}
    public String getSummary() { return summary; }
    public int getSortOrder() { return sortOrder; }
    public String getIcon() { return icon; }
    public String getColor() { return color; }
    public String getLabel() { return label; }
    public String getHint() { return hint; }
    public String getDescription() { return description; }
    public String getTitle() { return title; }

    public int getMaxLength() { return maxLength; }
    public String getFooter() { return footer; }
    public String getNote() { return note; }
    public String getTag() { return tag; }
    public String getLink() { return link; }
    public String getUrl() { return url; }

    public void setCaption(String caption) { this.caption = caption; }
    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
    public void setSummary(String summary) { this.summary = summary; }
    public void setSortOrder(int sortOrder) { this.sortOrder = sortOrder; }
    public void setIcon(String icon) { this.icon = icon; }
    public void setColor(String color) { this.color = color; }
    public void setLabel(String label) { this.label = label; }
    public void setHint(String hint) { this.hint = hint; }
    public void setDescription(String des) { this.description = des; }
    public void setTitle(String title) { this.title = title; }
}
