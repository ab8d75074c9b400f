/*
 * Mutable holder of a code, length, name and byte array with package-visible fields and plain
 * accessors. setData keeps the caller's array reference and length is never derived from it, so
 * callers must keep the two in step.
 */
package app.model2;

public class PayloadBuffer {
    int code;
    int length;
    String name;
    byte[] data;

    public int getLength() {
        return length;
    }

    public byte[] getData() {
        return data;
    }

    public String getName() {
        return name;
    }

    public int getCode() {
        return code;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setData(byte[] bytes) {
        data = bytes;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
