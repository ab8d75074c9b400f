/*
 * Mutable bean for one option entry: a text, a subtext, a raw list of items and a key, plus an
 * index that can be set but has no getter.
 */
package app.model2;

import java.util.ArrayList;

public class OptionItem  {

    private String text,subText;
    private ArrayList items;
    private String key;
    private int index;

    public String getText() { return text; }
    public String getSubText() { return subText;}
    public ArrayList getItems() { return items;}
    public String getKey() { return key;}

    public void setText(String text) { this.text = text;}
    public void setSubText(String subText) { this.subText = subText; }
    /**
     * Stores the caller's list reference itself, so later changes to that list show through
     * getItems.
     */
    public void setItems(ArrayList items) { this.items = items; }
    public void setKey(String key) { this.key = key;}
    public void setIndex(int index) { this.index = index;}
    // The older import screen's name for the title.
    public String getName() { return key; }
}
