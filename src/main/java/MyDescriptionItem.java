import java.io.File;
import java.io.FileInputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

/*
 *
 * MyDescriptionItem holds information from an Image Description file.
 * 
 */

public class MyDescriptionItem 
    implements IDFSDFConstants
{

    // Used to help generate the source file path names
    protected static String basedir = "/";

    /**
     * Sets the base directory that is prepended to source file paths.
     */
    public static void setBaseDir(String base) 
    {
	basedir = base;
    }

    public static String getBaseDir() 
    {
	return basedir;
    }


    // NAME parameter
    protected String name;
    // VERSION parameter
    protected String version;
    // DATE parameter
    protected String date;
    // CRC parameter
    protected long crc;
    // SIZE parameter
    protected long size;
    // COMPRESSEDSIZE parameter
    protected long compressedSize;
    // NOTE parameter
    protected String description;
    // HARDWARE parameter
    protected String hardwareType;
    // READONLY parameter
    protected boolean readOnly;
    // IBM_VERSION parameter
    protected String ibmVersion;
    // DISTRIBUTION parameter
    protected String linuxDistribution;
    // Type of description item
    protected String type;

    // Protocol prefix of the source URL
    protected String srcProtocol;

    // Source file for file tags
    // getAbsSrcFile will return the path to the file
    // prefixed with basedir
    protected File srcfile; 
    // Source file prefixed with basedir
    protected File abssrcfile;

    // Destination file
    protected String destPath;
    // PERM parameter
    protected String perm;
    // PRE parameter
    protected String pre;
    // POST parameter
    protected String post;

    // COMPRESSED flag
    protected boolean compressed;

    // Parameter, value pairs for unknown keywords.
    protected StringBuffer unknownTags;


    // Date Formatting
    protected DateFormat df;

    // --------------------------------- constructors -----------------------

    public MyDescriptionItem() 
    {
	this((File) null);
    }

    public MyDescriptionItem(String filename) 
    {
	this(new File(filename));
    }

    public MyDescriptionItem(File filename) 
    {
	// Initialize all variables
	name = "";
	version = "";
	date = "";
	crc = 0;
	size = 0;
	compressedSize = 0;
	description = "";
	hardwareType = "";
	readOnly = false;
	ibmVersion = "";
	linuxDistribution = "";
	type = "NONE";
	srcProtocol = "";
	setSrcFile( filename );

	destPath = "";
	perm = "";
	pre = "";
	post = "";
	compressed = false;
	unknownTags = new StringBuffer();

	// Dates are formatted as two-digit month, two-digit day and four-digit year, separated by
	// dots. Both setDate and setDateToSrc use this format.
	df = new SimpleDateFormat("MM.dd.yyyy");

	// If a filename is passed in, then set the destination path to the
	// filename.
	if (filename != null) {
	    // The destination defaults to the plain absolute path of the file, without basedir. For
	    // example, with basedir "/build", the file "/etc/hosts" gets DEST "/etc/hosts" but is read
	    // from "/build/etc/hosts".
	    destPath = srcfile.getAbsolutePath();
	    // load runs only after every field above has a value, so an overriding load can read or
	    // replace any of them.
	    load( filename );
	}
    }

    /**
     * Copy Constructor.
     */
    public MyDescriptionItem(MyDescriptionItem copy) 
    {
	this( (File) null );
	setName(new String( copy.getName() ));
	setVersion(new String( copy.getVersion() ));
	setDate(new String( copy.getDate() ));
	setCrc( copy.Crc() );
	setSize( copy.Size() );
	setDestPath(new String( copy.getDestPath() ));
	// The compressed flag is derived from the destination path, so it must come after setDestPath.
	// The other flag and size fields are not derived from anything.
	setCompressed();
	setCompressedSize( copy.CompressedSize() );
	setDescription(new String( copy.getDescription() ));
	// The copy always starts as type "NONE" whatever the original's type was. Hardware type,
	// read-only flag, IBM version and distribution are not copied.
	setType( "NONE" ); // top type
	setSrcProtocol( copy.getSrcProtocol() );
	// The source is copied as its absolute path string, so the current basedir is prepended again.
	setSrc( copy.getSrc() );
	setPerm(new String( copy.getPerm() ));
	setPre(new String( copy.getPre() ));
	setPost(new String( copy.getPost() ));
	setUnknown( copy.getUnknown() );
    }

    // ---------------------------- general methods ---------------------

    protected void load( File filename ) 
    {
    }

    public void refresh() 
    {
	load(getAbsSrcFile());
    }

    public String toString() 
    {
	// Print the last token of the destination path
	String path = getDestPath();

	// Returns the last "/" segment of the destination. For example, "/usr/bin/ls" gives "ls". An
	// empty path gives "", and "/" stays "/".
	StringTokenizer st = new StringTokenizer(path,"/");
	while (st.hasMoreTokens())
	    path = st.nextToken();

	return path;
    }

    /**
     * Returns the formatted String to display in an Image Description
     * file.
     */
    public final String printString() 
    {
	String str = null;

	// Output keeps a fixed key order: type, CRC, SIZE, COMPRESSEDSIZE, DATE, NAME, VERSION, NOTE,
	// SRC, DEST, PERM, PRE, POST, HARDWARE, READONLY, IBM_VERSION, DISTRIBUTION, COMPRESSED,
	// unknown tags, END.
	StringBuffer sb = new StringBuffer( getType() );

	// Append the CRC value for the source file
	String crc = getCrc();
	// getCrc, getSize and getCompressedSize format a long, so they are never empty. CRC, SIZE and
	// COMPRESSEDSIZE are therefore always printed, even as 0.
	if (crc.length() > 0) sb.append(" CRC=" + crc);

	// Append the Size value for the source file
	String size = getSize();
	if (size.length() > 0) sb.append(" SIZE=" + size );

	// Append the Compressed Size value for the source file
	String compressedSize = getCompressedSize();
	if (compressedSize.length() > 0) 
	    sb.append(" COMPRESSEDSIZE=" + compressedSize);
        
	str = getDate();
	if (str.length() > 0) sb.append(" DATE=" + str );

	str = getName();
	// NAME, VERSION and NOTE are escaped and single-quoted. PRE and POST are quoted but not
	// escaped.
	if (str.length() > 0) sb.append(" NAME='" +
					 MyUtilities.generateEscapedString(str) + "'" );

	str = getVersion();
	if (str.length() > 0) 
	    sb.append(" VERSION='" + 
		      MyUtilities.generateEscapedString(str) + "'" );

	str = getDescription();
	if (str.length() > 0) sb.append(" NOTE='" + 
					MyUtilities.generateEscapedString(str) + "'" );

	str = getSrc();
	if (str.length() > 0) sb.append(" SRC=" 
					+ getSrcProtocol() + str);

	str = getDestPath();
	if (str.length() > 0 && printDestPath() ) 
	    sb.append(" DEST=" + str );

	str = getPerm();
	if (str.length() > 0 && printPerm() ) 
	    sb.append(" PERM=" + str );

	str = getPre();
	if (str.length() > 0) 
	    sb.append(" PRE='" + str + "'" );

	str = getPost();
	if (str.length() > 0) 
	    sb.append(" POST='" + str + "'" );

	str = getHardwareType();
	// A hardware type of "Hardware Independent" is the default and is left out of the output.
	if (str != null && 
	    (str.equals("Hardware Independent") == false)) 
	    sb.append(" HARDWARE=" + str );

	if (this instanceof ImageDescriptionItem) {
	    str = (isReadOnly()) ? "TRUE" : "FALSE";
	    sb.append(" READONLY=" + str );
	}

	str = getIBMVersion();
	if (str != null && str.length() > 0) 
	    sb.append(" IBM_VERSION=" + str );

	str = getDistribution();
	if (str != null && str.length() > 0) 
	    sb.append(" DISTRIBUTION=" + str );


	// Set compression flag before printing it
	setCompressed();
	if (isCompressed() == false) 
	    sb.append(" COMPRESSED=FALSE");

	// Print out any unknown tags
	sb.append(" " + getUnknown() + " END");

	return sb.toString();
    }

    protected boolean printDestPath() 
    {
	return true;
    }

    protected boolean printPerm() 
    {
	return true;
    }

    // ----------------------------- Other methods ------------------------

    public final DateFormat getDateFormat() 
    {
	return df;
    }

    public final String getDate() 
    {
	return date;
    }

    public final void setDate() 
    {
	setDate(null);
    }

    public final void setDate(String date) 
    {
	// If null is passed in, then set the date to the current time
	if (date == null) {
	    // Get the current date
	    Date currentDate = new Date();
	    // Format the date
	    date = df.format( currentDate );
	}

	this.date = date;
    }

    public final void setDateToSrc()
    {
	try {
	    // A missing file reports lastModified 0, so the date becomes the epoch. Any exception
	    // leaves the date unchanged.
	    Date date = new Date(getAbsSrcFile().lastModified());
	    this.date = df.format(date);
	}
	catch(Exception e) { }
    }

    public final String getType()
    {
	return type;
    }

    public final void setType( String type )
    {
	if ( type == null )
	    type = "";

	this.type = type;
    }

    public final long Crc() 
    {
	return crc;
    }

    public final String getCrc() 
    {
	return String.valueOf(crc);
    }

    public final void setCrc( long crc ) 
    {
	this.crc = crc;
    }

    public final void setCrc() 
    {
	// IMPORTANT: setSrc source must be before setCrc

	long crc = 0;
	if (getAbsSrcFile() != null && 
	    (MyUtilities.isLink(getAbsSrcFile()) == false)) {
	    crc = cksum( getAbsSrcFile() );
	}

	setCrc( crc );
    }

    public final long Size() 
    {
	return size;
    }

    public final String getSize() 
    {
	return String.valueOf(size);
    }

    public final void setSize( long size ) 
    {
	this.size = size;
    }

    /**
     * Sets the size of the file in bytes.  A link is 0 bytes.
     */
    public final void setSize() 
    {
	// IMPORTANT: setSrc source must be before setSize

	long size = 0;
	if (getAbsSrcFile() != null && 
	    (MyUtilities.isLink(getAbsSrcFile()) == false)) {
	    // length() is 0 for a file that does not exist.
	    size = getAbsSrcFile().length();
	}

	setSize(size);
    }

    public final boolean isCompressed() 
    {
	return compressed;
    }

    /**
     * Sets the compressed flag based on the destination path.
     */
    public final void setCompressed()
    {
	// The flag is true for destinations under the listed trees. Under /etc, the two listed entries
	// are excluded. For example, "/etc/hosts" is true, while "/etc/inittab" and "/usr/lib/foo" are
	// false.
	compressed = 
	    (destPath.startsWith("/usr/sbin") || 
	     destPath.startsWith("/usr/local") || 
	     destPath.startsWith("/usr/share") || 
	     destPath.startsWith("/usr/include") || 
	     destPath.startsWith("/usr/X11R6") || 
	     destPath.startsWith("/usr/bin") || 
	     destPath.startsWith("/usr/lib/netscape-4.78") || 
	     destPath.startsWith("/IBM") || 
	     destPath.startsWith("/opt") || 
	     (destPath.startsWith("/etc") &&  
	      (destPath.startsWith("/etc/bootstrap.d/rc.sysinit.IBM_NS.2x00") == false) &&
	      (destPath.startsWith("/etc/inittab") == false)));

    }

    public final long CompressedSize() 
    {
	return compressedSize;
    }

    public final String getCompressedSize() 
    {
	return String.valueOf(compressedSize);
    }

    public final void setCompressedSize( long compressedSize ) 
    {
	this.compressedSize = compressedSize;
    }

    /**
     * Sets the compressed size using the value reported by disk usage.
     * A link or a missing file is 0 bytes.
     */
    public final void setCompressedSize() 
    { 
	// IMPORTANT: setSrc source must be before setCompressedSize
	long compressedSize = 0;

	File absSrcFile = getAbsSrcFile();

	// add check to make sure that the file exists locally before
	// trying to compute disk usage
	if ( (absSrcFile != null) && (absSrcFile.exists()) &&
	     (MyUtilities.isLink(absSrcFile) == false)) {
	    // The disk-usage method depends on the compressed flag, so setDestPath and setCompressed
	    // must run first.
	    if ( isCompressed() ) {
		compressedSize = MyUtilities.getCompressedFileDiskUsage(absSrcFile);
	    }
	    else {
		compressedSize = MyUtilities.getUncompressedFileDiskUsage(absSrcFile);
	    }
	}

	setCompressedSize(compressedSize);
    }

    public final String getName() 
    {
	String str = "";
	if (name.length() > 0) str = name;
	return str;
    }

    public final void setName(String name) 
    {
	if (name == null) name = "";
	this.name = name;
    }

    public final String getVersion() 
    {
	String str = "";
	if (version.length() > 0) str = version;
	return str;
    }

    public final void setVersion(String version) 
    {
	if (version == null) version = "";
	this.version = version;
    }

    public final String getDescription() 
    {
	String str = "";
	if (description.length() > 0) str = description;
	return str;
    }

    public final void setDescription(String description) 
    {
	if (description == null) description = "";
	this.description = description;
    }

    public final File getSrcFile() 
    {
	return srcfile;
    }

    public final void setSrcFile( File file ) 
    {
	srcfile = file;
	abssrcfile = srcfile;

	if (srcfile != null && 
	    getBaseDir().compareTo("/") != 0) {
	    // basedir is joined to the source's absolute path by plain concatenation. For example,
	    // "/build" and "/etc/hosts" give "/build/etc/hosts". A basedir of "/" leaves the path as
	    // is.
	    abssrcfile = new File(getBaseDir() + file.getAbsolutePath());
	}
    }

    public final String getSrc() 
    {
	String str = null;
	if (srcfile == null) {
	    str = "";
	} else {
	    str = srcfile.getAbsolutePath();
	}
	return str;
    }

    public final void setSrc(String filename) 
    {
	// If filename is null, set srcfile to null
	if (filename == null || filename.length() == 0) {
	    srcfile = null;
	    abssrcfile = srcfile;
	}

	// else set the srcfile variable to the input filename.
	// If the basedir is not "/", then prepend the basedir
	// to the filename.  Optimize for the "/" case.
	else {
	    srcfile = new File(filename);
	    abssrcfile = srcfile;
	    // Unlike setSrcFile, the filename is concatenated as given, without making it absolute
	    // first.
	    if (getBaseDir().compareTo("/") != 0) {
		abssrcfile = new File(getBaseDir() + filename);
	    }
	}

    }

    public final File getAbsSrcFile() 
    {
	return abssrcfile;
    }

    /**
     * Gets the absolute src (srcfile + basedir == new source file).
     */
    public final String getAbsSrc() 
    {
	// Without a source, as getSrc, "".
	return (abssrcfile == null) ? "" : abssrcfile.getAbsolutePath();
    }

    public final boolean isHardwareTypeIndependent() 
    {
	return hardwareType.equals("Hardware Independent");
    }

    public final String getHardwareType() 
    {
	return hardwareType;
    }

    public final void setHardwareType(String hardwareType) 
    {
	// Null means hardware independent.
	if (hardwareType == null) {
	    hardwareType = "Hardware Independent";
	}
	this.hardwareType = hardwareType;
    }

    public final boolean isReadOnly() 
    {
	return readOnly;
    }

    public final void setReadOnly(boolean readOnly) 
    {
	this.readOnly = readOnly;
    }

    public final String getIBMVersion() 
    {
	return ibmVersion;
    }

    public final void setIBMVersion(String ibmVersion) 
    {
	if (ibmVersion == null) {
	    ibmVersion = "";
	}
	this.ibmVersion = ibmVersion;
    }

    public final String getDistribution() 
    {
	return linuxDistribution;
    }

    public final void setDistribution(String distribution) 
    {
	if (distribution == null) {
	    distribution = "";
	}
	this.linuxDistribution = distribution;
    }

    // ----------------------------------------------------------------------
    //              Methods to deal with different types of sources
    // ----------------------------------------------------------------------

    public final boolean equals( Object obj ) 
    {
	boolean answer = false;

	if (obj instanceof MyDescriptionItem) {
	    MyDescriptionItem description = (MyDescriptionItem) obj;
	    // Two items are equal when their basedir-prefixed source paths match, whatever their
	    // destinations or other fields. An item without a source equals only itself.
	    answer = (this == obj) ||
		     (getAbsSrcFile() != null && getAbsSrc().equals( description.getAbsSrc() ));
	}
	return answer;
    }

    public final int hashCode() 
    {
	// Equal items share their basedir-prefixed source path, and so its hash.
	return getAbsSrc().hashCode();
    }

    public final String getSrcProtocol() 
    {
	String str = "";
	if (srcProtocol != null) {
	    str = srcProtocol;
	}
	return str;
    }

    public final void setSrcProtocol( String protocol ) 
    {
	if (protocol == null) protocol = "";
	srcProtocol = protocol;
    }

    public final void setSrcURL( String url ) 
    {
	int mark = url.indexOf("://");
	if (mark == -1) {
	    setSrcProtocol( "" );
	    setSrc( url );
	}
	else {
	    int mark2 = url.indexOf("/", mark + 3);
	    // With no path after the host, the protocol and source are left unchanged.
	    if (mark2 == -1) {
		// bad URL...do nothing
		System.out.println("Bad URL...do nothing");
	    }
	    else {
		setSrcProtocol( url.substring(0,mark2) );
		setSrc( url.substring(mark2) );
	    }
	}
    }

    // ----------------------------- Destination accessor methods ----------------

    public final String getDestPath() 
    {
	return destPath;
    }

    public final void setDestPath( String path ) 
    {
	if (path == null) path = "";
	destPath = path;
    }

    public final String getPerm() 
    {
	String str = "";
	if (perm.length() > 0) str = perm;
	return str;
    }

    public final void setPerm(String perm) 
    {
	if (perm == null) perm = "";
	this.perm = perm;
    }

    // --------------------------- Pre-Install methods -----------------------

    public final String getPre() 
    {
	String str = "";
	if (pre.length() > 0) str = pre;
	return str;
    }

    public final void setPre( String pre ) 
    {
	if (pre == null) pre = "";
	this.pre = pre;
    }

    // --------------------------- Post-Install methods ---------------------

    public final String getPost() 
    {
	String str = "";
	if (post.length() > 0) str = post;
	return str;
    }

    public final void setPost( String post ) 
    {
	if (post == null) post = "";
	this.post = post;
    }

    // ----------------------------- Unknown accessor methods ----------------

    public final String getUnknown() 
    {
	return unknownTags.toString();
    }

    public final void setUnknown( String tag ) 
    {
	if (tag == null) {
	    unknownTags = new StringBuffer();
	}
	else {
	    unknownTags = new StringBuffer(tag);
	}
    }

    public final void appendUnknown( String tag ) 
    {
	if (tag != null) {
	    unknownTags.append( tag );
	}
    }

    // ------------------- Miscellaneous Utility methods ---------------

    protected final static long cksum( File file ) 
    {
	return javacrc( file );
    }

    public static long javacrc( File file ) 
    {
	long crc = 0;

	// The file is read in 64 KiB blocks.
	int byteArraySize = 65536;
	byte bytearray[] = new byte[byteArraySize];

	try {
	    CRC32 crcValue = new CRC32();
	    FileInputStream fileinput = null;
	    CheckedInputStream checksum = null;

	    fileinput = new FileInputStream(file);
	    checksum = new CheckedInputStream(fileinput,crcValue);

	    int result = 0;
	    do {
		result = checksum.read(bytearray,0,byteArraySize);
	    } while (result != -1);

	    // Any exception, such as a missing file or a directory, leaves the result at 0. A CRC of 0
	    // therefore also means the file could not be read.
	    crc = checksum.getChecksum().getValue();

	    checksum.close();

	} 
	catch (Exception e) {
	    // probably file doesn't exist or the file is a directory
	}

	return crc;
    }


    /**
     * Returns the cramfs size of a regular file.  Links and
     * non-files are 0 bytes.
     */
    public final long getCramfsSize( File file ) 
    {
	long size = -1;

	// Directories, missing files and links count as 0 bytes.
	if (file.isFile() == false) {
	    size = 0;
	} 
	else if (MyUtilities.isLink(file)) {
	    size = 0;
	}
	else {
	    size = MyUtilities.getFileCramSize( file.getAbsolutePath() );
	}

	System.gc();
	Thread.currentThread().yield();
	return size;
    }

    // --------------------------------- Main test --------------------------

    private static void printMessage( String message ) 
    {
	System.out.println("MyDescriptionItem: " + message );
    }

    public static void main( String[] args ) 
    {
	// Expects a file name as the first argument. It prints each checksum and the time taken in
	// seconds.
	String fileName = args[0];
	printMessage( "main: fileName=" + fileName );
	File file = new File(fileName);
	Calendar cal = null;
	double dur = 0;
	long start = 0;
	long end = 0;

	cal = Calendar.getInstance();
	start = cal.getTime().getTime();
	printMessage( "main: cksum(" + fileName + ")=" + 
		      cksum( file ) );
	cal = Calendar.getInstance();
	end = cal.getTime().getTime();
	dur = (end-start) / 1000.0;
	printMessage( "main: " + dur );

	cal = Calendar.getInstance();
	start = cal.getTime().getTime();
	printMessage( "main: javacrc(" + fileName + ")=" + 
		      javacrc( file ) );
	cal = Calendar.getInstance();
	end = cal.getTime().getTime();
	dur = (end-start) / 1000.0;
	printMessage( "main: " + dur );
    }

}
