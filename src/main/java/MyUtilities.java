/*
 * Static helpers that estimate how much disk space files and SDF or IDF packages will take, plus
 * small string and Swing utilities. One estimate deflates a file in memory and counts the output
 * bytes. Another walks a file tree, rounds each file up to whole blocks and adds index blocks for
 * large files. SDF and IDF sizes come from shell scripts under baseDirectory, run through
 * getCommandOutput; each script's first output line is either a number or a path to measure. The
 * native library must load in the static initializer, or class initialization fails.
 */
import java.awt.Component;
import java.awt.Container;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;

public class MyUtilities implements IDFSDFConstants
{
  /**
   * Prefix for every script path, and also the first argument passed to each script.
   */
  private static String baseDirectory;

  static
    {
      System.loadLibrary("idfsdf");
      baseDirectory = "/";
    }

  public static native long getCramfsSize(String theName);


  /**
   * Models other than N70 and 2x00 give -1, and a null model throws. The cast to long drops any
   * fraction of the scaled size.
   */
  public static long getFudgedImageSize(String theModel, long theImageSize)
  { long result = -1;
    if (theModel.equals("N70"))
      {
        result = (long)(theImageSize * FUDGE_PERCENTAGE_N70);
      }
    else if (theModel.equals("2x00"))
      {
        result = (long)(theImageSize * FUDGE_PERCENTAGE_2X00) + FUDGE_CONSTANT_2X00;
      }
    return result;
  }
  public static long getFileCramSize(String theFileName)
  {
    // Uses the in-memory deflate estimate, not the native getCramfsSize.
    return getDeflaterSize(theFileName);
  }

  /**
   * Returns 0 for a missing, empty or non-regular file, for a symbolic link, and on any read
   * error, because result is assigned only after the stream is closed.
   */
  private static long getDeflaterSize(String theFileName)
  {
    long result = 0;
    File f = new File(theFileName);
    if (f.exists() && (!isLink(f)) && f.isFile() && (f.length() > 0))
      {
          try (FileInputStream in = new FileInputStream(f))
          {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DeflaterOutputStream dos = new DeflaterOutputStream(baos);
            int read = 0;
            int bufferSize = 64 * 1024;
            byte[] buffer = new byte[bufferSize];
            while (read != -1)
            {
              read = in.read(buffer);
              if (read != -1)
              {
                dos.write(buffer, 0, read);
              }
            }
            // Closing the deflater writes the last compressed block into baos, so the size must be
            // read after this call.
            dos.close();
            result = baos.size();
            baos.close();
            in.close();
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
      }
    return result;
  }

  /**
   * The script gets the base directory and the file name and must print a number on its first
   * line. Returns -1 if that line is missing or not numeric.
   */
  public static long getSdfDiskUsage(String theFileName)
  {
    String[] cmd = { baseDirectory + GET_SDF_CRAM_SIZE_COMMAND, baseDirectory, theFileName };
    String[] values = getCommandOutput(cmd);
    long result = -1;
    try
      {
        // A null or empty output makes values[0] throw, and a non-numeric line throws
        // NumberFormatException. Both are RuntimeExceptions, so either case leaves the -1.
        result = Long.parseLong(values[0]);
      }
    catch (RuntimeException e)
      {
        e.printStackTrace();
      }
    return result;
  }

  /**
   * Each script prints the path it created on its first line, and a missing or empty path is
   * skipped. Every created file or directory is measured before it is removed, so that order must
   * be kept.
   */
  public static long getIdfDiskUsage(String theIdfName)
  {
    long result = 0;

    // Determine the sizes of all the files in each of the compressed
    // tgz files
    for (int i = 0; i < IDF_COMPRESSED_TGZ_FILES.length; i++)
      {
        String[] output = getCommandOutput(new String[] { baseDirectory + "/IBM/bin/create_idf_compressed_file.sh", baseDirectory, theIdfName, IDF_COMPRESSED_TGZ_FILES[i] });
        String compressedTgzFile = (output == null || output.length == 0) ? null : output[0];
        if ((compressedTgzFile == null) || compressedTgzFile.length() <= 0)
          continue;
        File f = new File(compressedTgzFile);
        result += getUncompressedFileDiskUsage(f);
        // Remove the file that was just created
        try
          {
            // The rm fallback runs only if delete throws; a false return is not checked.
            f.delete();
          }
        catch (Exception e)
          {
            e.printStackTrace();
            String[] cmd = { "rm", "-rf", f.getAbsolutePath() };
            try
              {
                Runtime.getRuntime().exec(cmd);
              }
            catch (IOException e2)
              {
                e2.printStackTrace();
              }
          }
      }

    // Determine the sizes of all the files in the uncompressed
    // files that make up the idf
    long uncompressedSdfSize = 0;
    String[] output = getCommandOutput(new String[] { baseDirectory + "/IBM/bin/create_idf_uncompressed_dir.sh", baseDirectory, theIdfName });
    // No output gives the empty path, which does not exist.
    String tmpSdfDir = (output == null || output.length == 0) ? "" : output[0];
    File tmpSdfDirFile = new File(tmpSdfDir);
    if (tmpSdfDirFile.exists())
      uncompressedSdfSize += getUncompressedFileDiskUsage(tmpSdfDirFile);

    // Remove the temporary directory
    getCommandOutput(new String[] { baseDirectory + "/IBM/bin/delete_idf_tmp_dir.sh", baseDirectory, theIdfName });

    result += uncompressedSdfSize;

    return result;
  }

  public static long getCompressedFileDiskUsage(File theFile)
  { long result = 0;
    if (theFile.exists())
      result += getFileCramSize(theFile.getAbsolutePath());
    return result;
  }

  /**
   * Links add nothing and are not followed, so a link back to a parent directory cannot recurse
   * forever. A directory's usage is one block plus the sum of its children.
   */
  public static long getUncompressedFileDiskUsage(File theFile)
  { long result = 0;

    // Treat symbolic links as zero
    if (isLink(theFile))
      result += 0;
    else if (theFile.isDirectory())
      {
        // Add 1 block (1 K) for directory
        result += FS_BLOCK_SIZE;
        File[] childFiles = theFile.listFiles();
        for (int i = 0; i < childFiles.length; i++)
          result += getUncompressedFileDiskUsage(childFiles[i]);
      }
    else
      {
        // Find the next block boundary
        result = roundUpToNextBlockSize(theFile.length());
        // The first 12 blocks are in the inode itself,
        // so larger files also need indirect blocks
        if (result >= FS_MAX_BYTES_DIRECT_BLOCKS)
          result = accountForIndirectBlocks(result);
      }
    return result;
  }

  /**
   * Adds one FS_BLOCK_SIZE for each index block the size needs. Sizes above the triple-indirection
   * limit add none.
   */
  private static long accountForIndirectBlocks(long theSize)
  { long result = theSize;
    int numIndirectBlocks = 0;
    if ((theSize > FS_MAX_BYTES_DIRECT_BLOCKS)
        &&
        (theSize <= FS_MAX_BYTES_SINGLE_INDIRECTION))
      {
        numIndirectBlocks++;
      }
    else if ((theSize > FS_MAX_BYTES_SINGLE_INDIRECTION)
             &&
             (theSize <= FS_MAX_BYTES_DOUBLE_INDIRECTION))
      {
        numIndirectBlocks = getDoubleIndirectBlocks(theSize);
      }
    else if ((theSize > FS_MAX_BYTES_DOUBLE_INDIRECTION)
             &&
             (theSize <= (256L * 256 * 256 * 1024 + 256 * 256 * 1024 + 256 * 1024 + 12 * 1024)))
      {
        numIndirectBlocks = getTripleIndirectBlocks(theSize);
      }
    result += (numIndirectBlocks * FS_BLOCK_SIZE);
    return result;
  }

  /**
   * The result is two fixed blocks plus ceil((size - S) / S), where S is
   * FS_MAX_BYTES_SINGLE_INDIRECT_INDEX_BLOCK. For example, a size of 3.5 S inside the range gives
   * 2 + 3 = 5.
   */
  private static int getDoubleIndirectBlocks(long theSize)
  { int result = 0;
    if ((theSize > FS_MAX_BYTES_SINGLE_INDIRECTION)
        &&
        (theSize <= FS_MAX_BYTES_DOUBLE_INDIRECTION))
      {
        result++; // for double indirect block
        result++; // for indirect block
        long sizeLeft = theSize - FS_MAX_BYTES_SINGLE_INDIRECT_INDEX_BLOCK;
        long numBlocks = sizeLeft / FS_MAX_BYTES_SINGLE_INDIRECT_INDEX_BLOCK;
        if ((sizeLeft % FS_MAX_BYTES_SINGLE_INDIRECT_INDEX_BLOCK) > 0)
          numBlocks += 1;
        result += numBlocks;
      }
    return result;
  }
  /**
   * The result is three fixed blocks plus a full index block of pointers. To that it adds the
   * bytes past FS_MAX_BYTES_DOUBLE_INDIRECTION divided, rounding up, once by the double index
   * block size and once by the single one.
   */
  private static int getTripleIndirectBlocks(long theSize)
  { int result = 0;
    if ((theSize > FS_MAX_BYTES_DOUBLE_INDIRECTION)
        &&
        (theSize <= (256L * 256 * 256 * 1024 + 256 * 256 * 1024 + 256 * 1024 + 12 * 1024)))
      {
        result++; // for triple indirect block
        result++; // for double indirect block
        result += FS_INDIRECT_BLOCK_POINTERS_PER_INDEX_BLOCK; // for the indirect blocks of a full double indirect block
        result++; // for indirect block
        long sizeLeft = theSize - FS_MAX_BYTES_DOUBLE_INDIRECTION;
        long numBlocks = sizeLeft / FS_MAX_BYTES_DOUBLE_INDIRECT_INDEX_BLOCK;
        if ((sizeLeft % FS_MAX_BYTES_DOUBLE_INDIRECT_INDEX_BLOCK) > 0)
          numBlocks += 1;
        result += numBlocks;
        numBlocks = sizeLeft / FS_MAX_BYTES_SINGLE_INDIRECT_INDEX_BLOCK;
        if ((sizeLeft % FS_MAX_BYTES_SINGLE_INDIRECT_INDEX_BLOCK) > 0)
          numBlocks += 1;
        result += numBlocks;
        
      }
    return result;
  }

  /**
   * With blocks of B bytes, a length of B+1 becomes 2B, an exact multiple is unchanged and 0 stays
   * 0.
   */
  private static long roundUpToNextBlockSize(long theSize)
  { long result = theSize;
    long numBlocks = result / FS_BLOCK_SIZE;
    if ((result % FS_BLOCK_SIZE) > 0)
      numBlocks += 1;
    result = numBlocks * FS_BLOCK_SIZE;
    return result;
  }

  /**
   * Splits a line into a keyword and its value. A leading whitespace character, or any tokenizer
   * error, leaves a null keyword and the whole line as the value. The line must not be empty,
   * because charAt(0) runs outside the try.
   */
  public static String[] readValue(String theString)
  { String[] result = new String[2];
    result[0] = null;
    result[1] = theString;
    if ((theString.charAt(0) != ' ')
        &&
        (theString.charAt(0) != '\t')
	&&
	(theString.charAt(0) != '\r')
	&&
	(theString.charAt(0) != '\n'))
      {
        StreamTokenizer st = new StreamTokenizer(new StringReader(theString));
        st.slashStarComments(false);
        st.slashSlashComments(false);
        // Printable non-space characters become word characters, which also drops the default
        // number, comment and quote handling. Then the single quote alone is made a quote again,
        // so a keyword ends at whitespace or is written in single quotes.
        st.ordinaryChars('!', '~');    // valid ascii characters
        st.wordChars('!', '~');        // valid ascii characters
        st.quoteChar('\'');
        try
          {
            st.nextToken(); // Get the keyword
            result[0] = new String(st.sval);
            // After the reset every character is a word character, so the second token is the rest
            // of the line. After a bare keyword it starts with the whitespace character that ended
            // the keyword.
            st.resetSyntax();
            st.wordChars(0, 255);
            st.nextToken(); // Get the value
            result[1] = new String(st.sval);
          }
        catch (Exception e)
          {}
      }
    return result;
  }

  /**
   * Shows one truncated tenths digit. For 1,572,864 bytes: mb = 1 and kb = 1536, and the kb
   * remainder 512 divided by 102.4 gives 5, so the result is 1.5 MB. For 1536 bytes it gives 1.5
   * KB, and below 1024 bytes it gives plain Bytes.
   */
  public static String byteString(long theSize)
  { String result = null;
    long mb = (theSize / (1024 * 1024));
    long kb = (theSize / 1024);
    long b = theSize;

    if (mb > 0)
      result = mb + "." + (int)((kb - (kb / 1024) * 1024) / 102.4) + " MB";
    else if (kb > 0)
      result = kb + "." + (int)((b - (b / 1024) * 1024) / 102.4) + " KB";
    else
      result = b + " Bytes";

    return result;
  }

  /**
   * Quoting is not honored, so an argument containing spaces is split into several arguments.
   */
  public static String[] getCommandOutput(String theCommand)
  { StringTokenizer st = new StringTokenizer(theCommand);
    String[] cmdArray = new String[st.countTokens()];
    for (int i = 0; st.hasMoreTokens(); i++)
      cmdArray[i] = st.nextToken();
    return getCommandOutput(cmdArray);
  }

  /**
   * Returns the standard output lines, or null if the process could not start or the wait was
   * interrupted. Standard error is discarded. The output is read to its end before the wait.
   */
  private static String[] getCommandOutput(String[] theCommand)
  { String[] result = null;
    Object[] oa = null;
    try
      {
        Process p = new ProcessBuilder(theCommand).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // Closing stdin at once lets a script that reads input see end of input instead of
        // waiting.
        p.getOutputStream().close();
        InputStream is = p.getInputStream();
        String line;
        BufferedReader in = new BufferedReader(new InputStreamReader(is));
        Vector v = new Vector();
        while ((line = in.readLine()) != null)
          v.add(line);
        in.close();
        // Waiting only after reading to the end keeps a child with lots of output from blocking on
        // a full pipe.
        p.waitFor();
        oa = v.toArray();
      }
    catch (IOException e)
      {}
    catch (InterruptedException e)
      {}

    // Copy the array of objects
    if (oa != null)
      {
        result = new String[oa.length];
        for (int i = 0; i < result.length; i++)
          result[i] = oa[i].toString();
      }

    return result;
  }

  /**
   * Children are handled before their parent. A child that is not a Container fails the cast; the
   * exception is ignored and that child stays unchanged.
   */
  public static void setEnableAll(Container c, boolean b)
  { Component[] children = c.getComponents();
    for (int i = 0; i < children.length; i++)
      {
        try
          {
            setEnableAll((Container)children[i], b);
          }
        catch (ClassCastException e)
          {}
      }
    c.setEnabled(b);
  }

  /**
   * Compares the canonical path with the canonical parent joined to the plain name, and treats any
   * difference as a link in the last element. exists() follows links, so a dangling link gives
   * false, and so does any error.
   */
  public static boolean isLink(File theFile)
  { boolean result = false;
    File absFile = theFile.getAbsoluteFile();
    if (absFile.exists())
      {
        try
          {
            File parentFile= absFile.getParentFile();
            String fileParent
              = (parentFile == null)
              ? ""
              : parentFile.getCanonicalPath();
            String fileName = "";
            if (fileParent.compareTo(File.separator) == 0)
              fileName = fileParent + absFile.getName();
            else
              fileName = fileParent + File.separator + absFile.getName();
            if (absFile.getCanonicalPath().compareTo(fileName) != 0)
              result = true;
          }
        catch (Exception e)
          {
            e.printStackTrace();
          }            
      }
      return result;
  }

  /**
   * Turns backslash, quote, tab, CR and LF into backslash sequences so the text fits on one line
   * inside single quotes. Null becomes "". For example, it's becomes it\'s.
   */
  public static String generateEscapedString(String theUnEscapedString)
  {
    if (theUnEscapedString == null)
      theUnEscapedString = "";
    String token = null;
    StringBuffer result = new StringBuffer();
    // Delimiters come back as one-character tokens, so each special character is matched alone.
    StringTokenizer st = new StringTokenizer(theUnEscapedString, "\\" + "'" + "\t" + "\r" + "\n", true);
    while (st.hasMoreTokens())
      {
        token = st.nextToken();
        if (token.equals("\\"))
          result.append("\\\\");
        else if (token.equals("'"))
          result.append("\\'");
        else if (token.equals("\t"))
          result.append("\\t");
        else if (token.equals("\r"))
          result.append("\\r");
        else if (token.equals("\n"))
          result.append("\\n");
        else
          result.append(token);
      }
    return result.toString();
  }
}
