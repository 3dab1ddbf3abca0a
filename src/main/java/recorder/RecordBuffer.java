package recorder;

import java.io.ByteArrayOutputStream;

/**
 * A ByteArrayOutputStream whose underlying storage can be released.
 */
public final class RecordBuffer extends ByteArrayOutputStream {
    /**
     * Drops the array so it can be reclaimed; size() then reports 0.
     */
    public final void release() {        
        this.buf = null;
        this.count = 0;
        System.gc();
    }
}
