import java.io.File;
import java.io.FileFilter;
import java.nio.file.Paths;

       /**
        * Accepts paths leading to and under basedir. It hides directories that share a name with
        * an SDF beside them, and it hides every reserved or required SDF.
        */
       public class IDFSDFFileFilter extends MyFileFilter implements IDFSDFConstants
       {
          public IDFSDFFileFilter( String extensions[]
                                 , String description
                                 )
             {
             this( extensions
                 , description
                 , "/" );
             }
       
       
          public IDFSDFFileFilter( String extensions[]
                                 , String description
                                 , String basedir
                                 )
             {
             super( extensions
                  , description
                  , basedir );
             }
       
       
           /**
            * The path tests compare whole names of the absolute path. With basedir "/a/b", "/a"
            * passes as an ancestor and "/a/b/c" as a descendant, but "/a/bc" does not pass.
            */
           public boolean accept (File theFile)
           {
             String theFileName = theFile.getAbsolutePath();
             boolean result = false;
             
             // select only files and directories under and up to basedir
             if (Paths.get(theFileName).startsWith(basedir)||Paths.get(basedir).startsWith(theFileName))
             {
                 // Directories are accepted unless an SDF with the same name
                 // sits next to them; files are accepted unless they are
                 // reserved or required SDFs and, if extensions are given,
                 // only when their extension matches.
                 if(theFile.isDirectory())
                 {
             
                     String directoryName =  theFile.getName();
                     boolean isSDFNameOrPartialName=false;
         
                     // A root has no parent, so it skips the SDF check and is accepted.
                     File aSDFDirectory = theFile.getParentFile();
         
                     if (aSDFDirectory != null)
                     {
                         // Only regular files whose names end in ".sdf" count as SDFs, and the
                         // suffix test is case-sensitive.
                         FileFilter sdfFileFilter = new FileFilter()
                         {
                             public boolean accept(File aTestFile)
                             {
                             return (aTestFile!=null)&&
                                     aTestFile.isFile()&&
                                     aTestFile.getName().endsWith(".sdf");
                             }
                         };
         
                         File sdfFiles[] =
                           aSDFDirectory.listFiles(sdfFileFilter);
         
                         int count ;
                         for (count=0; !isSDFNameOrPartialName&&count < sdfFiles.length; count++)
                         {
                             String aFileName = sdfFiles[count].getName();
                             // This drops the four characters of ".sdf", so "X11.sdf" claims the
                             // directory "X11". The loop stops at the first match.
                             isSDFNameOrPartialName=aFileName.substring(0,aFileName.length()-4).equals(directoryName);
                         }
                     }
         
                     if (!isSDFNameOrPartialName)
                     {// directory does not carry the name of an sdf beside it
                         result = true;
                     }
                     else
                     {
                         // directory belongs to an sdf of the same name
                         result = false;
                     }
                 }
                 else
                 {
                     // not a directory, a file then
                     String absoluteFilename = basedir.equals("/") ? theFileName : theFileName.substring(basedir.length());
                     // These are matched by their exact path in the image, so these SDFs are never
                     // offered, whatever the extensions are.
                     if (RESERVED_SDFS_LIST.contains(absoluteFilename) ||
                         REQUIRED_SDFS_HARDWARE_INDEPENDENT_LIST.contains(absoluteFilename) ||
                         REQUIRED_SDFS_HARDWARE_2X00_LIST.contains(absoluteFilename) || 
                         REQUIRED_SDFS_HARDWARE_N70_LIST.contains(absoluteFilename) || 
                         HARDWARE_2X00_PEER_N70_BOOT_SDFS_LIST.contains(absoluteFilename) ||
                         HARDWARE_N70_PEER_2X00_BOOT_SDFS_LIST.contains(absoluteFilename)
                       )
        
                     {
                         result = false;
                     }
                     else
                     {
                         // file is not reserved
                         if (extensions==null)
                         {
                           // With no extension filter, every file that is not reserved passes.
                           result = true;
                         }
                         else
                         {
                            // filter on extensions for files 
                            String theExt = getExtension(absoluteFilename);
                            if (theExt != null)
                            {
                             int count2=0;
                             boolean extOK=false;
                             while(!extOK&&count2<extensions.length)
                             {
                                if (theExt.equals(extensions[count2]))
                                {
                                  extOK=true;
                                  result = true;
                                }
                                count2++;
                             }
                            }
                         }
                     }
                 }
             }
         
             return result;
         
           }
       
       
       }
