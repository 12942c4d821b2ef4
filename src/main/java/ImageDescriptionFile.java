/*
 * Holds the SDF entries of one image description and checks them against the required and
 * peer-boot SDF sets for its hardware type. readItem turns one FILE line of key=value options into
 * an ImageDescriptionItem, and loadItem builds an item from a line through the item's own
 * constructor. The item collection and hardwareType come from the superclass. Each check builds
 * fresh items from constant paths, compares them using the item class's equals, and shows an error
 * dialog naming the first missing SDF. refresh recomputes the compressed-size sum and passes it
 * through a hardware-specific adjustment.
 */
import java.io.File;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

/** 
 * This class specializes MyDescriptionFile to a 2X00 or N70 image.
 */
public class ImageDescriptionFile extends MyDescriptionFile implements IDFSDFConstants
{
          /**
           * This runs right after the superclass constructor, so it sees the items and
           * hardwareType that constructor left. The value is a snapshot that only the setter
           * changes.
           */
          private String peerBootSupportType = getPeerBootSupportType();
      
   public ImageDescriptionFile ()
   {
      this( null );
   }
   
   
   public ImageDescriptionFile( File aFile )
   {
      super( aFile );
   }

         /**
          * The stored type once the field is set; until then it is computed from the items. Null
          * or empty items give the current hardware type. With items present, a hardware type
          * other than "2x00" or "N70" keeps the flag true and gives all hardware types. Each loop
          * stops at the first missing SDF, and contains compares using the item class's equals.
          */
         public final String getPeerBootSupportType()
         {
            // The field initializer calls this while the field is still null, so the computation
            // runs then. After that, the stored value wins even if items or hardwareType change.
            if (this.peerBootSupportType != null)
               return ( this.peerBootSupportType );
            // This local shadows the field. The result is returned, not stored; only the field
            // initializer or the setter put a value into the field.
            String peerBootSupportType = PEER_BOOT_SUPPORT_CURRENT_HARDWARE_TYPE;
      
            if ((items != null) && (items.size() > 0))
            {
               boolean containsAllTypePeerBootSupportSDFs = true;
      
               // hardwareType must be non-null whenever items is non-empty, since equals is called
               // on it.
               if (hardwareType.equals( HARDWARE_TYPE_2X00 ))
               {
      
                  /*
                   * for 2X00 the peer boot support SDFs of N70 must be present
                   */
                  for (int count = 0; (containsAllTypePeerBootSupportSDFs == true) && (count < HARDWARE_2X00_PEER_N70_BOOT_SDFS_ARRAY.length); count++)
                  {
                     ImageDescriptionItem aCompImageDescriptionItem = new ImageDescriptionItem( HARDWARE_2X00_PEER_N70_BOOT_SDFS_ARRAY[ count ] );
                     // Example: for a 2X00 image that lists the first N70 peer path but not the
                     // second, the flag turns false on the second pass. If the first is missing,
                     // the loop ends before the second is checked.
                     containsAllTypePeerBootSupportSDFs = items.contains( aCompImageDescriptionItem );
                  }
      
               }
               else if (hardwareType.equals( HARDWARE_TYPE_N70 ))
               {
                  /*
                   * for N70 the peer boot support SDFs of 2X00 must be present
                   */
                  for (int count = 0; (containsAllTypePeerBootSupportSDFs == true) && (count < HARDWARE_N70_PEER_2X00_BOOT_SDFS_ARRAY.length); count++)
                  {
                     ImageDescriptionItem aCompImageDescriptionItem = new ImageDescriptionItem( HARDWARE_N70_PEER_2X00_BOOT_SDFS_ARRAY[ count ] );
                     containsAllTypePeerBootSupportSDFs = items.contains( aCompImageDescriptionItem );
                  }
               }
      
               // An image without the complete peer set supports only its own hardware type.
               peerBootSupportType = ((containsAllTypePeerBootSupportSDFs == true) ? PEER_BOOT_SUPPORT_ALL_HARDWARE_TYPES
                                                                                   : PEER_BOOT_SUPPORT_CURRENT_HARDWARE_TYPE);
            }
            return ( peerBootSupportType );
         }

        final public void setPeerBootSupportType( String type)
        {
            // A null argument is ignored, so once a type is set it can't be cleared back to
            // recomputation.
            if(type != null)
            this.peerBootSupportType = type;
        }
   
   
   protected final MyDescriptionItem readItem ( String theLine )
   {
      MyDescriptionItem theItem = null;
      // Delimiters come back as tokens, so spaces and "=" arrive one by one. An empty line yields
      // no tokens, leaves aToken null and makes readItem return null.
      StringTokenizer tokenizer = new StringTokenizer (theLine, " =\t\n\r", true);
      String aToken = null;
      // Consumes leading FILE keywords in any case and stops on the first other token, usually the
      // space after FILE. Any line with at least one token therefore produces an item.
      while ( tokenizer.hasMoreTokens() )
      {
        aToken = tokenizer.nextToken();
        if (!aToken.equalsIgnoreCase("FILE"))
        {
            break;
        }
      }
            
      if ( aToken != null )
      {
        theItem = new ImageDescriptionItem();
        String anOption;
        while ( tokenizer.hasMoreTokens() )
        {
          anOption = null;
          // Only single-space tokens are skipped before an option name.
          while ( tokenizer.hasMoreTokens() )
          {
            anOption = tokenizer.nextToken();
            if (!anOption.equalsIgnoreCase(" "))
            {
                break;
            }
          }
        
                // END is passed over rather than treated as a stop, so parsing continues with any
                // tokens that follow it.
                if ( anOption != null && !anOption.equalsIgnoreCase("END") )
                {
                  // The token after the name is consumed even when it is not "=". A name without
                  // "=" is therefore dropped along with that token.
                  if ( tokenizer.hasMoreTokens() && tokenizer.nextToken().equals ( "=" ) && tokenizer.hasMoreTokens() )
                  {
                    // nextToken("") returns the whole rest of the line and also switches this
                    // tokenizer's delimiters to none. Element 0 of readValue's result is the value
                    // and element 1 the remainder, which is re-tokenized with the original
                    // delimiters so the next option can be found.
                    String theTempValue[] = MyUtilities.readValue( tokenizer.nextToken( "" ) );
                    tokenizer = new StringTokenizer (theTempValue[1], " =\t\n\r", true);
        
                    if ( anOption.equalsIgnoreCase( "CRC" ))
                    {
                      if (theTempValue[0] != null)
                      {
            // Long.decode accepts decimal, 0x or # hex and leading-zero octal. A bad number throws
            // NumberFormatException out of readItem, since nothing here catches it.
            theItem.setCrc(Long.decode(theTempValue[0]).longValue());
                      }
                      else
                      {
                        theItem.setCrc(0);
                      }
                    }
                    else if ( anOption.equalsIgnoreCase( "SIZE" ))
                    {
                      if (theTempValue[0] != null)
                      {
            theItem.setSize(Long.decode(theTempValue[0]).longValue());
                      }
                      else
                      {
            theItem.setSize(0);
                      }
                    }
                    else if ( anOption.equalsIgnoreCase( "COMPRESSEDSIZE" ))
                    {
                      if (theTempValue[0] != null)
                      {
            theItem.setCompressedSize(Long.decode(theTempValue[0]).longValue());
                      }
                      // Missing or negative values become 0. For example, COMPRESSEDSIZE=-5 is
                      // stored as 0, so a single item can never lower the sum refresh builds.
                      if ( theTempValue[0] == null ||
                           theItem.CompressedSize() < 0 )
                      {
        theItem.setCompressedSize(0);
                      }
                    }
                    else if ( anOption.equalsIgnoreCase( "DATE" ))
                    {
                      if (theTempValue[0] != null)
                      {
                        theItem.setDate(new String(theTempValue[0]));
                      }
                      else
                      {
                        theItem.setDate("");
                      }
                    }
                    else if ( anOption.equalsIgnoreCase( "NAME" ))
                    {
                      if (theTempValue[0] != null)
                      {
            theItem.setName(new String(theTempValue[0]));
                      }
                      else
                      {
        theItem.setName("");
                      }
                    }
                    else if ( anOption.equalsIgnoreCase( "VERSION" ))
                    {
                      if (theTempValue[0] != null)
                      {
            theItem.setVersion(new String(theTempValue[0]));
                      }
                      else
                      {
        theItem.setVersion("");
                      }
                    }
                    else if ( anOption.equalsIgnoreCase( "NOTE" ))
                    {
                      if (theTempValue[0] != null)
                      {
            theItem.setDescription(new String(theTempValue[0]));
                      }
                      else
                      {
        theItem.setDescription("");
                      }
                    }
                    else if ( anOption.equalsIgnoreCase( "SRC" ))
                    {
                      if (theTempValue[0] != null)
                      {
            theItem.setSrcURL(theTempValue[0]);
                      }
                      else
                      {
        theItem.setSrcURL("");
                      }
                    }
                    else if ( anOption.equalsIgnoreCase( "DEST" ))
                    {
                      if (theTempValue[0] != null)
                      {
            theItem.setDestPath(theTempValue[0]);
                      }
                      else
                      {
        theItem.setDestPath("");
                      }
                    }
                    else if ( anOption.equalsIgnoreCase( "PERM" ))
                    {
                      if (theTempValue[0] != null)
                      {
            theItem.setPerm(theTempValue[0]);
                      }
                      else
                      {
        theItem.setPerm("");
                      }
                    }
                    else if ( anOption.equalsIgnoreCase( "PRE" ))
                    {
                      if (theTempValue[0] != null)
                      {
            theItem.setPre(theTempValue[0]);
                      }
                      else
                      {
        theItem.setPre("");
                      }
                    }
                    else if ( anOption.equalsIgnoreCase( "POST" ))
                    {
                      if (theTempValue[0] != null)
                      {
            theItem.setPost(theTempValue[0]);
                      }
                      else
                      {
        theItem.setPost("");
                      }
                    }
                    else if ( anOption.equalsIgnoreCase( "IBM_VERSION" ))
                    {
                      if (theTempValue[0] != null)
                      {
            theItem.setIBMVersion(theTempValue[0]);
                      }
                      else
                      {
        theItem.setIBMVersion("");
                      }
                    }
                    else if ( anOption.equalsIgnoreCase( "DISTRIBUTION" ))
                    {
                      if (theTempValue[0] != null)
                      {
        theItem.setDistribution(theTempValue[0]);
                      }
                      else
                      {
        theItem.setDistribution("");
                      }
                    }
                    else if ( anOption.equalsIgnoreCase( "HARDWARE" ))
                    {
                      if (theTempValue[0] != null)
                      {
            theItem.setHardwareType(theTempValue[0]);
                      }
                      else
                      {
        theItem.setHardwareType(HARDWARE_TYPE_INDEPENDENT);
                      }
                    }
                    else if ( anOption.equalsIgnoreCase( "READONLY" ))
                    {
                      if (theTempValue[0] != null)
                      {
            // new Boolean(String) is true only for "true" in any case; "yes" or "1" give false.
            theItem.setReadOnly(new Boolean(theTempValue[0]));
                      }
                      else
                      {
        theItem.setReadOnly(false);
                      }
                    }
                    else
                    {
          // Unrecognized options are kept as text: the name, "=", then the value and a trailing
          // space, with the value wrapped in single quotes if it has whitespace, or a lone space
          // if it is empty. Example: a value dark red under COLOR appends COLOR='dark red' .
          theItem.appendUnknown( anOption + "=" );
          if (theTempValue[0] == null)
          {
            theItem.appendUnknown(" ");
          }
          else if (theTempValue[0].lastIndexOf(' ')!=-1 ||
               theTempValue[0].lastIndexOf('\t')!=-1 ||
               theTempValue[0].lastIndexOf('\r')!=-1 ||
               theTempValue[0].lastIndexOf('\n')!=-1)
          {
            theItem.appendUnknown( "'" + theTempValue[0] + "' " );
          }
          else
          {
                      theItem.appendUnknown( theTempValue[0] + " " );
          }
                    }
                  }
                }
              }
            }
          return( theItem );
        }
      
      protected final MyDescriptionItem loadItem ( String line )
      {
        // Uses the line constructor instead of parsing options the way readItem does.
        return new ImageDescriptionItem( line );
      }
       
       
       public final boolean containsRequiredHardwareIndependentItems()
       {
          boolean result = true;

          // With no item collection there is nothing to check, and the result stays true.
          if ( items != null )
          {
             String missingSDF = null;

             for ( int count = 0; (result == true) && (count < REQUIRED_SDFS_HARDWARE_INDEPENDENT_ARRAY.length); count++)
             {
                // Holds the last path checked, which is the missing one when the loop stops on
                // false.
                missingSDF = REQUIRED_SDFS_HARDWARE_INDEPENDENT_ARRAY[ count ];
                ImageDescriptionItem aCompImageDescriptionItem = new ImageDescriptionItem( missingSDF );
                result = items.contains( aCompImageDescriptionItem );
             }

             if ( result == false )
             {
                // Shows a modal error dialog with a default parent frame, so getFile() must be
                // non-null here. Only the first missing SDF is reported.
                JOptionPane.showMessageDialog( null
                                             , this.getFile().getAbsolutePath() + "\n" 
                                               + "does not contain the required, hardware-independent SDF:\n" 
                                               + missingSDF
                                             , "Incomplete IDF"
                                             , JOptionPane.ERROR_MESSAGE
                                             );
             }
          }

          return ( result );
       }
       
       
   public final boolean containsRequiredHardwareSpecificItems()
   {
      boolean result = true;

      if ( items != null )
      {
         String missingSDF = null;

         // Hardware types other than 2X00 and N70, including HARDWARE_TYPE_INDEPENDENT, have no
         // specific set, so the result stays true.
         if ( getHardwareType().equals( HARDWARE_TYPE_2X00 ))
         {
            for ( int count = 0; (result == true) && (count < REQUIRED_SDFS_HARDWARE_2X00_ARRAY.length); count++)
            {
               missingSDF = REQUIRED_SDFS_HARDWARE_2X00_ARRAY[ count ];
               ImageDescriptionItem aCompImageDescriptionItem = new ImageDescriptionItem( missingSDF );
               result = items.contains( aCompImageDescriptionItem );
            }

            if ( result == false )
            {
               JOptionPane.showMessageDialog( null
                                            , this.getFile().getAbsolutePath() + "\n"
                                              + "does not contain the required, 2X00-hardware-specific SDF:\n" 
                                              + missingSDF
                                            , "Incomplete IDF"
                                            , JOptionPane.ERROR_MESSAGE
                                            );
            }
         }
         else if ( getHardwareType().equals( HARDWARE_TYPE_N70 ))
         {
            for ( int count = 0; (result == true) && (count < REQUIRED_SDFS_HARDWARE_N70_ARRAY.length); count++)
            {
               missingSDF = REQUIRED_SDFS_HARDWARE_N70_ARRAY[ count ];
               ImageDescriptionItem aCompImageDescriptionItem = new ImageDescriptionItem( missingSDF );
               result = items.contains( aCompImageDescriptionItem );
            }

            if ( result == false )
            {
               JOptionPane.showMessageDialog( null
                                            , this.getFile().getAbsolutePath() + "\n"
                                              + "does not contain the required, N70-hardware-specific SDF:\n" 
                                              + missingSDF
                                            , "Incomplete IDF"
                                            , JOptionPane.ERROR_MESSAGE
                                            );
            }
         }
      }

      return ( result );
   }

   public final void refresh()
   {
      setDate();

      // crcsum and sizesum are zeroed and not re-added here; only the compressed sizes are summed.
      crcsum  = 0;
      sizesum = 0;
      compressedsizesum = 0;

      // items must be non-null here, and each element must be an ImageDescriptionItem or the cast
      // throws ClassCastException. readItem and loadItem both create that class.
      Enumeration theItems = items.elements();
      ImageDescriptionItem aTempItem;

      while ( theItems.hasMoreElements() )
      {
          aTempItem = (ImageDescriptionItem) theItems.nextElement();
          compressedsizesum += aTempItem.CompressedSize();
      }
      
      // Example: items of 100 and 250 sum to 350, which is passed with hardwareType to
      // getFudgedImageSize and replaced by its result.
      compressedsizesum = MyUtilities.getFudgedImageSize( hardwareType, compressedsizesum );
   }

   public final long getDiskUsage()
   {
      // myFile must be non-null; its absolute path is handed to getIdfDiskUsage.
      return ( MyUtilities.getIdfDiskUsage( myFile.getAbsolutePath() ));
   }

   private static void P ( String theString )
   {
      // Prefixes debug output with the class name and writes it to standard output.
      System.out.println ( "ImageDescriptionFile: " + theString );
   }
}
