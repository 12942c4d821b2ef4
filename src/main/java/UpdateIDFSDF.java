/*
 * Refreshes and rewrites SDF and IDF files given directly as paths, after setting the image base
 * directory from the first argument. Each regular file, whether named or found one level inside a
 * named directory, goes through update, which picks the SDF or IDF sequence from its extension.
 * IDF items are not followed, so no linked SDFs are gathered, and no duplicate checks are made.
 */
import java.io.File;
import java.util.Calendar;

public class UpdateIDFSDF
{
    /**
     * Dispatches on the file's extension and ignores anything that is neither ".sdf" nor ".idf";
     * the time taken is printed in seconds.
     */
    public static void update(File file)
    {
        String fileName = file.getName();
        // The last dot decides, so "base.v2.sdf" yields ".sdf"; the comparison below is
        // case-sensitive, so ".SDF" is ignored.
        int extIndex = fileName.lastIndexOf('.');
        // files without an extension match neither SDF nor IDF
        String sufName = (extIndex >= 0) ? fileName.substring(extIndex) : "";
        double delta = 0;

        if (sufName.compareTo(".sdf") == 0)
        {
            System.out.println("Begin Updating SDF: \"" +
            file.getAbsolutePath() + "\"");
            delta = Calendar.getInstance().getTime().getTime();
    
            SoftwareDescriptionFile sdf =
            new SoftwareDescriptionFile(file);
            System.out.println("Updating SDF entries...");
            sdf.refreshItems();
            System.out.println("Creating intermediate SDFs...");
            sdf.createLogicalSdfs();
            System.out.println("Calculating SDF size...");
            sdf.refresh();
            System.out.println("Writing SDF...");
            sdf.write();
    
            // The start time in milliseconds becomes the elapsed time, then is converted to
            // seconds.
            delta = Calendar.getInstance().getTime().getTime() - delta;
            delta /= 1000.0;
            System.out.println("Finished Updating SDF: \"" +
            file.getAbsolutePath() + "\" (" + delta + " seconds)");
        }
        else if (sufName.compareTo(".idf") == 0)
        {
            System.out.println("Updating IDF: \"" +
            file.getAbsolutePath() + "\"");
            delta = Calendar.getInstance().getTime().getTime();
    
            ImageDescriptionFile idf =
            new ImageDescriptionFile(file);
            System.out.println("Updating IDF entries...");
            idf.refreshItems();
            System.out.println("Calculating IDF size...");
            idf.refresh();
            System.out.println("Writing IDF...");
            idf.write();
    
            delta = Calendar.getInstance().getTime().getTime() - delta;
            delta /= 1000.0;
            System.out.println("Finished updating IDF: \"" +
            file.getAbsolutePath() + "\" (" + delta + " seconds)");
        }
    }

    public static void main(String[] args)
    {
        // With no arguments only the syntax is printed; the loop below starts at 1 and so does
        // nothing.
        if (args.length < 1)
            System.out.println("syntax: UpdateIDFSDF " +
                               "<image_dir> [IDF|SDF|Directory]*");
        else
        {
            MyDescriptionFile.setBaseDir(args[0]);
            MyDescriptionItem.setBaseDir(args[0]);
        }

        for (int i=1; i<args.length; i++)
        {
            // check type of file
            File file = new File(args[i]);
            // Paths are resolved against the working directory, not the image directory passed as
            // the first argument.
            if (file.exists() == true)
            {
                // need to process an SDF or an IDF
                if (file.isFile() == true)
                    update(file);

                // need to process all IDFs and SDFs in the directory
                else if (file.isDirectory() == true)
                {
                    // check each file in the directory
                    File[] fileList = file.listFiles();
                    // Only direct entries of the directory are updated; subdirectories are not
                    // entered, and a null listing is treated as empty.
                    for (int fNum=0; fileList != null && fNum<fileList.length; fNum++)
                    {
                        if (fileList[fNum].isFile() == true)
                            update(fileList[fNum]);
                    }
                }
            }
        }
    }
}
