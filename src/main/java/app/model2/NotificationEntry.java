/*
 * Holds one stored notification as the constructor receives it, mapping the table's flag names
 * onto this class's fields: isRead becomes readStatus, isBlock becomes blocked, category becomes
 * type and triggeredOn becomes postedTime. readStatus is the only field with a setter, so it is
 * the only value that can change after construction.
 */
package app.model2;

/**
 * One row of NotificationTable. TriggeredOn is kept as text (millis, or -1 when not fired yet).
 */
public class NotificationEntry {
    private int itemId;
    private String title;
    private String description;
    private String imageName;
    private int readStatus;
    private int blocked;
    private int type;
    private String postedTime;

    /**
     * The isSendPush argument is accepted but not stored in any field.
     */
    public NotificationEntry(int itemId, String title, String description, String imageName, int isSendPush,
                             int isRead, int isBlock, int category, String triggeredOn) {
        this.itemId = itemId;
        this.title = title;
        this.description = description;
        this.imageName = imageName;
        // The read flag is kept as an int, not a boolean, so callers compare it against the stored
        // numeric values.
        this.readStatus = isRead;
        this.blocked = isBlock;
        this.type = category;
        // The trigger time stays text and is not parsed here, so a -1 entry reaches callers
        // unchanged.
        this.postedTime = triggeredOn;
    }

    public int getItemId() { return itemId; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public String getImageName() { return imageName; }
    /**
     * Returns the same value as getImageName; no path is built from the name.
     */
    public String getImagePath() { return imageName; }
    public int getReadStatus() { return readStatus; }
    public void setReadStatus(int readStatus) { this.readStatus = readStatus; }
    public int getBlocked() { return blocked; }
    public int getType() { return type; }
    public String getPostedTime() { return postedTime; }
}
