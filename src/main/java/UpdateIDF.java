/*
 * Updates Software Description Files (.sdf) and Image Description Files (.idf) chosen on the
 * command line, relative to an install image directory. If no directory is given with -d, one is
 * picked from the NFS exports listed by showmount that contain IBM/version, asking the user when
 * there are several. Named files and one-level directory listings are gathered into two
 * duplicate-free lists; each collected IDF also adds the SDFs its items point to. Every SDF is
 * then refreshed and written before any IDF, and per-file and total times are printed.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Vector;

public class UpdateIDF
{
    /**
     * Appends srcSDF unless it is null or already listed; the duplicate test is a linear scan of
     * the current list.
     */
    public static void addSDFToList(Vector sdfList, File srcSDF)
    {
        if (srcSDF != null)
        {
            Object[] sdfArray = sdfList.toArray();
            boolean notDup = true;

            // check whether this name is a duplicate
            for (int i=0; i<sdfArray.length; i++)
            {
                File sdf = (File) sdfArray[i];
                // File.compareTo compares the pathname strings rather than the files on disk, so
                // two different spellings of one path are both kept.
                if (sdf.compareTo(srcSDF) == 0)
                {
                    notDup = false;
                    break;
                }
            }

            // name is not a duplicate, so add it
            if (notDup == true)
                sdfList.add(srcSDF);
        }
    }

    /**
     * Adds currIDF once, and only on that first add reads it and passes each item's absolute
     * source file to addSDFToList. A repeated IDF is therefore not read again, and none of its
     * SDFs are added twice.
     */
    public static void addIDFToList(Vector idfList, Vector sdfList, File currIDF)
    {
        if (currIDF != null)
        {
            Object[] idfArray = idfList.toArray();
            boolean notDup = true;

            // check whether this name is a duplicate
            for (int i=0; i<idfArray.length; i++)
            {
                File idf = (File) idfArray[i];
                if (idf.compareTo(currIDF) == 0)
                {
                    notDup = false;
                    break;
                }
            }

            // name is not a duplicate, so add it
            if (notDup == true)
            {
                idfList.add(currIDF);

                // get linked SDFs
                ImageDescriptionFile idf = new ImageDescriptionFile(currIDF);
                Enumeration idfIter = idf.getItems();
                ImageDescriptionItem idi;

                // The guard plus do-while behaves as a plain while loop: an IDF with no items adds
                // no SDFs.
                if (idfIter.hasMoreElements())
                {
                    do
                    {
                        idi = (ImageDescriptionItem) idfIter.nextElement();
                        // A null source file from an item is ignored by addSDFToList.
                        addSDFToList(sdfList, idi.getAbsSrcFile());
                    }
                    while (idfIter.hasMoreElements());
                }
            }
        }
    }

    public static void main(String[] args)
    {
        String imageDir = null;
        Vector imgList = new Vector();
        boolean syntaxFlag = false;

        // Any argument that is neither "-help" nor "-d" is taken as a file or directory name
        // relative to the image directory.
        for (int i=0; i<args.length; i++)
        {
            if (args[i].compareTo("-help") == 0)
                syntaxFlag = true;

            else if (args[i].compareTo("-d") == 0)
            {
                // "-d" consumes the next argument; if "-d" is the last argument, imageDir stays
                // null and the showmount lookup below is used.
                i++;
                if (i < args.length)
                    imageDir = args[i];
            }

            else
                imgList.add(args[i]);
        }

        // A single "-help" anywhere suppresses all processing and prints only the syntax line.
        if (syntaxFlag == false)
        {
            if (imageDir == null)
            {
                String[] imgDir = null;

                // create an IBM install image choice list -- SHOWMOUNT
                imgDir = MyUtilities.getCommandOutput("/usr/sbin/showmount -e --no-headers");
                Vector dirList = new Vector();
                File confFile;
                int spaceOffset;

                // Each showmount line is cut at its first space so that only the exported
                // directory is kept.
                for (int i=0; i<imgDir.length; i++)
                {
                    // strip off the description portion of the directory
                    spaceOffset = imgDir[i].indexOf(' ');
                    imgDir[i] = imgDir[i].substring(0, spaceOffset);

                    // get a file descriptor for the version file
                    confFile = new File(imgDir[i] + "/IBM/version");

                    // An export qualifies as an install image only if it contains the IBM/version
                    // file.
                    if (confFile.exists() == true)
                        dirList.add(imgDir[i]);
                }
                // With no qualifying export the root "/" is used; with exactly one it is used
                // without prompting; with more the user chooses by index.
                Object[] dirArray = dirList.toArray();

                // initialize imageDir user choice with default
                if (dirArray.length == 0)
                    imageDir = "/";
                else if (dirArray.length == 1)
                    imageDir = (String) dirArray[0];

                // get user input
                else
                {
                    System.out.println("\nSelect an IBM NetVista Linux Thin"+
                    " Client install image:\n");

                    for (int i=0; i<dirArray.length; i++)
                        System.out.println("[" + i + "] " + dirArray[i]);
                    System.out.println();

                    BufferedReader input =
                    new BufferedReader(new InputStreamReader(System.in));
                    // Starting at -1 keeps the loop condition false-safe until a number in range
                    // has been read.
                    int index = -1;
                    String line = null;

                    // keep asking until a valid index is entered
                    try
                    {
                        do
                        {
                            System.out.print("> ");
                            System.out.flush();

                            line = input.readLine();
                            // Out-of-range numbers ask again, e.g. with three choices "3"
                            // re-prompts. Non-numeric text, or end of input (readLine gives null
                            // and parseInt then throws), goes to the catch and falls back to "/".
                            index = Integer.parseInt(line);
                        }
                        while (index < 0 || index >= dirArray.length);
                        imageDir = (String) dirArray[index];
                    }

                    // use default since input is not readable
                    catch (Exception e)
                    {
                        imageDir = "/";
                    }
                }
            }

            System.out.println();
            // Both base directories are set here, before any description file is built below.
            MyDescriptionFile.setBaseDir(imageDir);
            MyDescriptionItem.setBaseDir(imageDir);

            // create list of IDFs and SDFs to process
            Vector sdfList = new Vector();
            Vector idfList = new Vector();
            Object[] imgListArray = imgList.toArray();
            File currFile;
            File[] fileList;

            // Each name is joined to imageDir, e.g. "/img" and "clients" give "/img/clients";
            // names that do not exist, and files ending in neither .idf nor .sdf, are skipped
            // without a message.
            for (int i=0; i<imgListArray.length; i++)
            {
                currFile = new File(imageDir + "/" + imgListArray[i]);
                if (currFile.exists() == true)
                {
                    // need to process an SDF or an IDF
                    if (currFile.isFile() == true)
                    {
                        String fileName = currFile.getName();
                        if (fileName.endsWith(".idf"))
                            addIDFToList(idfList, sdfList, currFile);
                        else if (fileName.endsWith(".sdf"))
                            addSDFToList(sdfList, currFile);
                    }

                    // need to process all IDFs and SDFs in the directory
                    else if (currFile.isDirectory() == true)
                    {
                        // check each file in the directory
                        fileList = currFile.listFiles();
                        // Only the directory's direct entries are examined; subdirectories are not
                        // searched, and a null listing from listFiles is treated as empty.
                        for (int fNum=0; fileList != null && fNum<fileList.length; fNum++)
                        {
                            if (fileList[fNum].exists() == true
                            && fileList[fNum].isFile() == true)
                            {
                                String fileName = fileList[fNum].getName();
                                if (fileName.endsWith(".idf"))
                                    addIDFToList(idfList, sdfList, fileList[fNum]);
                                else if (fileName.endsWith(".sdf"))
                                    addSDFToList(sdfList, fileList[fNum]);
                            }
                        }
                    }
                }
            }

            SoftwareDescriptionFile currSDF;
            ImageDescriptionFile currIDF;
            Enumeration sdfIter = sdfList.elements();
            Enumeration idfIter = idfList.elements();
            double delta = 0;
            double totalDelta = 0;

            // update all SDFs
            while (sdfIter.hasMoreElements())
            {
                // Every SDF, including those added from IDF items, is handled in this loop before
                // the IDF loop starts. Each one goes through refreshItems, createLogicalSdfs,
                // refresh and write, in that order.
                currFile = (File) sdfIter.nextElement();
                System.out.println("Begin Updating SDF: \"" +
                currFile.getAbsolutePath() + "\"");
                // delta first holds the start time in milliseconds; after the difference it is
                // divided by 1000, e.g. 1500 ms gives 1.5 seconds.
                delta = Calendar.getInstance().getTime().getTime();

                currSDF = new SoftwareDescriptionFile(currFile);
                System.out.println("Updating SDF entries...");
                currSDF.refreshItems();

                System.out.println("Creating intermediate SDFs...");
                currSDF.createLogicalSdfs();
                System.out.println("Calculating SDF size...");
                currSDF.refresh();
                System.out.println("Writing SDF...");
                currSDF.write();

                delta = Calendar.getInstance().getTime().getTime() - delta;
                delta /= 1000.0;
                System.out.println("Finished Updating SDF: \"" +
                currFile.getAbsolutePath() + "\" (" + delta + " seconds)");
                totalDelta += delta;
            }

            // update all IDFs
            while (idfIter.hasMoreElements())
            {
                // IDFs follow the same sequence as SDFs without the createLogicalSdfs step.
                currFile = (File) idfIter.nextElement();
                System.out.println("Begin Updating IDF: \"" +
                currFile.getAbsolutePath() + "\"");
                delta = Calendar.getInstance().getTime().getTime();

                currIDF = new ImageDescriptionFile(currFile);
                System.out.println("Updating IDF entries...");
                currIDF.refreshItems();

                System.out.println("Calculating IDF size...");
                currIDF.refresh();
                System.out.println("Writing IDF...");
                currIDF.write();

                delta = Calendar.getInstance().getTime().getTime() - delta;
                delta /= 1000.0;
                System.out.println("Finished updating IDF: \"" +
                currFile.getAbsolutePath() + "\" (" + delta + " seconds)");
                totalDelta += delta;
            }

            // print out timing stats
            long deltaMin = (long) totalDelta / 60;
            // The cast binds before / and %, so the total is truncated to whole seconds first:
            // 125.7 becomes 125, printed as 2 minutes, 5 seconds.
            long deltaSec = (long) totalDelta % 60;
            System.out.println("\nTotal time to update SDFs and IDFs: " +
            deltaMin + " minutes, " + deltaSec + " seconds");
        }

        // print out syntax message
        else System.out.println(
        "syntax: UpdateIDF [-d <image_dir>] [-help] [client IDF|client Directory]+");
    }
}
