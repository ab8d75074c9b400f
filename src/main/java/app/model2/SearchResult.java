package app.model2;

/**
 * A search hit: record id, record kind (0 card, 1 web, 2 document, 3 misc) and decoded title.
 */
public class SearchResult {
    private final int recordId;
    private final int category;
    private final String title;

    public SearchResult(int recordId, int category, String title) {
        this.recordId = recordId;
        this.category = category;
        this.title = title;
    }

    public int getRecordId() { return recordId; }
    public int getCategory() { return category; }
    public String getTitle() { return title; }
}
