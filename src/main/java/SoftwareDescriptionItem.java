import java.io.File;
import java.util.Date;

/** 
 * Class for describing the contents of the description file.
 */
public class SoftwareDescriptionItem extends MyDescriptionItem {

   /** No arguement constructor. */
   public SoftwareDescriptionItem() {
      this((java.io.File)null);
   }

   public SoftwareDescriptionItem(File srcFile) {
      super(srcFile);

      // FILE is the same tag that the SDF reader skips at the start of each line.
      setType("FILE");
   }

   /** Used when making a copy of an item. */
   public SoftwareDescriptionItem(MyDescriptionItem item) {
      super(item);

      setType("FILE");
   }

   protected final boolean printId() {
      return false;
   }

   protected final void load(File srcFile) {
      if (srcFile != null) {
         try {
            // Any exception stops loading here and leaves the later fields unset.
            setSrcFile(srcFile);

            setSize();
            setPerm("");
            setDateToSrc();

            setCrc();

            setCompressed();
            setCompressedSize();
         }
         catch (Exception e) {
            // Ignore
         }
      }
   }

   public final void refresh() {
      // Does nothing when the source file is missing. The stored size and date are compared before
      // setSize and setDateToSrc overwrite them. Dates are compared as strings in getDateFormat's
      // format, so changes finer than that format go unseen.
      File absSrcFile = getAbsSrcFile();
      if ((absSrcFile != null) && (absSrcFile.exists() == true)) {
         boolean setCompression = true;
         boolean setCrc = true;

         Date srcDate = new Date(absSrcFile.lastModified());
         String sDate = getDateFormat().format(srcDate);

         if ((MyUtilities.isLink(absSrcFile) == true) &&
			 ((Size() != 0) || (Crc() != 0))) {
            setCrc = true;
            setCompression = true;
         }

         // Changes were made to the mod date or the size has changed 
         if ((Size() != absSrcFile.length()) ||
             (getDate().compareTo(sDate) != 0)) {
            setCompression = true;
         }

         setSize();
         setDateToSrc();

         if (setCrc == true) {
            setCrc();
            setCompression = true; // Crc means recompress
         }
         if (setCompression == true) {
            setCompressed();
            setCompressedSize();
         }
      }
   }

   /**
    * Returns true if the source is a regular file, is not set, or is a link
    * (its canonical path differs from the one built from its parent).
    */
   public final boolean isFile() {
	  boolean returnValue = false;

	  try {
		 File absSrcFile = getAbsSrcFile();
		 if ((absSrcFile != null) && (absSrcFile.isFile() == false)) {
			// Handle wierd case of a link (file is a link so previous file not)
			String name = getAbsSrcFile().getName();
			String value = getAbsSrcFile().getParentFile().getCanonicalPath();
			String compareTo;
			// Avoids a doubled separator when the parent is the root: "/" plus "x" gives "/x".
			if (value.equals(java.io.File.separator) == true) {
			   compareTo = value+name;
			}
			else {
			   compareTo = value+java.io.File.separator+name;
			}

			// A differing canonical path means the last name resolved elsewhere, e.g. /lib/a.so
			// linking to /lib/a.so.1. A plain directory or a missing file gives false.
			if (compareTo.equals(getAbsSrcFile().getCanonicalPath()) == false) {
			   returnValue = true;
			}
		 }
		 else {
            returnValue = true;
		 }
	  }
	  catch (Exception e) {}

	  // Any exception, such as a path with no parent, leaves the result false.
	  return returnValue;
   }

   private static void P(String msg) { 
      System.out.println("SofwareDescriptionItem: "+msg);
   }
}
