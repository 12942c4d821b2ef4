/*
 * Decides which files a Swing file chooser shows: a path must lie inside the base directory or be
 * one of its ancestors, after which directories always pass, and a file passes only when its
 * lower-cased extension equals a list entry, or when it has any extension and the list is null.
 */
import java.io.File;
import java.nio.file.Paths;

import javax.swing.filechooser.FileFilter;

public
class MyFileFilter extends FileFilter {
    protected String[] extensions;
    protected String description;
    protected String basedir;


    public MyFileFilter(String[] extensions, String description) {
        this(extensions, description, "/");
    }

    public MyFileFilter(String[] extensions, String description,
                      String aBasedir) {
        this.extensions = extensions;
        if (description != null) {
            this.description = description;
        }
        else {
            this.description = "";
        }
        this.basedir = aBasedir;
    }

    public boolean accept(File f) {
        String fString = f.getAbsolutePath();
        // Path.startsWith compares whole name elements, so with base "/data" the path "/data/x"
        // passes but "/database" does not; the second test lets the chooser step down through the
        // base's parents.
        if (Paths.get(fString).startsWith(this.basedir) ||
            Paths.get(this.basedir).startsWith(fString)) {
            if (f.isDirectory()) {
                // Directories are accepted.
                return true;
            }
            String extension = getExtension(f);
            if (extension != null) {
                if (this.extensions == null) {
                    return true;
                }
                int i = 0;
                while (i < this.extensions.length) {
                    if (extension.equals(this.extensions[i])) {
                        return true;
                    }
                    i++;
                }
            }
        }
        return false;
    }

    public String getDescription() {
        return this.description;
    }

    protected static String getExtension(File f) {
        String ext = null;
        if (f != null) {
            ext = getExtension(f.getName());
        }
        return ext;
    }
    protected static String getExtension(String s) {
        String ext = null;
        if (s != null) {
            int i = s.lastIndexOf('.');

            // i > 0 rejects names like ".profile" and i < length-1 rejects "name."; "Photo.JPG"
            // yields "jpg".
            if (i > 0 &&  i < s.length() - 1) {
                ext = s.substring(i+1).toLowerCase();
            }
        }
        return ext;
    }
}
