/*
 * Immutable snapshot of a file's path with a size and a time, both longs stored exactly as passed,
 * and with no equality override.
 */
package app.model2;

public class FileStamp {

    private String path;
    private long size;
    private long time;

    public FileStamp(String path, long size, long time) { this.path = path; this.size = size; this.time = time; }
    public String getPath() { return path;  }
    public long getSize() { return  size;}
    public long getTime() { return time;}
}
