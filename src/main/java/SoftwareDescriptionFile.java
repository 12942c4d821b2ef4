/*
 * Parses software description (SDF) lines into SoftwareDescriptionItem objects, recomputes
 * file-level totals, and splits a description into separate SDFs by install area. readItem reads
 * one line of key=value pairs. Known keys are filled in through the item's setters, and any other
 * pair is kept as text through appendUnknown. refresh restamps the date and rebuilds the
 * compressed-size total from the inherited items collection. createLogicalSdfs writes one output
 * per destination prefix, reusing this object's own header with the image name and mount changed
 * before each one. It deletes outputs that received no items and then runs a script from the base
 * directory.
 */
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * Used for manipulating sdf description files.
 */
public class SoftwareDescriptionFile extends MyDescriptionFile {

   /**
    * No arguement constructor.  Calls {@link #SoftwareDescriptionFile(File) 
    * SoftwareDescriptionFile} with a null pointer.
    */
   public SoftwareDescriptionFile() {
      // The cast selects the File constructor; a bare null would match both the File and String
      // overloads and not compile.
      this((java.io.File)null);
   }

   public SoftwareDescriptionFile(File src) {
      super(src);
   }

   public SoftwareDescriptionFile(String src) {
      super(src);
   }

   /**
    * Read an item from a line in the SDF.
    * Find next token and check it against the list of possible keys.
    * If the key was found then read the new value and assign that to the
    * new item.
    */
   protected final MyDescriptionItem readItem(String line) {
      MyDescriptionItem item = null;
      // Tokens to seperate keys and their values.  
      StringTokenizer st = new StringTokenizer(line, " =\t\n\r", true);
      // Skips leading FILE tokens, and the first token that is not FILE is consumed as well. For a
      // line such as FILE CRC=0x10, the tokens FILE and the following blank are used up here, and
      // parsing resumes at CRC.
      String token = null;
      while ((st.hasMoreTokens() == true)) {
         token = st.nextToken();
         if (token.equalsIgnoreCase("FILE") == false) {
            break;
         }
      }

      // token is null only for a line with no tokens, which gives a null result; any other line
      // produces an item even if no key is recognised.
      if (token != null) {
         item = new SoftwareDescriptionItem();
         // Read key and corresponding value
         String key;
         while (st.hasMoreTokens() == true) {
            // Handle =, blank, and end 
            key = null;
            // Only single-space tokens are skipped here; a tab or line-break token is taken as the
            // key.
            while (st.hasMoreTokens() == true) {
               key = st.nextToken();
               if (key.equalsIgnoreCase(" ") == false) {
                  break;
               }
            }
            // An END key, or running out of tokens, goes to the next round of the outer loop,
            // which stops once no tokens remain.
            if ((key == null) || (key.equalsIgnoreCase("END") == true)) 
               continue;
            // The token following the key should be "="             
            if ((st.hasMoreTokens() == true) &&
                (st.nextToken().equals("=") == true) &&
                (st.hasMoreTokens() == true)) {
            }
            else {
               // When the token after the key is not =, or = is the last token, the key is
               // dropped; the tested token has already been consumed, so scanning resumes after
               // it.
               continue;
            }
            // Read value.
            String [] value = MyUtilities.readValue(st.nextToken(""));
            // nextToken("") with an empty delimiter set returns the whole rest of the line.
            // readValue gives the value in value[0], which may be null, and value[1], which is
            // tokenized again here so the next key is read from it.
            st = new StringTokenizer(value[1] , " =\t\n\r", true);

            // Now that we have the key and its associated value lets prep
            // the value and assign it to our temporary SDF item.
            // File
            if (key.equalsIgnoreCase("CRC") == true) {
               if (value[0] != null) {
                  // Long.decode accepts decimal, 0x or # hex, and leading-0 octal, so 0x1F and 31
                  // both give 31; malformed text throws NumberFormatException out of readItem.
                  item.setCrc(Long.decode(value[0]).longValue());
               }
               else {
                  item.setCrc(0);
               }
            }
            else if (key.equalsIgnoreCase("SIZE") == true) {
               if (value[0] != null) {
                  item.setSize(Long.decode(value[0]).longValue());
               }
               else {
                  item.setSize(0);
               }
            }
            else if (key.equalsIgnoreCase("COMPRESSEDSIZE") == true) {
               if (value[0] != null) {
                  item.setCompressedSize(Long.decode(value[0]).longValue());
               }
               // Checks the compressedSize field after the setter; when no value was given or the
               // field is negative, for example from -5, 0 is stored instead.
               if ((value[0] == null) || (item.compressedSize < 0)) {
                  item.setCompressedSize(0);
               }
            }
            else if (key.equalsIgnoreCase("DATE") == true) {
               if (value[0] != null) {
                  item.setDate(new String(value[0]));
               }
               else {
                  item.setDate("");
               }
            }

            // Special File
            else if (key.equalsIgnoreCase("NAME") == true) {
               if (value[0] != null) {
                  item.setName(new String(value[0]));
               }
               else {
                  item.setName("");
               }
            }
            else if (key.equalsIgnoreCase("VERSION") == true) {
               if (value[0] != null) {
                  item.setVersion(new String(value[0]));
               }
               else {
                  item.setVersion("");
               }
            }
            else if (key.equalsIgnoreCase("NOTE") == true) {
               if (value[0] != null) {
                  item.setDescription(new String(value[0]));
               }
               else {
                  item.setDescription("");
               }
			}
            else if (key.equalsIgnoreCase("SRC") == true) {
               if (value[0] != null) {
                  item.setSrcURL(value[0]);
               }
               else {
                  item.setSrcURL("");
               }
            }
            else if (key.equalsIgnoreCase("DEST") == true) {
               if (value[0] != null) {
                  item.setDestPath(value[0]);
               }
               else {
                  item.setDestPath("");
               }
            }
            else if (key.equalsIgnoreCase("PERM") == true) {
               if (value[0] != null) {
                  item.setPerm(value[0]);
               }
               else {
                  item.setPerm("");
               }
            }
            else if (key.equalsIgnoreCase("PRE") == true) {
               if (value[0] != null) {
                  item.setPre(value[0]);
               }
               else {
                  item.setPre("");
               }
            }
            else if (key.equalsIgnoreCase("POST") == true) {
               if (value[0] != null) {
                  item.setPost(value[0]);
               }
               else {
                  item.setPost("");
               }
            }

            // Special Carry-On
            else if (key.equalsIgnoreCase("IBM_VERSION") == true) {
               if (value[0] != null) {
                  item.setIBMVersion(value[0]);
               }
               else {
                  item.setIBMVersion("");
               }
            }
            else if (key.equalsIgnoreCase("DISTRIBUTION") == true) {
               if (value[0] != null) {
                  item.setDistribution(value[0]);
               }
               else {
                  item.setDistribution("");
               }
            }
            else if (key.equalsIgnoreCase("HARDWARE") == true) {
               if (value[0] != null) {
                  item.setHardwareType(value[0]);
               }
               else {
                  // A missing HARDWARE value gets the text Hardware Independent, unlike the other
                  // text keys, which get an empty string.
                  item.setHardwareType("Hardware Independent");
               }
            }

            // Special-Conditionals
            else if (key.equalsIgnoreCase("READONLY") == true) {
               if (value[0] != null) {
                  // new Boolean(String) is true only for true in any letter case; any other text,
                  // such as yes, gives false.
                  item.setReadOnly(new Boolean(value[0]));
               }
               else {
                  item.setReadOnly(false);
               }
            }
            else if (key.equalsIgnoreCase("COMPRESSED") == true) {
			   // Not Used
            }
            else {
               // Any other key is kept as text through appendUnknown. For key OPT with value a b,
               // the appended text is OPT='a b' followed by a blank; with no value it is OPT=
               // followed by a blank.
               item.appendUnknown(key+"=");

               // handle space 
               if (value[0] == null) {
                  item.appendUnknown(" ");
               }
               else {
                  // handle quotes
                  if ((value[0].lastIndexOf(' ') != -1) ||
                      (value[0].lastIndexOf('\t') != -1) ||
                      (value[0].lastIndexOf('\r') != -1) ||
                      (value[0].lastIndexOf('\n') != -1)) {
                     // add quotes
                     item.appendUnknown("\'"+value[0]+"\' ");
                  }
                  else {
                     item.appendUnknown(value[0]+" ");
                  }
               }
            }
         }
      }

      return item;
   }

   /**
    * Restamps the file date, zeroes the three totals, and adds each item's CompressedSize into
    * compressedsizesum; with items of compressed sizes 10 and 20 the total becomes 30.
    */
   public final void refresh() {
      setDate();
      this.crcsum = 0;
      this.sizesum = 0;
      this.compressedsizesum = 0;

      Enumeration enumeration = this.items.elements();
      MyDescriptionItem item;
      while (enumeration.hasMoreElements() == true) {
         // The cast throws ClassCastException if items holds anything other than
         // SoftwareDescriptionItem objects.
         item = (SoftwareDescriptionItem) enumeration.nextElement();
		 this.compressedsizesum		+= item.CompressedSize();
      }
   }

   /** Returns the disk usage of this sdf. */
   public final long getDiskUsage() {
      // Needs myFile to be non-null, since its absolute path is what gets passed on.
      return(MyUtilities.getSdfDiskUsage(myFile.getAbsolutePath()));
   }

   public final void createLogicalSdfs() {
	  // Uses this description's own file as the source; the overload's parameter shadows the field
	  // of the same name.
	  createLogicalSdfs(myFile);
   }

   /**
    * Splits the items into one SDF per install area, each starting with this file's header under
    * its own image name and mount, then runs createSDFFlashImage.sh. Any exception ends the method
    * and is thrown to the caller. Some outputs may already be written and the script may not have
    * run.
    */
   public final void createLogicalSdfs(File myFile) {
	  // A null file makes the call do nothing: no outputs are written and no script is run.
	  if (myFile != null) {
		 try {
			// For /data/base.sdf the outputs go to /data/base/usr.sbin.sdf and so on; a path not
			// ending in .sdf is used whole as that directory.
			String baseReduction = myFile.getAbsolutePath();
			// Strip the .sdf extension to get the directory for the logical sdfs
			if (baseReduction.endsWith(".sdf"))
			   baseReduction = baseReduction.substring(0, baseReduction.length()-4);
			File sbin = new File(baseReduction+"/usr.sbin.sdf");
			File local = new File(baseReduction+"/usr.local.sdf");
			File share = new File(baseReduction+"/usr.share.sdf");
			File include = new File(baseReduction+"/usr.include.sdf");
			File x11 = new File(baseReduction+"/usr.X11R6.sdf");
			File netscape = new File(baseReduction+"/usr.lib.netscape.sdf");
			File lib = new File(baseReduction+"/usr.lib.sdf");
			File bin = new File(baseReduction+"/usr.bin.sdf");
			File etc = new File(baseReduction+"/etc.sdf");
			File ibm = new File(baseReduction+"/IBM.sdf");
			File opt = new File(baseReduction+"/opt.sdf");
			File other = new File(baseReduction+"/other.sdf");

		    // Each flag stays true until an item is written to its output, and decides below
		    // whether that output is deleted.
		    boolean sbinEmpty = true;
		    boolean localEmpty = true;
		    boolean shareEmpty = true;
		    boolean includeEmpty = true;
		    boolean x11Empty = true;
		    boolean netscapeEmpty = true;
		    boolean libEmpty = true;
		    boolean binEmpty = true;
		    boolean etcEmpty = true;
		    boolean ibmEmpty = true;
		    boolean optEmpty = true;
		    boolean otherEmpty = true;
       
			// All twelve outputs share one parent directory, so the first mkdirs creates it and
			// the rest find it present; createNewFile leaves an existing file alone, and the
			// FileWriter below truncates it.
			sbin.getParentFile().mkdirs();
			sbin.createNewFile();
			local.getParentFile().mkdirs();
			local.createNewFile();
			share.getParentFile().mkdirs();
			share.createNewFile();
			include.getParentFile().mkdirs();
			include.createNewFile();
			x11.getParentFile().mkdirs();
			x11.createNewFile();
			netscape.getParentFile().mkdirs();
			netscape.createNewFile();
			lib.getParentFile().mkdirs();
			lib.createNewFile();
			bin.getParentFile().mkdirs();
			bin.createNewFile();
			etc.getParentFile().mkdirs();
			etc.createNewFile();
			ibm.getParentFile().mkdirs();
			ibm.createNewFile();
			opt.getParentFile().mkdirs();
			opt.createNewFile();
			other.getParentFile().mkdirs();
			other.createNewFile();

			PrintWriter sbinWriter = new PrintWriter(new FileWriter(sbin));
			PrintWriter localWriter = new PrintWriter(new FileWriter(local));
			PrintWriter shareWriter = new PrintWriter(new FileWriter(share));
			PrintWriter includeWriter = new PrintWriter(new FileWriter(include));
			PrintWriter x11Writer = new PrintWriter(new FileWriter(x11));
			PrintWriter netscapeWriter = new PrintWriter(new FileWriter(netscape));
			PrintWriter libWriter = new PrintWriter(new FileWriter(lib));
			PrintWriter binWriter = new PrintWriter(new FileWriter(bin));
			PrintWriter etcWriter = new PrintWriter(new FileWriter(etc));
			PrintWriter ibmWriter = new PrintWriter(new FileWriter(ibm));
			PrintWriter optWriter = new PrintWriter(new FileWriter(opt));
			PrintWriter otherWriter = new PrintWriter(new FileWriter(other));

			// The header text comes from this object's printString, so each setImageName and
			// setImageMount pair must come right before its println. After the last pair, this
			// object's image name and mount are left as empty strings.
			setImageName("usr.sbin.cramfs");
			setImageMount("/usr/sbin");
			sbinWriter.println(printString());
			
			setImageName("usr.local.cramfs");
			setImageMount("/usr/local");
			localWriter.println(printString());
			
			setImageName("usr.share.cramfs");
			setImageMount("/usr/share");
			shareWriter.println(printString());
			
			setImageName("usr.include.cramfs");
			setImageMount("/usr/include");
			includeWriter.println(printString());
			
			setImageName("usr.X11R6.cramfs");
			setImageMount("/usr/X11R6");
			x11Writer.println(printString());

			setImageName("usr.bin.cramfs");
			setImageMount("/usr/bin");
			binWriter.println(printString());

			setImageName("usr.lib.netscape.cramfs");
			setImageMount("/usr/lib/netscape-4.78");
			netscapeWriter.println(printString());

			setImageName("usr.lib.cramfs");
			setImageMount("/usr/lib");
			libWriter.println(printString());

			setImageName("etc.cramfs");
			setImageMount("/etc");
			etcWriter.println(printString());

			setImageName("IBM.cramfs");
			setImageMount("/IBM");
			ibmWriter.println(printString());
			
			setImageName("opt.cramfs");
			setImageMount("/opt");
			optWriter.println(printString());

			// other.sdf gets a header with an empty image name and mount.
			setImageName("");
			setImageMount("");
			otherWriter.println(printString());

			Enumeration enumeration = items.elements();
			while (enumeration.hasMoreElements() == true) {
			   MyDescriptionItem item = (SoftwareDescriptionItem) enumeration.nextElement();
			   String filename = item.getDestPath();

			   // Prefixes are tested in order and the first match wins, so /usr/lib/netscape-4.78
			   // must be tested before /usr/lib or its items would go to usr.lib.sdf. Matching is
			   // a plain string prefix, so /usr/binx also goes to usr.bin.sdf.
			   if (filename.startsWith("/usr/X11R6")) {
				  x11Writer.println(item.printString());
				  x11Empty = false;
			   }
			   else if (filename.startsWith("/usr/bin")) {
				  binWriter.println(item.printString());
				  binEmpty = false;
			   }
			   else if (filename.startsWith("/usr/lib/netscape-4.78")) {
				  netscapeWriter.println(item.printString());
				  netscapeEmpty = false;
			   }
			   else if (filename.startsWith("/usr/lib")) {
				  libWriter.println(item.printString());
				  libEmpty = false;
			   }
			   else if (filename.startsWith("/usr/sbin")) {
				  sbinWriter.println(item.printString());
				  sbinEmpty = false;
			   }
			   else if (filename.startsWith("/usr/local")) {
				  localWriter.println(item.printString());
				  localEmpty = false;
			   }
			   else if (filename.startsWith("/usr/share")) {
				  shareWriter.println(item.printString());
				  shareEmpty = false;
			   }
			   else if (filename.startsWith("/usr/include")) {
				  includeWriter.println(item.printString());
				  includeEmpty = false;
			   }
			   else if ((filename.startsWith("/etc")) &&
						(filename.startsWith("/etc/bootstrap.d/rc.sysinit.IBM_NS.2x00") == false) &&
						(filename.startsWith("/etc/inittab") == false)) {
				  // Items under /etc land here except paths starting with
				  // /etc/bootstrap.d/rc.sysinit.IBM_NS.2x00 or /etc/inittab; those match no later
				  // prefix, so /etc/inittab, for example, goes to other.sdf.
				  etcWriter.println(item.printString());
				  etcEmpty = false;
			   }
			   else if (filename.startsWith("/IBM")) {
				  ibmWriter.println(item.printString());
				  ibmEmpty = false;
			   }
			   else if (filename.startsWith("/opt")) {
				  optWriter.println(item.printString());
				  optEmpty = false;
			   }
			   else {
				  // Anything matching no prefix, including the two excluded /etc paths, goes to
				  // other.sdf.
				  otherWriter.println(item.printString());
				  otherEmpty = false;
			   }

			}

			// All writers are flushed and closed before any deletion, so a kept output has every
			// line written out and a deleted one has no open writer.
			sbinWriter.flush();
			sbinWriter.close();
			localWriter.flush();
			localWriter.close();
			shareWriter.flush();
			shareWriter.close();
			includeWriter.flush();
			includeWriter.close();
			x11Writer.flush();
			x11Writer.close();
			netscapeWriter.flush();
			netscapeWriter.close();
			libWriter.flush();
			libWriter.close();
			binWriter.flush();
			binWriter.close();
			etcWriter.flush();
			etcWriter.close();
			ibmWriter.flush();
			ibmWriter.close();
			optWriter.flush();
			optWriter.close();
			otherWriter.flush();
			otherWriter.close();

			// A failure while deleting is only printed; the script below still runs.
			try {
			   if (sbinEmpty) {
				  sbin.delete();
			   }
			   if (localEmpty) {
				  local.delete();
			   }
			   if (shareEmpty) {
				  share.delete();
			   }
			   if (includeEmpty) {
				  include.delete();
			   }
			   if (x11Empty) {
				  x11.delete();
			   }
			   if (netscapeEmpty) {
				  netscape.delete();
			   }
			   if (libEmpty) {
				  lib.delete();
			   }
			   if (binEmpty) {
				  bin.delete();
			   }
			   if (etcEmpty) {
				  etc.delete();
			   }
			   if (ibmEmpty) {
				  ibm.delete();
			   }
			   if (optEmpty) {
				  opt.delete();
			   }
			   if (otherEmpty) {
				  other.delete();
			   }
			}
			catch (Exception e) {
			   e.printStackTrace();
			}


			// Install the newly created filesystems
			String command = getBaseDir()+"/IBM/bin/createSDFFlashImage.sh ";
			// Runtime.exec splits this single string on whitespace, so a path containing a space
			// would become separate arguments. The script receives the original .sdf path, not the
			// split directory, followed by the base directory.
			command += myFile.getAbsolutePath()+" "+getBaseDir();

			Runtime r = Runtime.getRuntime();
			Process p = r.exec(command);
			// Blocks until the script exits; its exit status is not examined, and an
			// InterruptedException goes to the catch below.
			p.waitFor();
		 }
		 catch (Exception e) {
			// The cause is attached, so the original exception stays visible to the caller.
			throw new IllegalStateException(myFile + " could not be split into logical sdfs", e);
		 }
	  }
   }

   /**
    * Writes a debug line to standard output behind a fixed class prefix.
    */
   private static void P(String msg) { 
      System.out.println("SofwareDescriptionFile: "+msg);
   }
}
