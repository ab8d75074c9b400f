/*
 * Holds a code, a declared length, a name and a byte array, and only the name can change after
 * construction. The length is stored as given and never checked against data.length, and getData
 * returns the very array the constructor received.
 */
package app.model2;

public final class BinaryPayload {
    private int code;
    private  byte[] data;
    private int length;
    private String name;

    public BinaryPayload(int code, int length, String name, byte[] data) {
        this.code = code;
        this.length = length;
        this.name = name;
        this.data = data;
    }

    public final  int getLength() {
        return this.length;
    }

    public final byte[] getData() {
        return this.data;
    }

    public final String getName()  {
        return this.name;
    }

    public final int getCode() {
        return this.code;
    }

    public final void setName( String name) {
        this.name = name;
    }
}
