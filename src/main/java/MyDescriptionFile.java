/*
 * Holds a description file's header (name, version, date, summed CRC, size and compressed size,
 * flags and other text values) plus a vector of items, stored as one HEAD ... END attribute line
 * followed by one line per item. The File constructor loads it. Header attributes are parsed in
 * turn, and unknown ones are kept as text. Later lines, or the OVERRIDEITEMS list, become items
 * through the readItem and loadItem hooks that subclasses override. addItem adds each item's
 * values to the totals, setCRC, setSize and setCompressedSize rebuild them, and printString writes
 * the fields back in a fixed order without recomputing.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Subclasses supply item parsing through readItem and loadItem, as well as refresh and
 * getDiskUsage; FS_BLOCK_SIZE comes from IDFSDFConstants.
 */
public abstract class MyDescriptionFile implements IDFSDFConstants {

  /**
   * Prints to standard output with the class name as a prefix.
   */
  private static final void P(String message)
  {
    System.out.println("MyDescriptionFile: " + message);
  }

// -------------------- static fields --------------------

  protected static String basedir = "/";
  
  /**
   * basedir is static, so setting it changes the value every instance sees; the argument is stored
   * as given, null included.
   */
  public static final void setBaseDir(String _basedir)
  {
    basedir = _basedir;
  }
  
  public static final String getBaseDir()
  {
    return basedir;
  }
  
// -------------------- hard fields --------------------

  // name of the descriptionfile
  protected String name              = "";
  protected String version           = "";
  protected String date              = "";
  /**
   * The three totals start at 0; getCRC, getSize and getCompressedSize turn them into decimal
   * text, so they are always printed even when unset.
   */
  protected long   crcsum            = 0;
  protected long   sizesum           = 0;
  protected long   compressedsizesum = 0;
  protected String description       = "";
  protected String imagename         = "";
  protected String imagemount        = "";
  /**
   * hardwareType starts as "", not the "Hardware Independent" marker, so a fresh object reports
   * false from isHardwareTypeIndependent and printString writes HARDWARE with an empty value.
   */
  protected String hardwareType      = "";
  protected boolean readOnly         = false; // read only or not
  protected String ibmVersion        = "";
  protected String linuxDistribution = "";

  
  // unknown tags are kept so that they are written back out unchanged
  protected StringBuffer unknownTags = new StringBuffer();
  
  // store the items for this descriptionfile
  protected Vector items     = new Vector();
  /**
   * addItem and removeAllItems keep this equal to the number of entries in items.
   */
  protected int    itemCount = 0;
  
  // date format
  protected DateFormat df = new SimpleDateFormat("MM.dd.yyyy");
  
                           
  // **********
  // Constructor stuff as well as code to read the file into the object
  // **********
  protected File myFile;

  /**
   * Leaves myFile null: nothing is loaded, and write() does nothing until setFile supplies a file.
   */
  public MyDescriptionFile()
  {
    this((File)null);
  }
  
  public MyDescriptionFile(String sdfFilename)
  {
    this(new File(sdfFilename));
  }

  public MyDescriptionFile(File _myFile)
  {
    myFile = _myFile;
    
    // load runs inside the constructor, so a subclass's readItem and loadItem overrides run before
    // that subclass's own field initializers and constructor body, and must not rely on state set
    // there.
    if (myFile != null) { load(myFile); }
  }
  
  private final void load(File _myFile) {

    // open an inputstreamreader with the given file
    if (_myFile == null) { return; }
    // An I/O error or a number that cannot be parsed is thrown to the caller. An empty file makes
    // readLine return null, so the tokenizer throws and all fields stay at their defaults. The
    // reader is closed on every path.
    try (BufferedReader inRead = new BufferedReader(new InputStreamReader(new FileInputStream(_myFile)))) {
      
      // find head
      String sLine = inRead.readLine();

      // Delimiters come back as tokens, so "HEAD CRC=5 END" yields HEAD, " ", CRC, "=", 5, " ",
      // END.
      StringTokenizer STok = new StringTokenizer(sLine," =\t\n\r",true);
  
      String token = null;
      
      // Stops at the first token other than HEAD; for a line starting "HEAD " that is the space
      // after it, so no attribute is consumed here.
      while (STok.hasMoreTokens())
      {
        token = STok.nextToken();
        if ( !(token.equalsIgnoreCase("HEAD") ) ) break;
      }
  
      if (token !=null)
      {
        // read attributes
        while (STok.hasMoreTokens())
        {
          String attr = null;
          // Only single-space tokens are skipped before an attribute name.
          while (STok.hasMoreTokens())
          {
            attr = STok.nextToken();
            if ( !(attr.equalsIgnoreCase(" ") ) ) break;
          }
          // END is skipped rather than ending the loop, so tokens after it on the line are still
          // read as attributes.
          if (!(attr==null || attr.equalsIgnoreCase("END"))) {
  
            String attribute = attr;
            String attrvalue = null;
  
            if (STok.hasMoreTokens()) {
              // An attribute not followed by '=' is dropped together with the token that followed
              // it.
              if ((STok.nextToken()).equals("=")) {
                if (STok.hasMoreTokens()) {
                  // nextToken("") switches to no delimiters and returns the rest of the line;
                  // readValue splits it into the value in svalue[0], which the branches below
                  // allow to be null, and the remainder in svalue[1], on which the tokenizer is
                  // rebuilt with the original delimiters.
                  attrvalue = STok.nextToken("");
                  String[] svalue = MyUtilities.readValue(attrvalue);
                  STok = new StringTokenizer(svalue[1]," =\t\n\r",true);
                  if (attribute.equalsIgnoreCase("CRC")) {
                    if (svalue[0] != null) {
                      // Long.decode accepts decimal, hex with 0x, 0X or # and octal with a leading
                      // 0, so "0x10" gives 16 and "010" gives 8; a malformed number reaches the
                      // caller as IllegalArgumentException.
                      crcsum = Long.decode(svalue[0]).longValue();
                    } else { crcsum = 0; }
                  } else if (attribute.equalsIgnoreCase("SIZE")) {
                    if (svalue[0] != null) {
                      sizesum = Long.decode(svalue[0]).longValue();
                    } else { sizesum = 0; }
                  } else if (attribute.equalsIgnoreCase("COMPRESSEDSIZE")) {
                    if (svalue[0] != null) {
                      compressedsizesum = Long.decode(svalue[0]).longValue();
                    }
                    // A missing or negative compressed size is stored as 0, so "-5" gives 0.
                    if(svalue[0] == null || compressedsizesum < 0) {
                      compressedsizesum = 0;
                    }
                  } else if (attribute.equalsIgnoreCase("DATE")) {
                    if (svalue[0] != null) {
                      date = new String(svalue[0]);
                    } else { date = ""; }
                  } else if (attribute.equalsIgnoreCase("NAME")) {
                    if (svalue[0] != null) {
                      name = new String(svalue[0]);
                    } else { name = ""; }
                  } else if (attribute.equalsIgnoreCase("VERSION")) {
                    if (svalue[0] != null) {
                      version = new String(svalue[0]);
                    } else { version = ""; }
                  } else if (attribute.equalsIgnoreCase("NOTE")) {
                    if (svalue[0] != null) {
                      description = new String(svalue[0]);
                    } else { description = ""; }
                  } else if (attribute.equalsIgnoreCase("IMAGENAME")) {
                    if (svalue[0] != null) {
                      imagename = new String(svalue[0]);
                    } else { imagename = ""; }
                  } else if (attribute.equalsIgnoreCase("IMAGEMOUNT")) {
                    if (svalue[0] != null) {
                      imagemount = new String(svalue[0]);
                    } else { imagemount = ""; }
                  } else if (attribute.equalsIgnoreCase("HARDWARE")) {
                    if (svalue[0] != null) {
                      hardwareType = new String(svalue[0]);
                    } else { hardwareType = ""; }
                  } else if (attribute.equalsIgnoreCase("READONLY")) {
                    if (svalue[0] != null) {
                      // The string constructor yields true only for "true" in any letter case, so
                      // "TRUE" is true while "yes" or "1" are false.
                      readOnly = (new Boolean(svalue[0])).booleanValue();
                    } else { readOnly = false; }
                  } else if (attribute.equalsIgnoreCase("IBM_VERSION")) {
                    if (svalue[0] != null) {
                      ibmVersion = new String(svalue[0]);
                    } else { ibmVersion = ""; }
                  } else if (attribute.equalsIgnoreCase("DISTRIBUTION")) {
                    if (svalue[0] != null) {
                      linuxDistribution = new String(svalue[0]);
                    } else { linuxDistribution = ""; }
                  } else if (attribute.equalsIgnoreCase("OVERRIDEITEMS")) {
                    // Items added here go through addItem, which adds onto the totals as they
                    // stand, so a CRC or SIZE attribute earlier on the line is summed with the
                    // items, while one later on the line overwrites that sum.
                    if (svalue[0] != null) {
                      // space delimited list of items
                      MyDescriptionItem newitem;
                      StringTokenizer newSTok = new StringTokenizer(svalue[0]);
                      while (newSTok.hasMoreTokens()) {
                        // The base loadItem returns null, so only a subclass override turns these
                        // names into items.
                        newitem = loadItem(newSTok.nextToken());
                        if (newitem != null) {
                          addItem(newitem);
                        }
                      }
                    }
                  } else {
                    // Examples: FOO=bar is kept as "FOO=bar ", a value holding whitespace such as
                    // a b as "FOO='a b' ", and a missing value as "FOO= ".
                    unknownTags.append(attribute+"=");
                    if (svalue[0] == null) {
                      unknownTags.append(" ");
                    } else if (svalue[0].lastIndexOf(' ')==-1 && svalue[0].lastIndexOf('\t')==-1 && svalue[0].lastIndexOf('\r')==-1&& svalue[0].lastIndexOf('\n')==-1) {
                      unknownTags.append(svalue[0]+" ");
                    } else { unknownTags.append("'"+svalue[0]+"' "); }
                  }
                }
              }
            }
          }
        }
      }
  
      // Body lines are read only when OVERRIDEITEMS added no items. The totals stay as the header
      // gave them.
      if (items.isEmpty()) {
        long[] headerTotals = {crcsum, sizesum, compressedsizesum};
        while ((sLine = inRead.readLine()) != null) {
  
          // The base readItem returns null, so without an override no body line becomes an item.
          MyDescriptionItem myitem = readItem(sLine);
  
          if (myitem != null) {
            addItem(myitem);
          }
        }
        crcsum = headerTotals[0]; sizesum = headerTotals[1]; compressedsizesum = headerTotals[2];
      }

    } catch (IOException | NumberFormatException e) {
      // Any other exception, such as a runtime error from a subclass's readItem, is swallowed and
      // leaves the fields and items as far as they were read.
      throw new IllegalArgumentException(_myFile + " cannot be loaded", e);
    } catch (Exception e) {}

  }
  
  // only subclasses know how to compute their items
  protected MyDescriptionItem readItem(String sLine) {
    // The base version yields no item for any line.
    return null;
  }

  protected MyDescriptionItem loadItem(String sLine) {
    // The base version yields no item for any name, so OVERRIDEITEMS is ignored unless a subclass
    // overrides this.
    return null;
  }

  public abstract void refresh();

  // recompute all items
  public final void refreshItems() {
    // Only each item's own refresh is called; the header totals are not recomputed here, so
    // setCRC, setSize or setCompressedSize must follow if they should match. Null entries are
    // reported on standard output and skipped.
    Enumeration tdfenum = items.elements();
    MyDescriptionItem item;
    while (tdfenum.hasMoreElements()) {
      item = (MyDescriptionItem)tdfenum.nextElement();
      if (item == null) {
        System.out.println(item+" is null!");
      } else {
        item.refresh();
      }
    }
  }
  
  
  // *****
  // save to a given file
  // *****
  
  public final void write() {
    // Writes to the file given to the constructor or setFile; with none set it does nothing.
    write(myFile);
  }
  
  public final void write(File output) {
    
    if (output != null) {
      try {
        File parent = output.getParentFile();
        if (parent != null) {
          parent.mkdirs();             // Ok if this fails
        }
        output.createNewFile();        // Ok if this fails
        // An error is thrown to the caller. The header goes first and then one line per item, the
        // same order load reads.
        PrintWriter outwrite = new PrintWriter(new FileWriter(output));
    
        outwrite.println(printString());
    
        MyDescriptionItem tdfitem;
        Enumeration tdfenum = items.elements();
        while (tdfenum.hasMoreElements()) {
          tdfitem = (MyDescriptionItem)tdfenum.nextElement();
          outwrite.println(tdfitem.printString());
        }
    	    	
        outwrite.flush();
        outwrite.close();
        // PrintWriter records write errors instead of throwing them, so checkError after close is
        // what detects a failed write. Both load and write use the platform default charset.
        if (outwrite.checkError()) throw new IOException("write failed");
      } catch (IOException e) {
        throw new UncheckedIOException(output + " cannot be written", e);
      }
    }
  }
  

  // ****
  // adding/removing items
  // ****

  protected final boolean addItem(MyDescriptionItem item) {
    items.add(item);                       // well, that was easy!
    itemCount++;
    // Totals are added onto whatever the fields already hold; load puts back the header's values
    // after its items. setCRC and setSize rebuild them from the items.
    sizesum +=item.Size();
    // Example: an item of Size 100 added while sizesum holds 40 leaves sizesum at 140.
    compressedsizesum += item.CompressedSize();
    crcsum  +=item.Crc();
    return true;
  }

  /**
   * Unlike addItem, this zeroes the totals instead of subtracting, so loaded header values are
   * lost as well.
   */
  protected final void removeAllItems() {
    items.removeAllElements();               // again, easy!
    itemCount = 0;
    sizesum = 0;
    compressedsizesum = 0;
    crcsum = 0;
  }

  /**
   * The enumeration walks the live vector, so it reflects items added or removed while it is in
   * use.
   */
  public final Enumeration getItems() {
    return items.elements();
  }

  public final int getItemCount() {
    return itemCount;
  }
  
  public final File getFile() {
    return myFile;  
  }

  public final void setFile(File _myFile) {
    myFile = _myFile;
  }
  
  public final void setFile(String fname) {
    if (fname != null) {
	  myFile = new File(fname);
    }
  }
  
  // ****        
  // Various key value pair methods
  // ****
            
  public final String getName() {
    return name;
  }
  
  public final void setName(String _name) {
    // Null and empty both end as "", so getName never returns null.
    if (_name == null || _name.length() == 0) { _name = ""; }
    name = _name;
  }

  public final String getVersion() {
    return version;
  }
  
  public final void setVersion(String _version) {
    if (_version == null || _version.length() == 0) { _version = ""; }
    version = _version;
  }

  public final String getDescription() {
    return description;
  }

  public final void setDescription(String _description) {
    if (_description == null || _description.length() == 0) { _description = ""; }
    description = _description;
  }

  public final String getDate() {
    return date;
  }

  /**
   * Uses today's date, formatted by df as two-digit month, two-digit day and four-digit year
   * joined by dots.
   */
  public final void setDate() { setDate(null); }

  /**
   * Any non-null string is stored unchecked, empty included.
   */
  public final void setDate(String _date) {
    if (_date == null) {
      Date mydate = new Date();
      _date = df.format(mydate);
    }
    date = _date;
  }

  public final String getUnknown() {
    return unknownTags.toString();
  }

  /**
   * Replaces the whole unknown-tag buffer; printString writes it verbatim, so it should hold
   * space-separated attr=value pairs.
   */
  public final void setUnknown(String _unknown) {
    if (_unknown == null) {
      unknownTags = new StringBuffer();      
    } else {
      unknownTags = new StringBuffer(_unknown);
    }
  }

  public final String getCRC() {
    return  String.valueOf(crcsum);
  }
  
  /**
   * Rebuilds crcsum as the plain sum of every item's Crc, replacing any header value.
   */
  public final void setCRC() {
    crcsum = 0;
    for (Enumeration tdfenum = items.elements(); tdfenum.hasMoreElements();)
    {
      MyDescriptionItem tdfitem = (MyDescriptionItem)tdfenum.nextElement();

      crcsum +=tdfitem.Crc();
    }
  }
  
  public final String getSize() {
    return String.valueOf(sizesum);
  }
  
  public final void setSize() {
    sizesum = 0;
	for (Enumeration tdfenum = items.elements(); tdfenum.hasMoreElements();)
	{
	  MyDescriptionItem tdfitem = (MyDescriptionItem)tdfenum.nextElement();
      sizesum +=tdfitem.Size();
	}
  }
  
  public abstract long getDiskUsage();
 
  public final String getCompressedSize() {
    return String.valueOf(compressedsizesum);
  }

  /**
   * Starts from 0, so a value Long.decode rejects leaves 0 once the stack trace is printed; a
   * negative value is stored as given, unlike in load.
   */
  public final void setCompressedSize(String value) {
    compressedsizesum = 0;
    try {
      compressedsizesum = Long.decode(value).longValue();
    } catch (Exception x) {
      x.printStackTrace();
    }
  }

  public void setCompressedSize() {
    // Each distinct source path is counted once, since Vector.contains compares with equals; then
    // one FS_BLOCK_SIZE is added per distinct ancestor directory of those items' destination
    // paths.
    TreeSet dirs = new TreeSet();
    Vector srcs = new Vector(items.size());

    compressedsizesum = 0;

    for (Enumeration tdfenum = items.elements(); tdfenum.hasMoreElements();) {
      MyDescriptionItem tdfitem = (MyDescriptionItem) tdfenum.nextElement();
      if(!srcs.contains(tdfitem.getAbsSrc())) {
        srcs.add(tdfitem.getAbsSrc());
        compressedsizesum += tdfitem.CompressedSize();
        String target = tdfitem.getDestPath();
        if(target.length() > 0) {
          // Example: destination "/a/b/c.txt" adds "/a/b" and then "/a", and the loop ends at ""
          // so the root is never counted; a second item at "/a/d" adds nothing new, giving 2
          // blocks. A non-empty destination is expected to contain '/', since substring(0, -1)
          // throws.
          target = target.substring(0, target.lastIndexOf('/'));
          while(target.length() != 0) {
            dirs.add(target);
            target = target.substring(0, target.lastIndexOf('/'));
          }
        }
      }
    }
    compressedsizesum += dirs.size() * FS_BLOCK_SIZE; // assume a block per directory

  }
  
  public final String getImageName() {
    return imagename;    
  }

  public final void setImageName(String _imagename) {
    if (_imagename == null || _imagename.length() == 0) { _imagename = ""; }
    imagename = _imagename;
  }

  public final String getImageMount() {
    return imagemount;
  }

  public final void setImageMount(String _imagemount) {
    if (_imagemount == null || _imagemount.length() == 0) { _imagemount = ""; }
    imagemount = _imagemount;
  }

  public final boolean isHardwareTypeIndependent() {
    // Exact, case-sensitive comparison with the text that setHardwareType stores for null.
    return hardwareType.equals("Hardware Independent"); 
  }
  
  public final String getHardwareType() {
    return hardwareType;
  }

  public final void setHardwareType(String _hardwareType) {
    // Null becomes the "Hardware Independent" marker, but an empty string is stored as is and then
    // printed as HARDWARE with no value.
    if (_hardwareType == null) { _hardwareType = "Hardware Independent"; }
    hardwareType = _hardwareType;
  }
  
  public final boolean isReadOnly() {
    return readOnly;
  }

  public final void setReadOnly(boolean _readOnly)
  {
    readOnly = _readOnly;
  }

  public final String getIBMVersion() {
    return ibmVersion;
  }

  public final void setIBMVersion(String _ibmVersion) {
    // Unlike setName, only null is replaced here; an empty value keeps IBM_VERSION out of
    // printString.
    if (_ibmVersion == null) { _ibmVersion = ""; }
    ibmVersion = _ibmVersion;
  }

  public final String getDistribution() {
    return linuxDistribution;
  }

  public final void setDistribution(String _linuxDistribution) {
    if (_linuxDistribution == null) { _linuxDistribution = ""; }
    linuxDistribution = _linuxDistribution;
  }
  
  /**
   * Returns only the name, "" when unset.
   */
  public final String toString() {
    return (getName());
  }


  // ****
  // Do _not_ refresh or recompute.  Just print the fields currently held.
  // ****
  
  public final String printString() {
    
    String nlname = null;
    StringBuffer sb = new StringBuffer("HEAD");
    
    // getCRC, getSize and getCompressedSize never return empty text, so these three attributes are
    // always written, 0 included.
    String crc = getCRC();
    if (crc.length() > 0) {
       sb.append(" " + "CRC" + "=" + crc);
    }
    
    String size = getSize();
    if (size.length() > 0) {
      sb.append(" " + "SIZE" + "=" + size);
    }
    
    String compressedSize = getCompressedSize();
    if (compressedSize.length() > 0) {
      sb.append(" " + "COMPRESSEDSIZE" + "=" + compressedSize);
    }
    
    String date = getDate();
    if (date.length() > 0) {
      sb.append(" " + "DATE" + "=" + date);
    }
    
    // Free-text fields are quoted and escaped by MyUtilities.generateEscapedString, while DATE,
    // HARDWARE, IBM_VERSION and DISTRIBUTION are written bare.
    nlname = getName();
    if (nlname.length() > 0) {
      sb.append(" " + "NAME" + "='" + MyUtilities.generateEscapedString(nlname) + "'");
    }

    String version = getVersion();
    if (version.length() > 0) {
      sb.append(" " + "VERSION" + "='" + MyUtilities.generateEscapedString(version) + "'");
    }

    nlname = getDescription();
    if (nlname.length() > 0) {
      sb.append(" " + "NOTE" + "='" + MyUtilities.generateEscapedString(nlname) + "'");
    }

    nlname = getImageName();
    if (nlname != null && nlname.length() > 0) {
      sb.append(" " + "IMAGENAME" + "='" + MyUtilities.generateEscapedString(nlname) + "'");
    }

    nlname = getImageMount();
    if (nlname != null && nlname.length() > 0) {
      sb.append(" " + "IMAGEMOUNT" + "='" + MyUtilities.generateEscapedString(nlname) + "'");
    }

    nlname = getHardwareType();
    if (nlname != null && !nlname.equals("Hardware Independent")) {
      sb.append(" " + "HARDWARE" + "=" + nlname);
    }
    
    // READONLY is always written, as TRUE or FALSE.
    nlname = isReadOnly()?"TRUE":"FALSE";    
    sb.append(" " + "READONLY" + "=" + nlname);
    
    nlname = getIBMVersion();
    if (nlname != null && nlname.length() > 0) {
      sb.append(" " + "IBM_VERSION" + "=" + nlname);
    }
    
    nlname = getDistribution();
    if (nlname != null && nlname.length() > 0) {
      sb.append(" " + "DISTRIBUTION" + "=" + nlname);
    }

    // Unknown tags come back verbatim before END; a fresh object prints "HEAD CRC=0 SIZE=0
    // COMPRESSEDSIZE=0 HARDWARE= READONLY=FALSE  END", with two spaces where the empty buffer
    // goes.
    sb.append(" "+getUnknown());

    sb.append(" " + "END");
    
    return sb.toString();
    
  }
  
} // of class MyDescriptionFile
