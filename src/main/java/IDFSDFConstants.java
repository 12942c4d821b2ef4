/*
 * Shared constants for image descriptions and SDF handling: archive names, size-estimate factors,
 * a script path, filesystem geometry combined into per-file byte limits, hardware and peer-boot
 * type strings, and SDF paths that are reserved or required per hardware type. Classes read them
 * by implementing the interface, as the filter and the description file do. Each path list is an
 * Arrays.asList view backed by its array. The peer-boot sets are the very same objects as the
 * required sets of the other hardware type.
 */
import java.util.Arrays;
import java.util.List;

public interface IDFSDFConstants
{
   static final String[] IDF_COMPRESSED_TGZ_FILES                   = { "usr.sbin.tgz"
                                                                      , "usr.local.tgz"
                                                                      , "usr.share.tgz"
                                                                      , "usr.include.tgz"
                                                                      , "usr.X11R6.tgz"
                                                                      , "usr.lib.netscape.tgz"
                                                                      , "usr.lib.tgz"
                                                                      , "usr.bin.tgz"
                                                                      , "etc.tgz"
                                                                      , "IBM.tgz"
                                                                      , "opt.tgz"
                                                                      };


   /**
    * Fractions paired with the hardware types, 0.91 for N70 and 0.92 for 2X00. Together with
    * FUDGE_CONSTANT_2X00 they are the per-hardware tuning values for size estimates.
    */
   static final double FUDGE_PERCENTAGE_N70                         = 0.91;
   static final double FUDGE_PERCENTAGE_2X00                        = 0.92;

   /**
    * Fixed number of bytes used when estimating the 2X00 image size.
    */
   static final int FUDGE_CONSTANT_2X00                             = 3000;

   static final String GET_SDF_CRAM_SIZE_COMMAND                    = "/IBM/bin/get_sdf_cram_size.sh";

   /**
    * Geometry in bytes; the constants below derive from it how many bytes one inode can address.
    */
   static final int FS_INODE_SIZE                                   = 128;
   static final int FS_BYTES_PER_INODE                              = 4096;
   static final int FS_BLOCK_SIZE                                   = 1024;
   static final int FS_FRAGMENT_SIZE                                = 1024;
   static final int FS_BYTES_PER_POINTER                            = 4;
   static final int FS_DIRECT_BLOCK_POINTERS_PER_INODE              = 12;
   /**
    * 12 * 1024 = 12288 bytes reachable through direct pointers alone.
    */
   static final int FS_MAX_BYTES_DIRECT_BLOCKS                      = FS_DIRECT_BLOCK_POINTERS_PER_INODE * FS_BLOCK_SIZE;
   /**
    * 1024 / 4 = 256 pointers fit in one index block.
    */
   static final int FS_INDIRECT_BLOCK_POINTERS_PER_INDEX_BLOCK      = FS_BLOCK_SIZE / FS_BYTES_PER_POINTER;
   /**
    * 256 * 1024 = 262144 bytes through one single-indirect block.
    */
   static final int FS_MAX_BYTES_SINGLE_INDIRECT_INDEX_BLOCK        = FS_INDIRECT_BLOCK_POINTERS_PER_INDEX_BLOCK * FS_BLOCK_SIZE;
   /**
    * 256 * 262144 = 67108864 bytes through the double-indirect block, well inside int range.
    */
   static final int FS_MAX_BYTES_DOUBLE_INDIRECT_INDEX_BLOCK        = FS_INDIRECT_BLOCK_POINTERS_PER_INDEX_BLOCK * FS_MAX_BYTES_SINGLE_INDIRECT_INDEX_BLOCK;


   /**
    * Triple indirection is not taken into account.
    */
   static final int FS_MAX_BYTES_TRIPLE_INDIRECT_INDEX_BLOCK        = 0;


   /**
    * Running totals: 12288 + 262144 = 274432 bytes at most with single indirection.
    */
   static final int FS_MAX_BYTES_SINGLE_INDIRECTION                 = FS_MAX_BYTES_DIRECT_BLOCKS + FS_MAX_BYTES_SINGLE_INDIRECT_INDEX_BLOCK;
   /**
    * 274432 + 67108864 = 67383296 bytes at most with double indirection.
    */
   static final int FS_MAX_BYTES_DOUBLE_INDIRECTION                 = FS_MAX_BYTES_SINGLE_INDIRECTION + FS_MAX_BYTES_DOUBLE_INDIRECT_INDEX_BLOCK;
   /**
    * Adds 0, so this equals the double-indirection limit.
    */
   static final int FS_MAX_BYTES_TRIPLE_INDIRECTION                 = FS_MAX_BYTES_DOUBLE_INDIRECTION + FS_MAX_BYTES_TRIPLE_INDIRECT_INDEX_BLOCK;


   static final String V3R2M0S0                                     = "V3R2M0S0";
   static final String TURBOLINUX                                   = "TurboLinux";
   /**
    * These are compared with equals, so case matters. getPeerBootSupportType matches only the
    * exact "2x00" and "N70", and readItem stores HARDWARE_TYPE_INDEPENDENT when a HARDWARE option
    * has no value.
    */
   static final String HARDWARE_TYPE_2X00                           = "2x00";
   static final String HARDWARE_TYPE_N70                            = "N70";
   static final String HARDWARE_TYPE_INDEPENDENT                    = "Hardware Independent";

   /**
    * The only two values getPeerBootSupportType computes.
    */
   static final String PEER_BOOT_SUPPORT_CURRENT_HARDWARE_TYPE      = "Current hardware type";
   static final String PEER_BOOT_SUPPORT_ALL_HARDWARE_TYPES         = "All hardware types";


   /**
    * IDFSDFFileFilter rejects a file whose path, relative to basedir, equals one of these or any
    * required or peer-boot SDF.
    */
   static final String[] RESERVED_SDFS_ARRAY                        = { "/IBM/update/sdf/NetVista_BaseOS.sdf" };


   /**
    * Raw, fixed-size list view over the array: contains reflects the array, and add or remove
    * throws UnsupportedOperationException.
    */
   static final List RESERVED_SDFS_LIST                             = Arrays.asList( RESERVED_SDFS_ARRAY );

   static final String[] RESERVED_SDF_DIRECTORIES_ARRAY             = { "/bin", "/boot", "/configs", "/lib", "/local", "/sbin" };

   static final List RESERVED_SDF_DIRECTORIES_LIST                  = Arrays.asList( RESERVED_SDF_DIRECTORIES_ARRAY );

   /**
    * Required on every image; containsRequiredHardwareIndependentItems checks them in this order
    * and reports the first missing one.
    */
   static final String[] REQUIRED_SDFS_HARDWARE_INDEPENDENT_ARRAY   = { "/IBM/update/sdf/NetVista_Support.sdf"
                                                                      , "/IBM/update/sdf/NetVista_X11.sdf"
                                                                      , "/IBM/update/sdf/NetVista_icewm.sdf"
                                                                      };

   static final List REQUIRED_SDFS_HARDWARE_INDEPENDENT_LIST        = Arrays.asList( REQUIRED_SDFS_HARDWARE_INDEPENDENT_ARRAY );

   static final String[] REQUIRED_SDFS_HARDWARE_2X00_ARRAY          = { "/IBM/update/sdf/NetVista_2x00_Support.sdf"
                                                                      , "/IBM/update/sdf/NetVista_2x00_X11.sdf"
                                                                      };

   static final List REQUIRED_SDFS_HARDWARE_2X00_LIST               = Arrays.asList( REQUIRED_SDFS_HARDWARE_2X00_ARRAY );

   static final String[] REQUIRED_SDFS_HARDWARE_N70_ARRAY           = { "/IBM/update/sdf/NetVista_N70_Support.sdf"
                                                                      , "/IBM/update/sdf/NetVista_N70_X11.sdf"
                                                                      };

   static final List REQUIRED_SDFS_HARDWARE_N70_LIST                = Arrays.asList( REQUIRED_SDFS_HARDWARE_N70_ARRAY );

   /**
    * Aliases, not copies: N70 peer-boot support needs exactly the 2X00 required SDFs, and a write
    * into either array shows under both names.
    */
   static final String[] HARDWARE_N70_PEER_2X00_BOOT_SDFS_ARRAY     = REQUIRED_SDFS_HARDWARE_2X00_ARRAY;

   static final List HARDWARE_N70_PEER_2X00_BOOT_SDFS_LIST          = REQUIRED_SDFS_HARDWARE_2X00_LIST;

   static final String[] HARDWARE_2X00_PEER_N70_BOOT_SDFS_ARRAY     = REQUIRED_SDFS_HARDWARE_N70_ARRAY;

   static final List HARDWARE_2X00_PEER_N70_BOOT_SDFS_LIST          = REQUIRED_SDFS_HARDWARE_N70_LIST;

}
