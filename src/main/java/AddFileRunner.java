/*
 * Wraps one call to the parent frame's addFile so it can run as a Runnable, keeping the count that
 * call returned for fileWasAdded and numberFilesAdded.
 */
import java.io.File;

/**
 * Adds a file to its parent frame when run.
 */
public class AddFileRunner implements Runnable {
    private int filesAdded = 0;
    private MyInternalFrame myparent;
    private File fileToAdd;

    public AddFileRunner(MyInternalFrame myparent, File fileToAdd) {
        this.myparent = myparent;
        this.fileToAdd = fileToAdd;
    }

    public boolean fileWasAdded() {
        return this.filesAdded > 0;
    }

    public int numberFilesAdded() {
        return this.filesAdded;
    }

    public void run() {
        this.filesAdded = myparent.addFile(fileToAdd);
    }
}
