package obvalin.model;

import obvalin.appdata.Constants;

/**
 * Bean class for files.
 */
public final class FileData {

    /**
     * Public fields with no checks, so any of them may be null.
     */
    public String name;
    public String content;
    public Constants.FileType type;
}
