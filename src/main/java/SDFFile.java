/*
 * Collects item lines in memory and writes them to a file under a head line that carries the
 * summed CRCs and sizes, the date, and the name and version. addItem appends each item's printed
 * line and, when asked, adds its CRC and size to running totals; writeFile may follow any number
 * of adds.
 */
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class SDFFile { 
  public String fileName = "";
  public String name = "";
  public String version = "";
  private String date = "";
  /**
   * Both sums only grow; nothing here resets them.
   */
  private long crcsum = 0;
  private long sizesum = 0;
  private File sdfFile;
  private Vector lines = new Vector();
  
  public  SDFFile(String fName) {
    sdfFile = new File(fName);      //file the SDF is written to
    fileName = fName;
  }
  
  public  SDFFile(String fName, String sdfName, String sdfVersion) {
    sdfFile = new File(fName);      //file the SDF is written to
    fileName = fName;
    name = sdfName;
    version = sdfVersion;
  }

  /**
   * With listOrFiles false, only the line is added. CRC and size strings must parse as long, or
   * the exception escapes before the line is stored.
   */
  public void addItem(SoftwareDescriptionItem item, boolean listOrFiles) {
    if (listOrFiles == true) {
       setCrcsum(item.getCrc());
       setSizesum(item.getSize());
    }
    lines.addElement(item.printString());
  }

  public boolean writeFile() {
    boolean written = false;
    // Built at write time so the sums cover every item added. The head line is taken out again
    // after the write, so each call writes one.
    String head = "head crc=" + getCrcsum() + " size=" + getSizesum() + " date=" + getDate() + " name=" + name + " version=" + version + " end";
    lines.insertElementAt(head, 0);

    try {
      PrintWriter out = new PrintWriter(new FileWriter(sdfFile));
      for ( int i = 0; i<lines.size(); i++) {
        out.println(lines.elementAt(i));
      }
      out.flush();
      out.close();
      written = true;
    } catch (Exception e) {
     }
    lines.removeElementAt(0);
    return written;
  }

  public void setCrcsum(String n) {
    crcsum += Long.parseLong(n);
  }


  public String getCrcsum() {
    String test = String.valueOf(crcsum);
    // Keeps the first four characters, so 1234567 becomes "1234".
    if (test.length() > 4) {
      test = test.substring(0,4);
    }
    return test;
  }

  public void setSizesum(String n) {
    sizesum += Long.parseLong(n);
  }

  public String getSizesum() {
    return String.valueOf(sizesum);
  }

  public void setDate(String sdfDate) {
    date = sdfDate;
  }

public String getDate() {
  // An empty date becomes today's date, for example "03.15.2024", and is kept, so later writes
  // reuse it.
  if (date.equals("")) {
  SimpleDateFormat formatter = new SimpleDateFormat ("MM.dd.yyyy");
  date = formatter.format (new Date ());
  }
  return date;
}

}  //End of SDFFile class
