import java.io.File;

/**
 * File system data for the creators. Only files under the base directory,
 * outside the reserved SDF directories and with an accepted extension
 * are shown.
 */
public class FileSystemData extends MyFileData implements IDFSDFConstants {

    // CONSTRUCTOR

    public FileSystemData() {
        this(File.listRoots(), null, null);
    }

    public FileSystemData(File[] parentList) {
        this(parentList, null, null);
    }

    public FileSystemData(String[] extensions) {
        this(File.listRoots(), extensions, null);
    }

    public FileSystemData(String basedir) {
        this(File.listRoots(), null, basedir);
    }

    public FileSystemData(File[] parentList, String[] extensions) {
        this(parentList, extensions, null);
    }

    public FileSystemData(File[] parentList, String basedir) {
        this(parentList, null, basedir);
    }

    public FileSystemData(String[] extensions, String basedir) {
        this(File.listRoots(), extensions, basedir);
    }

    public FileSystemData(File[] parentList, String[] extensions, String basedir) {
        super(parentList, extensions, basedir);
    }

    // MANAGEMENT

    protected boolean acceptFile(File file) {
        boolean isLegalFile = false;
        if (file != null) {
            String path = file.getAbsolutePath();
            // Accepts paths under the base directory and also its ancestors, so the tree can be
            // walked down to it from a root.
            if (path.startsWith(this.basedir) ||
                    this.basedir.startsWith(path)) {

                isLegalFile = true;

                // Do not display the reserved SDF and IDF directories
                int i = 0;
                // Stops at the first reserved prefix that matches the absolute path.
                while (isLegalFile && i < RESERVED_SDF_DIRECTORIES_ARRAY.length) {
                    isLegalFile = !path.startsWith(RESERVED_SDF_DIRECTORIES_ARRAY[i++]);
                }

                // Eliminates files that do not have the extensions
                if (file.isFile() && extensions != null) {
                    // Only plain files are filtered by extension; directories stay listed so they
                    // can be browsed. Matching is a case-sensitive suffix test.
                    isLegalFile = false;
                    for (int i1 = 0; i1 < extensions.length; i1++) {
                        if (file.getName().endsWith(extensions[i1])) {
                            isLegalFile = true;
                            break;
                        }
                    }
                }
            }
        }
        return isLegalFile;
    }

    protected File getSourceFile(MyDescriptionItem item) {
        return item.getSrcFile();
    }

    /* Expand a directory one level deep.
    */
    public void expand(File parent) {
        File[] files;
        try {
            // Adds all of the files and directories at this level only
            files = parent.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    addFile(files[i]);
                }
            }
        } catch (SecurityException e) {
        }
    }
}
