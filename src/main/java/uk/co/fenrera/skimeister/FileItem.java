package uk.co.fenrera.skimeister;

/**
 * A backup file in the restore list: its name and its "Modified: ..." line.
 */
public class FileItem {
    private String name;
    /**
     * Display text shown as given; no date parsing happens here.
     */
    private String created;

    public FileItem(String name, String created) {
        this.name = name;
        this.created = created;
    }

    public String getName() {
        return name;
    }

    public String getCreated() {
        return created;
    }
}
