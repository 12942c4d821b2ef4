/*
 * Pairs a destination file with a source file. The single-file constructors use the same File for
 * both roles. file() and toString both read only the destination; toString shows the destination's
 * last name element.
 */
import java.io.File;

/**
 * This is a class for storing both the source file and destination file.
 */
public class FileNode {

    private File sourceFile;
    private File destinationFile;

    public FileNode(String path) {
        this(new File(path));
    }

    public FileNode(String destinationPath, String sourcePath) {
        this(new File(destinationPath), new File(sourcePath));
    }

    public FileNode(File file) {
        this(file, file);
    }

    public FileNode(File destinationFile, File sourceFile) {
        this.destinationFile = destinationFile;
        this.sourceFile = sourceFile;
    }

    public String toString() {
        String path = this.destinationFile.getName();
        // File.getName returns an empty string when the path has no name element, as with new
        // File("/"), so such a node shows as a slash instead of a blank label.
        if (path.length() == 0) {
            path = "/"; // The root directory of the file system
        }
        return path;
    }

    public File file() {
        return this.destinationFile;
    }

    public File destinationFile() {
        return this.destinationFile;
    }

    public File sourceFile() {
        return this.sourceFile;
    }

    public void setSourceFile(File sourceFile) {
        this.sourceFile = sourceFile;
    }

    public void setDestinationFile(File destinationFile) {
        this.destinationFile = destinationFile;
    }
}
