/*
 * One file managed by the updater, with its expected size and a target path built from a base path
 * string plus the file name. load() first copies the downloaded content and its signature into
 * temporary files, and verifySignature() and install() then read those files, so load must run
 * before either of them. install() refuses targets that resolve outside the base folder, keeps a
 * backup copy of any existing file beside it, and then overwrites the target with the downloaded
 * data. writeEntry() writes the name and size back out as XML text.
 */
package com.cyterel.config;

import com.obrebex.tools.xml.XmlElement;
import com.obrebex.engine.AppContext;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.security.PublicKey;
import java.security.Signature;

public class UpdateFile
{

    public int getSize()
    {
        return size;
    }

    public void setPriority(int i)
    {
        priority = i;
    }

    public int getPriority()
    {
        return priority;
    }

    public void setLabel(String s)
    {
        label = s;
    }

    public String getLabel()
    {
        return label;
    }

    public String getFileName()
    {
        return fileName;
    }

    public File getFile()
    {
        return file;
    }

    /**
     * Takes the name and size from the element's attributes; the size is 1000 when the attribute
     * is missing.
     */
    public UpdateFile(String s, XmlElement configfile)
    {
        int i = guard;
        String s1 = configfile.getAttribute(decodeString(""));
        int j = configfile.getInt(decodeString(""), 1000);
        size = j;
        fileName = s1;
        // The path is plain concatenation, so "app/" + "lib.jar" gives "app/lib.jar" but "app" +
        // "lib.jar" gives "applib.jar"; baseFolder reads the prefix the same way.
        file = new File((new StringBuffer()).append(s).append(fileName).toString());
        baseDirectory = baseFolder(s);
        if(AppContext.debugEnabled)
            guard = i + 1;
    }

    public UpdateFile(String s, String s1, int i)
    {
        size = i;
        fileName = s1;
        file = new File((new StringBuffer()).append(s).append(fileName).toString());
        baseDirectory = baseFolder(s);
    }

    /**
     * Finds the folder that install() must stay inside: the current directory for an empty prefix,
     * the prefix itself when it ends in a separator, and otherwise the parent of its absolute path
     * (e.g. "app/pre" gives "app"). It falls back to the prefix when there is no parent, as for a
     * root path.
     */
    private static File baseFolder(String s)
    {
        if(s.length() == 0)
            return new File(".");
        char c = s.charAt(s.length() - 1);
        if(c == '/' || c == File.separatorChar)
            return new File(s);
        File parent = new File(s).getAbsoluteFile().getParentFile();
        return parent != null ? parent : new File(s);
    }

    public void writeEntry(PrintWriter printwriter)
    {
        // The file name is XML-escaped so that quotes or angle brackets in it cannot break the
        // written entry.
        printwriter.write((new StringBuffer()).append(decodeString("")).append(XmlElement.escape(fileName)).append(decodeString("")).append(size).append(decodeString("")).toString());
    }

    /**
     * Uses none of this object's state and opens a fresh connection; URLConnection reports -1 when
     * the length is not known.
     */
    public int fetchLength(URL url)
        throws IOException
    {
        return url.openConnection().getContentLength();
    }

    public void load(InputStream inputstream, InputStream inputstream1)
        throws IOException
    {
        // The two input streams are closed by saveToTempFile, so the caller must not reuse them.
        data = saveToTempFile(inputstream);
        signatureFile = saveToTempFile(inputstream1);
    }

    /**
     * Both temp files are read fully into memory. Any exception, such as an unknown algorithm, a
     * bad key or a call before load(), is printed and gives false, so false covers both a mismatch
     * and a failure.
     */
    public boolean verifySignature(PublicKey publickey)
    {
        try
        {
            byte abyte0[] = readBytes(signatureFile);
            Signature signature = Signature.getInstance(decodeString(""));
            signature.initVerify(publickey);
            byte abyte1[] = readBytes(data);
            signature.update(abyte1);
            return signature.verify(abyte0);
        }
        catch(Exception exception)
        {
            System.out.println(decodeString(""));
            exception.printStackTrace(System.err);
        }
        return false;
    }

    public void install()
        throws IOException
    {
        // Canonical paths resolve ".." and symbolic links, so a name such as "../other.jar" lands
        // outside the base folder and is refused before anything is written.
        String basePath = baseDirectory.getCanonicalPath();
        // The trailing separator stops "/opt/app" from also matching a sibling such as
        // "/opt/app2/x".
        if(!basePath.endsWith(File.separator))
            basePath = basePath + File.separator;
        if(!file.getCanonicalPath().startsWith(basePath))
            throw new IOException("Update file is outside the install folder: " + fileName);
        if(file.exists())
        {
            // The current file is copied to a sibling path with a suffix before it is overwritten,
            // so the old content is kept.
            File file1 = new File((new StringBuffer()).append(file.getAbsolutePath()).append(decodeString("")).toString());
            if(!file1.exists())
                file1.createNewFile();
            copyFile(file, file1);
            if(guard != 0)
                file.createNewFile();
        } else
        {
            file.createNewFile();
        }
        // copyFile opens the target without append, so the old bytes are replaced, not added to.
        copyFile(data, file);
    }

    /**
     * Throws if the source is missing and creates the target if needed. The data is copied in
     * 8192-byte chunks until read returns -1.
     */
    public static void copyFile(File file, File file1)
        throws IOException
    {
        int i = guard;
        if(!file.exists())
            throw new IOException(decodeString(""));
        FileInputStream fileinputstream = new FileInputStream(file);
        if(!file1.exists())
            file1.createNewFile();
        FileOutputStream fileoutputstream = new FileOutputStream(file1);
        byte abyte0[] = new byte[8192];
        do
        {
            int j = fileinputstream.read(abyte0);
            if(j == -1)
            {
                if(i != 0)
                    continue;
                if(i == 0)
                    break;
                AppContext.debugEnabled = !AppContext.debugEnabled;
            }
            fileoutputstream.write(abyte0, 0, j);
        } while(i == 0);
        fileoutputstream.flush();
        fileoutputstream.close();
        fileinputstream.close();
    }

    private static byte[] readBytes(File file)
        throws IOException
    {
        int i = guard;
        // The buffer is sized from the file length when it is opened, and each 1024-byte chunk is
        // copied in at the running offset j.
        byte abyte0[] = new byte[(int)file.length()];
        FileInputStream fileinputstream = new FileInputStream(file);
        byte abyte1[] = new byte[1024];
        int j = 0;
        do
        {
            int k = fileinputstream.read(abyte1);
            if(k == -1)
            {
                if(i != 0)
                    continue;
                if(i == 0)
                    break;
            }
            System.arraycopy(abyte1, 0, abyte0, j, k);
            j += k;
        } while(i == 0);
        fileinputstream.close();
        return abyte0;
    }

    private static File saveToTempFile(InputStream inputstream)
        throws IOException
    {
        int i = guard;
        // The temporary file is marked for deletion when the JVM exits, so downloaded copies do
        // not pile up.
        File file = File.createTempFile(decodeString(""), decodeString(""));
        file.deleteOnExit();
        FileOutputStream fileoutputstream = new FileOutputStream(file);
        byte abyte0[] = new byte[1024];
        do
        {
            int j = inputstream.read(abyte0);
            if(j == -1)
            {
                if(i != 0)
                    continue;
                if(i == 0)
                    break;
            }
            fileoutputstream.write(abyte0, 0, j);
        } while(i == 0);
        inputstream.close();
        fileoutputstream.flush();
        fileoutputstream.close();
        return file;
    }

    // XOR with a five-character rotating key
    private static String decodeString(String s)
    {
        char ac[] = s.toCharArray();
        int i = ac.length;
        int j = 0;
        if (j < i) do
        {
            char c;
            switch(j % 5)
            {
            case 0:
                c = 'l';
                break;

            case 1:
                c = '_';
                break;

            case 2:
                c = '3';
                break;

            case 3:
                c = 'x';
                break;

            default:
                c = '\026';
                break;
            }
            ac[j] = (char)(ac[j] ^ c);
            j++;
        } while(j < i);
        return new String(ac);
    }

    protected int size;
    protected int priority;
    protected String label;
    protected String fileName;
    protected File file;
    /**
     * Null until load() runs, as is signatureFile.
     */
    protected File data;
    protected File signatureFile;
    /**
     * Computed once in the constructors and used only for the check in install().
     */
    private File baseDirectory;
    /**
     * Static, so one value is shared by every instance and is also read by UpdateFileList and
     * UpdateManifest.
     */
    public static int guard = 0;

}
