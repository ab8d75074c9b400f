/*
 * Holds five custom field names and five int type codes for one record, paired by slot 1 to 5.
 * Besides getCustomFieldN and getTypeCustomFieldN, the customKeyN/customTypeN, labelN/typeN and
 * fieldNameN/fieldTypeN alias families read and write the very same ten fields, so a value set
 * through one family is seen through every other. Nothing is validated: names stay null and types
 * 0 until set.
 */
package app.model2;

/**
 * The custom-fields row of one record: five field names and their types (1 = password field).
 */
public class CustomData {
    /**
     * Name slot N pairs with type slot N; a name never set reads as null.
     */
    private String customField1, customField2, customField3, customField4, customField5;
    /**
     * A type never set reads as 0, which differs from the password code 1.
     */
    private int typeCustomField1, typeCustomField2, typeCustomField3, typeCustomField4, typeCustomField5;

    /**
     * Each primary getter returns its field as stored, null if never set.
     */
    public String getCustomField1() { return customField1; }
    public String getCustomField2() { return customField2; }
    public String getCustomField3() { return customField3; }
    public String getCustomField4() { return customField4; }
    public String getCustomField5() { return customField5; }
    public int getTypeCustomField1() { return typeCustomField1; }
    public int getTypeCustomField2() { return typeCustomField2; }
    public int getTypeCustomField3() { return typeCustomField3; }
    public int getTypeCustomField4() { return typeCustomField4; }
    public int getTypeCustomField5() { return typeCustomField5; }

    /**
     * Setters store the argument unchanged, null included, and overwrite whatever any alias stored
     * before.
     */
    public void setCustomField1(String name) { customField1 = name; }
    public void setCustomField2(String name) { customField2 = name; }
    public void setCustomField3(String name) { customField3 = name; }
    public void setCustomField4(String name) { customField4 = name; }
    public void setCustomField5(String name) { customField5 = name; }
    public void setTypeCustomField1(int type) { typeCustomField1 = type; }
    public void setTypeCustomField2(int type) { typeCustomField2 = type; }
    public void setTypeCustomField3(int type) { typeCustomField3 = type; }
    public void setTypeCustomField4(int type) { typeCustomField4 = type; }
    public void setTypeCustomField5(int type) { typeCustomField5 = type; }

    // The item form reads and writes the same columns as customKeyN / customTypeN.
    public String getCustomKey1() { return customField1; }
    /**
     * Same field as getCustomField2; each key getter maps slot N to customFieldN.
     */
    public String getCustomKey2() { return customField2; }
    public String getCustomKey3() { return customField3; }
    public String getCustomKey4() { return customField4; }
    public String getCustomKey5() { return customField5; }
    /**
     * getCustomType3 returns typeCustomField3, i.e. whatever setTypeCustomField3, setType3 or
     * setFieldType3 last stored.
     */
    public int getCustomType1() { return typeCustomField1; }
    public int getCustomType2() { return typeCustomField2; }
    public int getCustomType3() { return typeCustomField3; }
    public int getCustomType4() { return typeCustomField4; }
    public int getCustomType5() { return typeCustomField5; }
    /**
     * Writing through these aliases changes what the primary getters return; e.g.
     * setCustomKey1("PIN") makes getLabel1() return "PIN".
     */
    public void setCustomKey1(String name) { customField1 = name; }
    public void setCustomKey2(String name) { customField2 = name; }
    public void setCustomKey3(String name) { customField3 = name; }
    public void setCustomKey4(String name) { customField4 = name; }
    public void setCustomKey5(String name) { customField5 = name; }
    public void setCustomType1(int type) { typeCustomField1 = type; }
    public void setCustomType2(int type) { typeCustomField2 = type; }
    public void setCustomType3(int type) { typeCustomField3 = type; }
    public void setCustomType4(int type) { typeCustomField4 = type; }
    public void setCustomType5(int type) { typeCustomField5 = type; }

    // The older record screens read and write the same columns as labelN / typeN (websites)
    // and fieldNameN / fieldTypeN (cards and others).
    public String getLabel1() { return customField1; }
    /**
     * setLabel1 and setFieldName1 both write customField1, so whichever is called last wins.
     */
    public void setLabel1(String name) { customField1 = name; }
    public int getType1() { return typeCustomField1; }
    public void setType1(int type) { typeCustomField1 = type; }
    public String getLabel2() { return customField2; }
    public void setLabel2(String name) { customField2 = name; }
    public int getType2() { return typeCustomField2; }
    public void setType2(int type) { typeCustomField2 = type; }
    public String getLabel3() { return customField3; }
    public void setLabel3(String name) { customField3 = name; }
    public int getType3() { return typeCustomField3; }
    public void setType3(int type) { typeCustomField3 = type; }
    public String getLabel4() { return customField4; }
    public void setLabel4(String name) { customField4 = name; }
    public int getType4() { return typeCustomField4; }
    public void setType4(int type) { typeCustomField4 = type; }
    public String getLabel5() { return customField5; }
    public void setLabel5(String name) { customField5 = name; }
    public int getType5() { return typeCustomField5; }
    public void setType5(int type) { typeCustomField5 = type; }
    /**
     * The field name aliases cover the same slots: setFieldType4(1) makes getCustomType4() return
     * 1.
     */
    public String getFieldName1() { return customField1; }
    public void setFieldName1(String name) { customField1 = name; }
    public int getFieldType1() { return typeCustomField1; }
    public void setFieldType1(int type) { typeCustomField1 = type; }
    public String getFieldName2() { return customField2; }
    public void setFieldName2(String name) { customField2 = name; }
    public int getFieldType2() { return typeCustomField2; }
    public void setFieldType2(int type) { typeCustomField2 = type; }
    public String getFieldName3() { return customField3; }
    public void setFieldName3(String name) { customField3 = name; }
    public int getFieldType3() { return typeCustomField3; }
    public void setFieldType3(int type) { typeCustomField3 = type; }
    public String getFieldName4() { return customField4; }
    public void setFieldName4(String name) { customField4 = name; }
    public int getFieldType4() { return typeCustomField4; }
    public void setFieldType4(int type) { typeCustomField4 = type; }
    public String getFieldName5() { return customField5; }
    public void setFieldName5(String name) { customField5 = name; }
    /**
     * Slot 5 is the last; the class has no room for a sixth field.
     */
    public int getFieldType5() { return typeCustomField5; }
    public void setFieldType5(int type) { typeCustomField5 = type; }
}
