/*
 * Adds the path chosen in the chooser list to the parent, stripping a base-directory prefix other
 * than "/", so /base/x becomes /x; the frame is disabled meanwhile.
 */
import java.io.File;

public class SdfFileChooserPanel extends MyFileChooserPanel {
    
    protected void addSelectedFiles() {
	parent.disableFrame();
	String selectedFileName = fileChooser.getList()
					     .getSelectedValue()
					     .toString();
	String baseDir = MyDescriptionFile.getBaseDir();
	if (baseDir.compareTo("/") != 0 && selectedFileName.startsWith(baseDir + "/")) {
	    selectedFileName = selectedFileName.substring(baseDir.length());
	}
	File selectedFile = new File(selectedFileName);
	parent.addFile(selectedFile);
        parent.enableFrame();
    }
}
