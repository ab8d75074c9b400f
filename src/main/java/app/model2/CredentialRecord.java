package app.model2;

/**
 * One row of LoginTable: RecordID, RecordSubID, RecordKey (user name, "Pattern" or question
 * index) and RecordValue (the encoded secret).
 */
public class CredentialRecord {
    private int id;
    private String subId;
    private String key;
    private String value;

    public CredentialRecord() {
    }

    public CredentialRecord(int id, String subId, String key, String value) {
        this.id = id;
        this.subId = subId;
        this.key = key;
        this.value = value;
    }

    public int getId() { return id; }
    public String getSubId() { return subId; }
    public String getKey() { return key; }
    public String getValue() { return value; }

    public void setId(int id) { this.id = id; }
    public void setSubId(String subId) { this.subId = subId; }
    public void setKey(String key) { this.key = key; }
    public void setValue(String value) { this.value = value; }

    // Names the login screens use for the same columns.
    public void setVersion(String subId) { this.subId = subId; }
    public String getUsername() { return key; }
    public void setUsername(String key) { this.key = key; }
    public String getPassword() { return value; }
    public void setPassword(String value) { this.value = value; }
    public String getRecordKey() { return key; }
    public String getRecordValue() { return value; }
    public void setType(int id) { this.id = id; }
    public void setCode(String subId) { this.subId = subId; }
    public void setDetail(String key) { this.key = key; }
    // The older pattern and security-question screens' names: the sub id ("3a"), the question index
    // and the encoded answer.
    public void setName(String subId) { this.subId = subId; }
    public void setCategory(int id) { this.id = id; }
    public void setQuestionId(String key) { this.key = key; }
    public String getQuestionId() { return key; }
    public void setAnswer(String value) { this.value = value; }
    public String getAnswer() { return value; }
    public void setId(String subId) { this.subId = subId; }
}
