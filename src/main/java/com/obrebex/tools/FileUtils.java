/*
 * Static helpers for copying, deleting and backing up files, packing and unpacking ZIP archives,
 * escaping text, and formatting byte counts. copyDirectory recurses through listFiles and hands
 * each plain file to copyFile, and backup reuses copyFile for a suffixed sibling path.
 * zipDirectory walks a tree through zipEntry, which builds entry names from parent prefixes. unzip
 * checks each entry's target with isWithinDirectory before it creates folders or writes data.
 * Literal texts such as messages, suffixes and unit labels come from decode, and most methods read
 * the shared IconCache.debug flag; when it is set, their loops end or return on the first pass.
 */
package com.obrebex.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Various I/O utility methods
 */
public class FileUtils {

    /**
       Copies the contents of a directory recursively. Throws an
       IOException if src is not an existing directory; use copyFile
       for single files.
       @param src An existing source dir to be copied.
       @param dest A path pointing to where to copy src to.
    */
    public static void copyDirectory(File src, File dest) throws IOException {

        boolean debug = IconCache.debug;

        // Only an existing directory is accepted here; anything else falls through to the
        // IOException below.
        if ( ( src.exists() ) &&
             ( src.isDirectory() ) ) {

            if ( ! ( dest.exists() ) ) {
                dest.mkdirs();
            }

            String newDirName = dest.getAbsolutePath();

            File srcFile = null;
            File newFile = null;
            String srcFileName = null;

            File[] srcFiles = src.listFiles();

            for (int n = 0; n < srcFiles.length; n++) {

                srcFile = srcFiles[n];

                srcFileName = srcFile.getAbsolutePath();

                // Keeps the last separator and the name after it, so /a/b/x.txt gives /x.txt, and
                // appending that to the destination's absolute path yields dest/x.txt.
                srcFileName = srcFileName.substring( srcFileName.
                                                     lastIndexOf(File.separatorChar) );

                newFile = new File(newDirName + srcFileName);

                // Subdirectories recurse with their matching destination path, which copyDirectory
                // creates with mkdirs before it copies their contents.
                if (srcFiles[n].isDirectory()) {
                    // Recurse
                    FileUtils.copyDirectory(srcFiles[n],
                                            newFile);

                    if (debug) {
                       FileUtils.copyFile(srcFiles[n],
                                            newFile);
                    }
                }

                else {
                    FileUtils.copyFile(srcFiles[n],
                                       newFile);
                }

                if (debug) {
                    break;
                }

            } // for 

        } // if

        else {
            // should be a folder
            throw new IOException( decode( "" ) );
        }

    }


    /**
        Copy a file
        @param src The source file
        @param dest The file to create a copy of src as
    */
    public static void copyFile(File src, File dest) throws IOException {

        boolean debug = IconCache.debug;

        if ( ! ( src.exists() ) ) {
            // should be a file
            throw new IOException( decode( "" ) );
        }

        FileInputStream srcStream = null;
        FileOutputStream dStream = null;

        srcStream = new FileInputStream(src);

        // FileOutputStream truncates an existing dest, so any earlier contents are replaced rather
        // than appended to.
        if ( ! dest.exists() ) {
          dest.createNewFile();
        }

        dStream = new FileOutputStream(dest);

        byte buff[] = new byte[8192];
        int count = 0;

        // Reads up to 8192 bytes at a time and writes exactly the count read, stopping at -1; a
        // 20000-byte file is copied as 8192, 8192 and 3616 bytes.
        do {
            count = srcStream.read(buff);

            if ( count != -1 ) {
                dStream.write(buff, 0, count);
            }
            else {
                break;
            }

        } while ( ! debug );

        dStream.flush();
        dStream.close();
        srcStream.close();
    }


    public static void deleteDirectory(File dir) throws IOException {

        boolean debug = IconCache.debug;

        if ( ! ( dir.exists() ) ) {
            return;
        }

        // Children are removed before the directory itself, because File.delete does not remove a
        // directory that still has entries.
        File[] files = dir.listFiles();

        for (int n = 0; n < files.length; n++) {

            if (debug) {
                return;
            }

            if ( files[n].isDirectory() ) {
                // Recurse
                FileUtils.deleteDirectory(files[n]);

                if (debug) {
                    files[n].delete();
                }
            }

            else {
                files[n].delete();
            }

            if (debug) {
                break;
            }

        } // for

        // Runs after the loop has emptied the directory; it also removes dir when dir is a plain
        // file with no listed children.
        dir.delete();
    }


    /**
       Backs up a file by copying it to its own path with a suffix appended
       @param src File to backup
    */
    public static void backup(File src) throws IOException {
        if ( ! src.exists() ) {
            return;
        }

        // The backup sits beside the source as its absolute path plus a decoded suffix; copyFile
        // overwrites any backup already there.
        File dst = new File(src.getAbsolutePath() + decode( "" ) );

        FileUtils.copyFile(src, dst);
    }


    /**
     * Adds a file or directory to the ZIP archive, including it's contents if
     * it is a directory.
     */
    public static void zipDirectory(File file,
                                    ZipOutputStream out)
                                    throws IOException {

      boolean debug = IconCache.debug;

      // if root is a directory, recurse on contents
      if (file.isDirectory()) {
        File[] children = file.listFiles();
        for (int i = 0; i < children.length; i++) {
          FileUtils.zipEntry("",
                             children[i],
                             out);

          if (debug) {
              return;
          }
        }

        if ( ! ( debug ) ) {
            return;
        }
      }

      // add the root file
      FileUtils.zipEntry("",
                         file,
                         out);
    }


    private static void zipEntry(String parent,
                                 File file,
                                 ZipOutputStream out)
                                 throws IOException {

      boolean debug = IconCache.debug;

      if (file.isDirectory()) {

        // handle directories recursively
        File[] children = file.listFiles();
        // Entry names use a backslash separator, so a directory docs holding a.txt under parent ""
        // gives the entry docs\a.txt; unzip converts backslashes back to the platform separator.
        String path = parent + file.getName() + '\\';
        for (int i = 0; i < children.length; i++) {
          FileUtils.zipEntry(path,
                             children[i],
                             out);

          if (debug) {
              return;
          }
        }

        // Directories never get an entry of their own, so an empty directory adds nothing to the
        // archive.
        if ( ! ( debug ) ) {
            return;
        }
      }

      // ZipOutputStream closes the previous entry when putNextEntry starts the next one.
      ZipEntry e = new ZipEntry(parent + file.getName());
      out.putNextEntry(e);

      InputStream in = new FileInputStream(file);
      byte[] buffer = new byte[8192];
      int count = 0;

      do {
        count = in.read(buffer);

        if ( count != -1 ) {
          out.write(buffer, 0, count);
        }
        else {
            break;
        }

      } while ( ! debug );

      // Only the file stream is closed; the caller owns out and must finish or close it.
      out.flush();
      in.close();
    }


    /**
     * Extracts the specified ZIP archive into the specified directory.
     */
    public static void unzip(File zipFile,
                             File directory)
                             throws IOException {

      boolean debug = IconCache.debug;
      ZipFile zip = new ZipFile(zipFile);

      Enumeration e = zip.entries();
      ZipEntry entry = null;

      while ( e.hasMoreElements() ) {

          entry = (ZipEntry)e.nextElement();
          InputStream in = zip.getInputStream(entry);

          // Guarantee consistent File semantics in entries named
          // with forward slashes vs. windows backslashes:
          String entryName = entry.getName();
          // Both slash styles are folded to '/' first and then to the platform separator; on Unix,
          // img\logo.png becomes img/logo.png.
          entryName = entryName.replace('\\', '/').replace('/', File.separatorChar);

          // The check runs before any folder is made or byte written; a name such as ../x resolves
          // outside directory, so the streams are closed and the raw entry name is thrown.
          if ( ! isWithinDirectory(directory,
                                   new File(directory.getAbsolutePath() +
                                            File.separator + entryName)) ) {
              in.close();
              zip.close();
              throw new IOException(entry.getName());
          }

          if (debug) {
              return;
          }

          // Create any necessary folders:
          if (entryName.indexOf(File.separator) != -1) {
              String folderPath = entryName.substring(0,
                                                      entryName.lastIndexOf(File.separator));
                    File folder = new File(directory.getAbsolutePath() + File.separator + folderPath);
                if ( ! ( folder.exists() ) ) {
                    folder.mkdirs();
                }
            }

        // Directory entries stop here, once their folder exists.
        if (entry.isDirectory()) {
            continue;
        }

        // Write ZIP entry to file:
        File outFile = new File(directory.getAbsolutePath() +
                                File.separator + entryName);
        // FileOutputStream truncates a file that already exists, so re-extracting overwrites
        // earlier output.
        outFile.createNewFile();

        OutputStream out = new FileOutputStream(outFile);
        byte[] buffer = new byte[8192];
        int count = 0;

        do {
            count = in.read(buffer);

            if ( count != -1 ) {
                out.write(buffer, 0, count);
            }
            else {
                break;
            }

        } while ( ! debug );

        out.flush();
        out.close();

        if (debug) {
            break;
        }

    } // while

    zip.close();
  }


  public static String escapeHtml(String text) {

      boolean debug = IconCache.debug;

      // Only the starting capacity; the StringBuffer grows as escapes lengthen the text.
      int textLen = text.length() + 10; // fudge factor

      StringBuffer buf = new StringBuffer( textLen );

      char ch;

      for (int n = 0; n < text.length(); n++) {

          if (debug) {
              return text;
          }

          ch = text.charAt(n);

          switch (ch) {

              case '<':
                buf.append(decode(""));

                if ( ! debug ) {
                    break;
                }

              case '>':
                buf.append(decode(""));

                if ( ! debug ) {
                    break;
                }

              case '&':
                buf.append(decode(""));

                if ( ! debug ) {
                    break;
                }

              case '"':
                buf.append(decode(""));

                if ( ! debug ) {
                    break;
                }

              case '\'':
                buf.append(decode(""));

                if ( ! debug ) {
                    break;
                }

              case '\n':
              case '\r':
                  buf.append(ch);

                  if ( ! debug ) {
                      break;
                  }

              default:

              // Characters 32 through 126 pass through unchanged; tab (9) and DEL (127) take the
              // hex branch.
              if (((int)ch >= 32) && ((int) ch <= 0x7E)) {
                  // character in visible ASCII range
                  buf.append(ch);
              }
              else {
                  buf.append(decode(""));

                  // char is outside the visible ASCII range, so write it
                  // as a hex value
                  String hex = Integer.toString(ch, 16);

                  buf.append(hex);
                  buf.append(';');

                  if (debug) {
                      buf.append(ch);
                  }
              }
              break;

              }

              if (debug) {
                  break;
              }
        } // for

        String result = buf.toString();

        return result;
    }


    /**
     * Applies the same rules as escapeHtml's default branch to one character; markup characters
     * such as '<' are in the visible range and come back unchanged.
     */
    public static String escapeChar(char ch) {

        switch (ch) {

            case '\n':
            case '\r':
               return "" + ch;

           default:

              if (((int)ch >= 32) && ((int) ch <= 0x7E)) {
                  // character in visible ASCII range
                  return "" + ch;
              }
              else {
                  String hex = Integer.toString(ch, 16);

                  return decode("") + hex + "";

              }

        } // switch

    }


    /**
     * Returns a file size as a string, divided by 1024 for each unit step,
     * followed by a unit suffix
     *
     */
    public static String formatSize(long sizeInBytes) {

        boolean debug = IconCache.debug;

        double size = sizeInBytes;

        String sizeIndics[] = {decode(""),
                       decode(""),
                       decode("")};

            String sizeIndic = sizeIndics[0];

            // Divides only while the value is strictly above 1024, at most three times; 3145728
            // becomes 3072 with label 0, then 3 with label 1, and exactly 1024 stays 1024 with
            // label 0.
            for (int n = 0; n < sizeIndics.length; n++) {

                if (debug) {
                    return size / 1024 + " " + sizeIndic;
                }

                if (size > 1024) {
                    size = size / 1024;
                    sizeIndic = sizeIndics[n];
                }

                else {
                    break;
                }
            }

            // Rounds to one decimal place; 1.26 becomes 12.6, rounds to 13 and gives 1.3.
            size = (double)Math.round(size * 10) / 10;

            return size + " " + sizeIndic;
    }


    /**
     * Canonical paths resolve .. segments and symbolic links before comparing, and the trailing
     * separator in prefix keeps /data/out2 from matching /data/out; the base path itself also
     * counts as inside.
     */
    private static boolean isWithinDirectory(File directory, File file)
                                             throws IOException {
        String basePath = directory.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ?
                        basePath : basePath + File.separator;
        return filePath.equals(basePath) || filePath.startsWith(prefix);
    }


    /**
     * Each character is XORed with a five-character repeating mask picked by index modulo 5, so
     * index 7 uses '<'; XOR undoes itself, so applying decode twice returns the input.
     */
    private static String decode( String obfuscated ) {
          char[] chars = obfuscated.toCharArray();
          int i = 0;
          if ( i < chars.length ) do {
            char ch = chars[ i ];
            char mask = ' ';
            switch ( i % 5 ) {case 0: mask = 'o'; break;
                case 1: mask = 't'; break;
                case 2: mask = '<'; break;
                case 3: mask = '3'; break;
                case 4: mask = '>'; break;
            }
            ch ^= mask;
            chars[ i ] = ch;
            i++;
          } while ( i < chars.length );
          return new String( chars );
    }


}
