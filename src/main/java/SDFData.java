import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

public class SDFData extends MyFileData {

  // Constructors
  public SDFData () {
    this (null, null, null);
  }
  public SDFData (File files[]) {
    this (files, null, null);
  }
  public SDFData (String fileNames[]) {
    this (null, fileNames, null);
  }
  public SDFData (String baseDir) {
    this (null, null, baseDir);
  }
  public SDFData (File files[], String fileNames[]) {
    this (files, fileNames, null);
  }
  public SDFData (File files[], String baseDir) {
    this (files, null, baseDir);
  }
  public SDFData (String fileNames[], String baseDir) {
    this (null, fileNames, baseDir);
  }
  public SDFData (File files[], String fileNames[], String baseDir) {
    // Every constructor ends here, so compressed size is always turned on.
    super (files, fileNames, baseDir);

    // SDFs calculate compressed size
    calculateCompressedSize = true;
  }

  // Open
  public boolean openFile (File file) {
    boolean result = false;

    if (file != null) {

      // *** Need to implement!
      result = true;
    }
    return result;
  }

  // Gets a list of all files in the SDF
  public Enumeration getAllFiles () {

    // Get all nodes
    DefaultMutableTreeNode root = (DefaultMutableTreeNode)model.getRoot ();
    // An empty tree gives an empty enumeration rather than null.
    if (root == null) {

      // Root is null, return empty enumeration
      return new Vector().elements();
    } else {

      Enumeration bfEnum = root.breadthFirstEnumeration ();

      // Retrieve user objects from list of all nodes
      if (bfEnum != null) {

        // Filter list for leaves
        Vector allFiles = new Vector ();
        while (bfEnum.hasMoreElements()) {

          // Get next node and user object
          DefaultMutableTreeNode node = (DefaultMutableTreeNode)bfEnum.nextElement();
          // Only leaves are collected, in breadth-first order, as tree nodes rather than user
          // objects.
          if (node.isLeaf()) {
            allFiles.add (node);
          }
        }
        return allFiles.elements();
      } else {

        // Enumeration of all files was null, return empty enumeration
        return new Vector().elements();
      }
    }
  }

  // Save
  public boolean save (File file) {

    // Set configuration
    MyDescriptionFile df = new SoftwareDescriptionFile ();
    df.setFile (file);

    // Get all files
    Enumeration allFiles = ((DefaultMutableTreeNode)model.getRoot()).getNextNode().breadthFirstEnumeration ();
    while (allFiles.hasMoreElements()) {

      // Retrieve description file information for current file
      MyDescriptionItem mdfi = (MyDescriptionItem)((DefaultMutableTreeNode)allFiles.nextElement()).getUserObject();
      try {

        // Add current file to description file
        df.addItem (new SoftwareDescriptionItem (mdfi));
      } catch (Exception e) {

        // Item is skipped
      }
    }

    // Set Description file
    df.setDate (null);
    df.write ();

    // File system representation is up to date
    modified = false;

    return true;
  }
}
