/*
 * Represents one SDF entry of an image description. Every constructor tags the item with type SDF,
 * and the printDestPath and printPerm hooks answer false. toString shows the source path relative
 * to the base directory. load reads only the first line of a file, expecting HEAD followed by
 * key=value options, and uses the same option scheme as ImageDescriptionFile.readItem with some
 * different defaults. Any exception during load is swallowed, leaving the fields set so far.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

public class ImageDescriptionItem extends MyDescriptionItem
{

   public ImageDescriptionItem()
   {
      // The cast selects the File constructor; a bare null would be ambiguous between the File,
      // String and item constructors.
      this( (File) null);
   }

   public ImageDescriptionItem ( File theFile )
   {
      super( theFile );
      // Set after the superclass constructor returns, so every item built this way is typed SDF
      // whatever that constructor did.
      setType( "SDF" );
   }
   
   public ImageDescriptionItem ( String aLine )
   {
      super( aLine );
      setType( "SDF" );
   }
   
   public ImageDescriptionItem ( MyDescriptionItem theDescriptionItem )
   {
      super( theDescriptionItem );
      setType( "SDF" );
   }
   

   /**
    * Both hooks answer false for every SDF item; the superclass decides what that leaves out.
    */
   protected final boolean printDestPath ()
   {
     return false;
   }
   
   
   protected final boolean printPerm ()
   {
     return false;
   }
   
   /**
    * Strips basedir from the source path unless basedir is "/". For example, src "/d/sdf/a.sdf"
    * with basedir "/d/sdf" prints "/a.sdf", while basedir "/d/s" leaves it whole.
    */
   public final String toString ()
   {
      String s = getSrc();
      String baseDir = getBaseDir();
      // getSrc and getBaseDir must both be non-null here. Only baseDir's length is cut off, so the
      // result keeps its leading slash.
      if ( baseDir.compareTo("/") != 0 && s.startsWith ( baseDir + "/" ) )
      {
        return s.substring( baseDir.length() );
      }
      else
      {
        return s;
      }
   }
      
      protected final void load( File theFile )
      {
         // A null file leaves the item unchanged.
         if ( theFile != null )
         {
            // Any exception, from opening or reading the file or from Long.decode on a bad number,
            // ends loading silently; options parsed before it stay set.
            try
            {
               BufferedReader descriptionfile =
                  new BufferedReader ( new InputStreamReader (
                  new FileInputStream ( theFile) ) );

               // An empty file makes readLine return null, and the StringTokenizer constructor
               // then throws NullPointerException, which the catch absorbs. Lines after the first
               // are never seen.
               String theLine = descriptionfile.readLine(); // only the first line is read
               descriptionfile.close();

               StringTokenizer tokenizer =
                  new StringTokenizer (theLine, " =\t\n\r", true);

               String aToken = null;

               // Skips leading HEAD keywords in any case, just as readItem skips FILE.
               while ( tokenizer.hasMoreTokens() )
               {
                 aToken = tokenizer.nextToken();
                 if (!aToken.equalsIgnoreCase("HEAD"))
                 {
                     break;
                 }
               }
                     
               if ( aToken != null )
               {
                 String anOption;
                 while ( tokenizer.hasMoreTokens() )
                 {
                   anOption = null;
                   while ( tokenizer.hasMoreTokens() )
                   {
                     anOption = tokenizer.nextToken();
                     if (!anOption.equalsIgnoreCase(" "))
                     {
                       break;
                     }
                   }
                   // As in readItem, END is skipped and parsing goes on.
                   if (anOption!=null &&
                       !anOption.equalsIgnoreCase("END"))
                   {
                    if ( tokenizer.hasMoreTokens() && tokenizer.nextToken().equals ( "=" ) && tokenizer.hasMoreTokens() )
                    {
                      String theTempValue[] = MyUtilities.readValue( tokenizer.nextToken( "" ) );
                      // Rebuilt because nextToken("") left the tokenizer with no delimiters;
                      // parsing resumes on readValue's remainder.
                      tokenizer = new StringTokenizer (theTempValue[1], " =\t\n\r", true);

                      if ( anOption.equalsIgnoreCase( "CRC" ))
                      {
                        if (theTempValue[0] != null)
                        {
                          setCrc(Long.decode(theTempValue[0]).longValue());
                        }
                        else
                        {
                          setCrc(0);
                        }
                      }
                      else if ( anOption.equalsIgnoreCase( "SIZE" ))
                      {
                        if (theTempValue[0] != null)
                        {
                          setSize(Long.decode(theTempValue[0]).longValue());
                        }
                        else
                        {
                          setSize(0);
                        }
                      }
                      else if ( anOption.equalsIgnoreCase( "COMPRESSEDSIZE" ))
                      {
                        // Unlike readItem, a missing value keeps the current compressed size and a
                        // negative one is stored as is.
                        if (theTempValue[0] != null)
                        {
                          setCompressedSize(Long.decode(theTempValue[0]).longValue());
                        }
                     }
                     else if ( anOption.equalsIgnoreCase( "DATE" ))
                     {
                       if (theTempValue[0] != null)
                       {
                         setDate(new String(theTempValue[0]));
                       }
                       else
                       {
                         setDate("");
                       }
                     }
                     else if ( anOption.equalsIgnoreCase( "NAME" ))
                     {
                       if (theTempValue[0] != null)
                       {
                         setName(new String(theTempValue[0]));
                       }
                       else
                       {
                         setName("");
                       }
                     }
                     else if ( anOption.equalsIgnoreCase( "VERSION" ))
                     {
                       if (theTempValue[0] != null)
                       {
                         setVersion(new String(theTempValue[0]));
                       }
                       else
                       {
                         setVersion("");
                       }
                     }
                     else if ( anOption.equalsIgnoreCase( "NOTE" ))
                     {
                       if (theTempValue[0] != null)
                       {
                         setDescription(new String(theTempValue[0]));
                       }
                       else
                       {
                         setDescription("");
                       }
                     }
                     else if ( anOption.equalsIgnoreCase( "SRC" ))
                     {
                       if (theTempValue[0] != null)
                       {
                         setSrcURL(new String(theTempValue[0]));
                       }
                       else
                       {
                         setSrcURL("");
                       }
                     }
                     else if ( anOption.equalsIgnoreCase( "DEST" ))
                     {
                       if (theTempValue[0] != null)
                       {
                         setDestPath(new String(theTempValue[0]));
                       }
                       else
                       {
                         setDestPath("");
                       }
                     }
                     else if ( anOption.equalsIgnoreCase( "HARDWARE" ))
                     {
                       if (theTempValue[0] != null)
                       {
                         // A missing value gives an empty hardware type here, whereas readItem
                         // uses HARDWARE_TYPE_INDEPENDENT.
                         setHardwareType(new String(theTempValue[0]));
                       }
                       else
                       {
                         setHardwareType("");
                       }
                     }
                     else if ( anOption.equalsIgnoreCase( "READONLY" ))
                     {
                       if (theTempValue[0] != null)
                       {
                         // True only for "true" in any case; anything else gives false.
                         setReadOnly(new Boolean(theTempValue[0]));
                       }
                       else
                       {
                         setReadOnly(false);
                       }
                     }
                     else if ( anOption.equalsIgnoreCase( "IBM_VERSION" ))
                     {
                       if (theTempValue[0] != null)
                       {
                         setIBMVersion(new String(theTempValue[0]));
                       }
                       else
                       {
                         setIBMVersion("");
                       }
                     }
                     else if ( anOption.equalsIgnoreCase( "DISTRIBUTION" ))
                     {
                       if (theTempValue[0] != null)
                       {
                         setDistribution(new String(theTempValue[0]));
                       }
                       else
                       {
                         setDistribution("");
                       }
                     }
                     else
                     {
                       // Unknown options are kept as text in the same quoted form readItem uses.
                       appendUnknown( anOption + "=" );
                       if (theTempValue[0] == null)
                       {
                         appendUnknown(" ");
                       }
                       else if (theTempValue[0].lastIndexOf(' ')!=-1 ||
                            theTempValue[0].lastIndexOf('\t')!=-1 ||
                            theTempValue[0].lastIndexOf('\r')!=-1 ||
                            theTempValue[0].lastIndexOf('\n')!=-1)
                       {
                         appendUnknown( "'" + theTempValue[0] + "' " );
                       }
                       else
                       {
                         appendUnknown( theTempValue[0] + " " );
                       }
                     }
                 }
        
               }
             }
          }
        }
        catch ( Exception e )
        {
        }
      }
   }
}
