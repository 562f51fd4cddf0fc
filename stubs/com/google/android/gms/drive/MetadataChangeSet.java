// Stand-in for Google Drive (Play services, not served by any registry): title, MIME type and star of a Drive file.
package com.google.android.gms.drive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public final class MetadataChangeSet {
    private final Properties changes;

    private MetadataChangeSet(Properties changes) {
        this.changes = changes;
    }

    /**
     * This storage exists only in the stub. A missing or unreadable .meta file yields empty
     * metadata, so the title falls back to the id and a non-empty MIME filter skips the file.
     */
    static Properties read(File metaFile) {
        Properties metadata = new Properties();
        if (metaFile.isFile()) {
            try (FileInputStream in = new FileInputStream(metaFile)) {
                metadata.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return metadata;
    }

    boolean applyTo(File metaFile) {
        Properties metadata = read(metaFile);
        metadata.putAll(changes);
        try (FileOutputStream out = new FileOutputStream(metaFile)) {
            metadata.store(out, null);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static class Builder {
        private final Properties changes = new Properties();

        public Builder setTitle(String title) {
            changes.setProperty("title", title);
            return this;
        }

        public Builder setMimeType(String mimeType) {
            changes.setProperty("mimeType", mimeType);
            return this;
        }

        public Builder setStarred(boolean starred) {
            changes.setProperty("starred", String.valueOf(starred));
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(changes);
        }
    }
}
