/*
 * Updates description files from the command line. The first argument sets the base directory on
 * both MyDescriptionFile and MyDescriptionItem, and each later argument is a file or a directory
 * whose direct entries are scanned. Files ending in .sdf or .idf are collected, and each is
 * updated through refreshItems, refresh and write.
 */
import java.io.File;
import java.util.Vector;

public class UpdateDescriptionFiles {

   public static void update(File mdf) {
      String filename = mdf.getName();

      // *.sdf or *.idf 
      if (filename.endsWith(".sdf")) {
         System.out.println("Updating SDF: \""+mdf.getAbsolutePath()+"\"");
         SoftwareDescriptionFile sdf = new SoftwareDescriptionFile(mdf);
         // refreshItems runs before refresh so the file-level refresh works on the refreshed
         // items, and write comes last to store the result; names with neither extension are
         // ignored.
         sdf.refreshItems();
         sdf.refresh();
         sdf.write();
      }
      else if (filename.endsWith(".idf")) {
         System.out.println("Updating IDF: \""+mdf.getAbsolutePath()+"\"");
         ImageDescriptionFile idf = new ImageDescriptionFile(mdf);
         idf.refreshItems();
         idf.refresh();
         idf.write();
      }
   }

   public static void main(String [] argv) {
      int i, j;

      // With no arguments only the syntax is printed, and the scan loop below has nothing to do.
      if (argv.length < 1) {
         System.out.println("syntax: UpdateDescriptionFiles <image_dir> ["+
                            "IDF|SDF|Directory"+
                            "]*");
      }
      else {
         MyDescriptionFile.setBaseDir(argv[0]);
         MyDescriptionItem.setBaseDir(argv[0]);
      }

      Vector iDescriptionFiles = new Vector();
      Vector sDescriptionFiles = new Vector();

      // Find out which descriptionFiles we are going to do
      for (i=1; i < argv.length; i++) {
         File currentFile = new File(argv[i]);
         if (currentFile.exists() == false) {
            // Missing files are skipped
         }
         else if (currentFile.isFile() == true) {
            // Extension matching is case-sensitive, so A.SDF is skipped; a file named twice,
            // directly or through its directory, is added and updated twice.
            if (currentFile.getName().endsWith(".sdf")) {
               sDescriptionFiles.add(currentFile);
            }
            else if (currentFile.getName().endsWith(".idf")) {
               iDescriptionFiles.add(currentFile);
            }
         }
         else if (currentFile.isDirectory() == true) {
            // Only the directory's direct entries are scanned, not its subdirectories; a directory
            // that cannot be read gives none.
            File [] fileList = currentFile.listFiles();
            for (j = 0; fileList != null && j < fileList.length; j++) {
               if (fileList[j].isFile() == true) {
                  if (fileList[j].getName().endsWith(".sdf")) {
                     sDescriptionFiles.add(fileList[j]);
                  }
                  else if (fileList[j].getName().endsWith(".idf")) {
                     iDescriptionFiles.add(fileList[j]);
                  }
               }
            }
         }
      }

      // Every SDF is updated before any IDF, regardless of argument order.
      Object [] tmpArray = sDescriptionFiles.toArray();
      for (i=0; i < tmpArray.length; i++) {
         update((File)tmpArray[i]);
      }
      tmpArray = iDescriptionFiles.toArray();
      for (i=0; i < tmpArray.length; i++) {
         update((File)tmpArray[i]);
      }
   }
}
