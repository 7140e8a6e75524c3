/*
 * Static helpers read and write files, classpath resources and streams as strings or bytes, encode
 * file names, copy a classpath resource to a temporary file, and extract zip archives, plus
 * lookups of the user's home, temp and desktop folders. Instance methods implement FileHandler by
 * delegating to the statics. Resource extraction runs moveFileToTemp first, then the File overload
 * of unzipFileToFolder, which unpacks in-process on Windows and through commands run by the given
 * CommandHandler elsewhere. The only shared mutable state is a flag limiting the temp-folder log
 * line to the first call.
 */
package com.telsavan.common.util;

import com.telsavan.common.command.CommandHandler;
import com.telsavan.common.command.CommandResponse;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.filechooser.FileSystemView;

import org.apache.log4j.Logger;

public class FileUtil implements FileHandler {
    private static final Logger log = Logger.getLogger(FileUtil.class);
    /**
     * Set by the first getUserTmpDir call so the temp folder path is logged only once.
     */
    private static boolean LOGGED_TMP_DIR = false;
    
    public boolean exists(File file) {
        if (file == null) { return false; }
        return file.exists();
    }
    
    public String readFile(File f) throws IOException {
    	return read(f);
    }
    public void writeFile(File f, String contents) throws IOException {
    	write(f.getAbsolutePath(), contents);
    }
    
    /**
     * Checks existence first so the error names the absolute path; readStream then decodes with
     * the platform default charset and closes the stream.
     */
    public final static String read(File path) throws IOException {
        if (!path.exists()) {
            throw new FileNotFoundException("Unable to find file "+path.getAbsolutePath()+".");
        }
        
        InputStream is = new FileInputStream(path);
        
        return readStream(is);
    }
    
    /**
     * Always prefixes '/' so the name resolves from the classpath root, not this class's package;
     * unlike readBytes(String), the slash is added even when one is already present.
     */
    public final static String read(String name) throws IOException {
        InputStream is = FileUtil.class.getResourceAsStream("/"+name);
        if (is == null) {
            throw new IOException("Unable to locate resource /"+name);
        }
        return readStream(is);
    }
    public final static byte[] readBytes(String name) throws IOException {
        // Adds the slash only when missing, so "x" and "/x" both resolve to the root-level
        // resource "/x".
        if (!name.startsWith("/")) {
            name = "/"+name;
        }
        InputStream is = FileUtil.class.getResourceAsStream(name);
        if (is == null) {
            throw new IOException("Unable to locate resource "+name);
        }
        try {
            // readStreamAsBytes leaves the stream open, so it is closed here even when reading
            // fails.
            return readStreamAsBytes(is);
        } finally {
            is.close();
        }
    }
        
    public final static byte[] readBytes(File file) throws IOException {
    	InputStream is = new FileInputStream(file);
        if (is == null) {
            throw new IOException("Unable to locate resource "+file.getAbsolutePath());
        }
        try {
            return readStreamAsBytes(is);
        } finally {
            is.close();
        }
    }
    
    /**
     * Does not close the stream; the caller keeps ownership of it.
     */
    public final static byte[] readBytes(InputStream is) throws IOException {
        return readStreamAsBytes(is);
    }
        
    public final static boolean write(File path, String data) throws IOException {
        return write(path!=null ? path.getAbsolutePath() : "", data);
    }
    public final static boolean write(String path, String data) throws IOException {
        File file = new File(path);
        // On non-Windows hosts the write is refused when the existing file is read-only or the
        // parent folder is not writable; a missing parent also fails, since canWrite is false for
        // a path that does not exist, so the mkdirs below creates folders only on Windows.
        if (!OsConstants.isWindows() && ((file.exists() && !file.canWrite()) || 
                (!file.exists() && file.getParentFile()!=null && !file.getParentFile().canWrite()))) { 
            throw new IOException("Cannot write file to "+file.getAbsolutePath()+"'.  This call needs migrated to the new mechanism.");
        }
        else {
            if (file.getParentFile()!=null && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            FileOutputStream out=null;
            try {
                out = new FileOutputStream(file);
                // Encodes with the platform default charset and appends one newline; read drops
                // that final terminator, so a string with only '\n' breaks and no trailing newline
                // round-trips unchanged.
                out.write(data.getBytes());
                out.write('\n');
            }
            finally {
                if (out != null) { out.close(); }
            }
        }
        if (!file.exists()) {
            log.error("New file does not exist after attempting to write it.");
        }
        return file.exists();
    }
    
    /**
     * Reverses sterilizeFileName by decoding from _11 down, with _00 last, so an underscore
     * restored from _00 is never read as the start of another code: "a_00b_09c" becomes "a_00b.c",
     * then "a_b.c".
     */
    public final static String unsterilizeFileName(String name) {
        return name.replace("_11", "\057").replace("_10", "!").replace("_09", ".").replace("_08", "|").replace("_07", "<")
        .replace("_06", ">").replace("_05", "\"").replace("_04", "?").replace("_03", "*").replace("_02", ":").replace("_01", "\\")
        .replace("_00", "_");
    }
    
    /**
     * Replaces underscores with _00 first so the underscores that later codes insert are not
     * escaped again: "a_b.c" becomes "a_00b.c", then "a_00b_09c".
     */
    public final static String sterilizeFileName(String name) {
        return name.replace("_", "_00").replace("\\", "_01").replace(":", "_02").replace("*", "_03").replace("?", "_04")
        .replace("\"", "_05").replace(">", "_06").replace("<", "_07").replace("|", "_08").replace(".", "_09").replace("!", "_10")
        .replace("\057", "_11");
    }
    
    /**
     * Joins lines with '\n', so CR, LF and CRLF all become '\n', the final terminator is dropped
     * and an empty stream yields ""; both the reader and the given stream are closed.
     */
    public final static String readStream(InputStream is) throws IOException {
        StringBuffer sb = new StringBuffer();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(is));
            String input = null;
            boolean first = true;
            while ((input = reader.readLine()) != null) {
                if (first == false) {
                    sb.append('\n');
                } else {
                    first = false;
                }
                sb.append(input);
            }
        }
        finally {
            if (reader != null) {
                reader.close();
            }
            if (is != null) { is.close(); }
        }
        
        return sb.toString();
    }
    
    /**
     * Same joining and closing as readStream, but decodes UTF-16, which honours a byte-order mark
     * and otherwise assumes big-endian order.
     */
    public final static String readStreamUtf16(InputStream is) throws IOException {
        StringBuffer sb = new StringBuffer();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(is,"UTF-16"));
            String input = null;
            boolean first = true;
            while ((input = reader.readLine()) != null) {
                if (first == false) {
                    sb.append('\n');
                } else {
                    first = false;
                }
                sb.append(input);
            }
        }
        finally {
            if (reader != null) {
                reader.close();
            }
            if (is != null) { is.close(); }
        }
        
        return sb.toString();
    }
    
    public final static byte[] readStreamAsBytes(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer=new byte[1024];
        int numRead=-1;
        
        //try to slurp the entire file into the output stream.
        while ((numRead=is.read(buffer))>0)
        {
            baos.write(buffer, 0, numRead); 
        }
        
        return baos.toByteArray();
    }


    public static File getUserHome() {
        return new File(System.getProperty("user.home"));
    }
    
    /**
     * Overwrites the file with the whole array; a failure on close is ignored, while failures on
     * open or write still propagate.
     */
    public final static void writeFileBytes(File file, byte[] bytes) throws IOException {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(bytes, 0, bytes.length);
        }
        finally {
            if (fos != null) {
                try { fos.close(); } catch (Exception inner) {}
            }
        }
    }
    
    public static File moveFileToTemp(String resName, String extension) throws IOException {
        BufferedInputStream bin = null;
        FileOutputStream fout = null;
        File temp = null;
        // Gives the extension a leading dot, so "zip" and ".zip" both become ".zip".
        if (extension != null && extension.length() > 0 && extension.charAt(0) != '.') {
            extension = "." + extension;
        }
        log.debug("[CPN~] Will move file "+resName+extension+" to temp.");
        // The text after the last '/' or platform separator becomes the temp prefix: "certs/store"
        // with ".jks" gives prefix "store", while the resource is read from "/certs/store.jks".
        int fileStart = Math.max(resName.lastIndexOf('/'), resName.lastIndexOf(File.separatorChar));
        String tempFileName = resName;
        
        if (fileStart >= 0) {
            tempFileName = resName.substring(fileStart+1, resName.length());
        }
        
        try {
            
            log.debug("[CPN~]   - Will create temp file as "+tempFileName+extension);
            // File.createTempFile rejects a prefix shorter than three characters, and the temp
            // file exists before the resource is looked up.
            temp = File.createTempFile(tempFileName, extension);
            
            InputStream is = Util.class.getResourceAsStream("/"+resName+extension);
            if (is == null) {
                throw new FileNotFoundException("The resource "+resName+extension+" was not located in the classpath.  This will prevent SSL communication from occurring.");
            }
            bin = new BufferedInputStream(is);
            fout = new FileOutputStream(temp);
            byte[] buf = new byte[4096];
            int read = 0;
            int total = 0;
            while ((read = bin.read(buf)) > 0) {
                fout.write(buf,0,read);
            }
            
        }
        finally {
            if (bin != null) {
                try { bin.close(); } catch (IOException e) {}
            }
            if (fout != null) {
                try { fout.close(); } catch (IOException e) {}
            }
            // Runs even after a failure, so any created temp file is removed at JVM exit; close
            // errors are ignored so they cannot hide the original exception.
            if (temp != null && temp.exists()) { 
                temp.deleteOnExit();
            }
        }
        
        return temp;
    }
    
    /**
     * Takes the resource name without ".zip", which is appended when copying the resource to a
     * temp file.
     */
    public static void unzipFileToFolder(String resName, File installFolder, CommandHandler handler) throws IOException {
        File temp = moveFileToTemp(resName, ".zip");
        log.debug("[CPN~] File "+resName+".zip moved to "+temp.getAbsolutePath());
        
        unzipFileToFolder(temp, installFolder, handler);
    }
    
    public static void unzipFileToFolder(File zipName, File installFolder, CommandHandler handler) throws IOException {
        if (OsConstants.isWindows()) {
            // On Windows each entry's resolved path is checked before any folder or file is
            // created for it.
            ZipFile zipFile = new ZipFile(zipName);
            try {
            
                log.info("[CPN~] Destination: " + installFolder.getAbsolutePath());
            
                Enumeration entries = zipFile.entries();
            
                while (entries.hasMoreElements()) {
                    ZipEntry entry = (ZipEntry)entries.nextElement();
                
                    if (entry.isDirectory()) {
                        log.debug("[CPN~]  - Making directory: "+entry.getName());
                        File dir = new File(installFolder, entry.getName());
                        checkInsideFolder(installFolder, dir, entry.getName());
                        dir.mkdirs();
                        continue;
                    }
                
                    File f = new File(installFolder + File.separator + entry.getName());
                    checkInsideFolder(installFolder, f, entry.getName());
                    log.debug("[CPN~]  - Making file: "+f.getAbsolutePath());
                    if (f.getParentFile()!=null) {
                        f.getParentFile().mkdirs();
                    }
                    Util.unzip(zipFile.getInputStream(entry), f);
                }
            } finally {
                zipFile.close();
            }
        }
        else {
            // Elsewhere external tools extract the archive so stored file permissions are kept.
            log.info("[CPN~] Will unzip using command line to preserve permissions.");
            if (!installFolder.exists()) { 
                installFolder.mkdirs(); 
            }
            log.info("Will unzip: "+zipName.getAbsolutePath());
            
            CommandResponse response = null;
            // Leopard or earlier uses unzip -o, which overwrites without prompting; other hosts
            // pass the archive to tar -xzf.
            if (OsConstants.isMacLeopardOrBefore()) {
                response = handler.executeCommand(new String[] {"/usr/bin/unzip", "-o", zipName.getAbsolutePath(), "-d", installFolder.getAbsolutePath()});
            }
            else {
                response = handler.executeCommand(new String[] {"/usr/bin/tar", "-xzf", zipName.getAbsolutePath(), "-C", installFolder.getAbsolutePath()});
            }
            log.debug("Will wait for unzip to complete....");
            long startTime = System.currentTimeMillis();
            response.waitFor();
            long endTime = System.currentTimeMillis();
            log.debug("Done waiting for unzip. ("+(endTime-startTime)+")");
            
            // One extra second after the command finishes before continuing; interruption is
            // ignored.
            try { Thread.sleep(1000); } catch (Exception e) {}

            // Only on the Leopard path, every extracted item is made executable recursively and
            // the command's error then output lines are logged.
            if (OsConstants.isMacLeopardOrBefore()) {
                log.info("Will set execute bit on '"+installFolder.getAbsolutePath()+"'.");
                CommandResponse permissionsResponse = handler.executeCommand(new String[] {"/bin/chmod", "-R", "+x", installFolder.getAbsolutePath()});
                permissionsResponse.waitFor();
                log.info(Util.join(permissionsResponse.getError()));
                log.info(Util.join(permissionsResponse.getOutput()));
            }
        }
    }

    /**
     * Canonical paths resolve "." and "..", so with folder /opt/app the entry "../etc/x" becomes
     * /opt/etc/x, lacks the prefix "/opt/app/" and throws. The added separator stops /opt/app2/x
     * matching /opt/app; equality admits an entry naming the folder itself.
     */
    private static void checkInsideFolder(File folder, File target, String entryName) throws IOException {
        String folderPath = folder.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator;
        if (!targetPath.equals(folderPath) && !targetPath.startsWith(prefix)) {
            throw new IOException("Zip entry '"+entryName+"' is outside of the destination folder.");
        }
    }

    public static final File getUserFile(String name) {
        return new File(System.getProperty("user.home"), name);
    }
    
    public static File getUserTmpDir() {
        File dir = new File(System.getProperty("java.io.tmpdir"));
        if (!LOGGED_TMP_DIR) {
            log.debug("User Tmp Dir = "+(dir!=null ? dir.toString() : "[NULL]"));
            LOGGED_TMP_DIR = true;
        }
        return dir;
    }
    
    public static File getUserDesktop() {
        File dir;
        // On macOS the desktop is Desktop under user.home; elsewhere it is the home directory
        // reported by Swing's FileSystemView.
        if (OsConstants.isMac()) {
            dir = new File(System.getProperty("user.home"), "Desktop");
            log.debug("User Desktop Dir (A) = "+dir.toString());
        }
        else {
            dir = FileSystemView.getFileSystemView().getHomeDirectory();
            log.debug("User Desktop Dir (B) = "+dir.toString());
        }
        return dir;
    }
    
}
