/*
 * Mutable bean of sixteen fields that card screens address under their own names: each
 * card-specific getter and setter is an alias for one generic field, so a value written as
 * cardNumber is the value read back as color. Nothing is validated or defaulted; the strings start
 * null and the two ints start 0. Because the aliases share storage, remapping an alias or reusing
 * a generic field for another purpose changes what every screen using either name sees.
 */
package app.model2;

public class FormConfig  {

    private String caption,    subtitle;
    private String summary;
    /**
     * Also returned by getId, so the row id lives in the same int as the sort order.
     */
    private int sortOrder;
    private String icon,    color;
    private String label;
    private String hint;
    private String description;
    private String title;
    /**
     * Doubles as the card type through getCardType and setCardType, which store any int without a
     * range check.
     */
    private int maxLength;
    private String footer;
    private String note;
    private String tag;
    private String link;
    private String url;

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

    // The card form reads the same columns as cardTitle, cardNumber and cardType.
    public String getCardTitle() { return title; }
    public void setCardTitle(String title) { this.title = title; }
    /**
     * The card number is kept in the color field, so getColor and setColor read and overwrite it
     * too.
     */
    public String getCardNumber() { return color; }
    public void setCardNumber(String number) { this.color = number; }
    public int getCardType() { return maxLength; }

    // The older card screen's names for the same columns (CardProvider, CardHolderName, ...),
    // the card type (0 debit, 1 credit) and the five custom field values ("" when none).
    public String getProvider() { return hint; }
    /**
     * Mapping: provider to hint, holderName to icon, cvv to subtitle, expiryDate to summary, pin
     * to label, password to description and comments to caption; these getters return null when
     * unset, unlike the customField getters.
     */
    public void setProvider(String value) { this.hint = value; }
    public String getHolderName() { return icon; }
    public void setHolderName(String value) { this.icon = value; }
    public String getCvv() { return subtitle; }
    public void setCvv(String value) { this.subtitle = value; }
    public String getExpiryDate() { return summary; }
    public void setExpiryDate(String value) { this.summary = value; }
    public String getPin() { return label; }
    public void setPin(String value) { this.label = value; }
    public String getPassword() { return description; }
    public void setPassword(String value) { this.description = value; }
    public String getComments() { return caption; }
    public void setComments(String value) { this.caption = value; }
    public void setCardType(int type) { this.maxLength = type; }
    /**
     * customField1 to 5 map onto footer, note, tag, link and url; the plain getters such as
     * getFooter still return null for the same unset field.
     */
    public String getCustomField1() { return footer == null ? "" : footer; }
    public void setCustomField1(String value) { this.footer = value; }
    public String getCustomField2() { return note == null ? "" : note; }
    public void setCustomField2(String value) { this.note = value; }
    public String getCustomField3() { return tag == null ? "" : tag; }
    public void setCustomField3(String value) { this.tag = value; }
    public String getCustomField4() { return link == null ? "" : link; }
    public void setCustomField4(String value) { this.link = value; }
    public String getCustomField5() { return url == null ? "" : url; }
    public void setCustomField5(String value) { this.url = value; }
    // The older import screen's names for the title and the row id.
    public String getName() { return title; }
    public int getId() { return sortOrder; }
}
