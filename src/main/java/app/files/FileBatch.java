/*
 * Pairs a file array with a count, both held in mutable public fields.
 */
package app.files;

import java.io.File;

public final class FileBatch {
    public File[] files;
    public int count;

    public FileBatch(File[] files, int count) {
        this.files = files;
        this.count = count;
    }
}
