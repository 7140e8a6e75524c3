/*
 * Stores each object as a text file at base/type/name.cpn, with type and name passed through
 * FileUtil.sterilizeFileName. The constructor fixes the base directory once. read, save and delete
 * map a type and name to one file through getObjectFile, and getAll lists a type directory and
 * turns file names back into object names. IO failures other than a missing file surface as
 * InvalidPersistenceException through handleIOException.
 */
package com.telsavan.common.persistence;

import com.telsavan.common.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class TemporaryFilePersistence implements ObjectPersistence
{
    private static final Logger log = Logger.getLogger(TemporaryFilePersistence.class);

    private static final String EXTENSION = ".cpn";

    /**
     * Base directory, created if needed in the constructor; every object path is resolved beneath
     * it.
     */
    private final File cls_TempDirectory;

    public TemporaryFilePersistence(String subDirectory) throws InvalidPersistenceException
    {
        File tempPath = null;
        // The JVM's temporary directory property is preferred. If it is unset, a throwaway temp
        // file is created just to learn which directory the platform uses, then deleted or
        // scheduled for deletion at exit.
        if(System.getProperty("java.io.tmpdir") != null)
        {
            tempPath = new File(System.getProperty("java.io.tmpdir"));
        }
        else
        {
            try 
            { 
                File temp = File.createTempFile("exe",".tmp"); 
                tempPath = temp.getParentFile();
                if(!temp.delete())
                {
                    temp.deleteOnExit();
                }
            }
            catch(IOException e) {}
        }

        // If the temp-file probe failed, tempPath is null and new File(null, subDirectory)
        // resolves subDirectory against the working directory. An empty subDirectory, as
        // ObjectPersistenceImpl passes, makes the base the temp directory itself.
        cls_TempDirectory = new File(tempPath,subDirectory);
        if(!cls_TempDirectory.exists())
        {
            cls_TempDirectory.mkdirs();
        }

        if(cls_TempDirectory == null || !cls_TempDirectory.exists())
        {
            throw new InvalidPersistenceException("Object was not properly initialized. No such directory: " + cls_TempDirectory, null);
        }
    }

    public String read(String objectType, String objectName) throws InvalidPersistenceException
    {
        log.debug("Will read object '" + objectName + "' of type " + objectType + ".");
        File fileToUse = getObjectFile(objectType, objectName);

        try
        {
            log.debug("Will read from " + fileToUse);
            return FileUtil.read(fileToUse);
        }
        catch(FileNotFoundException e)
        {
            // A missing object is not an error: it is logged and read returns null, while other IO
            // errors throw.
            log.info("Object '" + objectName + "' was not found at " + fileToUse.getAbsolutePath() + ".");
            return null;
        }
        catch(IOException e)
        {
            handleIOException(objectType, objectName, "read from", fileToUse.getAbsolutePath(), e);
            return null;
        }
    }

    public void save(String objectType, String objectName, String objectData) throws InvalidPersistenceException
    {
        log.debug("Will save object '" + objectName + "' of type '" + objectType + "'.");
        File fileToUse = getObjectFile(objectType, objectName);

        try
        {
            log.debug("Will save to " + fileToUse);
            // Creates the type directory on the first save of that type, since getObjectFile only
            // builds the path.
            if(fileToUse.getParent() != null && !fileToUse.getParentFile().exists())
            {
                fileToUse.getParentFile().mkdirs();
            }
            FileUtil.write(fileToUse.getAbsolutePath(), objectData);
        }
        catch(IOException e)
        {
            handleIOException(objectType, objectName, "saved to", fileToUse.getAbsolutePath(), e);
        }
    }

    public void delete(String objectType, String objectName) throws InvalidPersistenceException
    {
        log.debug("Will delete object '" + objectName + "' of type '" + objectType + "'.");
        File fileToUse = getObjectFile(objectType, objectName);

        log.debug("Will delete from " + fileToUse.getAbsolutePath());
        // Deleting an object that has no file does nothing; only a failed delete of an existing
        // file throws, with no cause attached.
        if(fileToUse.exists() && !fileToUse.delete())
        {
            handleIOException(objectType, objectName, "deleted from", fileToUse.getAbsolutePath(), null);
        }
    }

    public String[] getAll(String objectType) throws InvalidPersistenceException
    {
        log.debug("Will get all objects of type '" + objectType + "'.");
        // A null name makes getObjectFile return the type directory itself, and a type never saved
        // yields an empty array.
        File typeDir = getObjectFile(objectType, null);

        if(!typeDir.exists()) { return new String[0]; }

        ArrayList<String> retList = new ArrayList<String>();
        File[] files = typeDir.listFiles();
        for(int i = 0; i < files.length; i++)
        {
            // Subdirectories are skipped. Names are unsterilized before the extension is stripped,
            // so a file home.cpn gives home, and a file without .cpn is returned unchanged.
            if(files[i].isFile())
            {
                String name = FileUtil.unsterilizeFileName(files[i].getName());
                if(name.endsWith(EXTENSION))
                {
                    name = name.substring(0, name.length()-EXTENSION.length());
                }
                retList.add(name);
            }
        }

        String[] retval = new String[retList.size()];
        retList.toArray(retval);

        log.debug("Returning " + retval.length + " objects.");
        return retval;
    }

    public void removeTempDirectory()
    {
        // File.delete removes a directory only when it is empty, so this succeeds only after every
        // stored file is gone.
        cls_TempDirectory.delete();
    }

    private File getObjectFile(String objectType, String objectName)
    {
        File fileToUse = new File(cls_TempDirectory, FileUtil.sterilizeFileName(objectType));
        if(objectName == null)
            return fileToUse;
        else
            return new File(fileToUse, FileUtil.sterilizeFileName(objectName) + EXTENSION);
    }

    /**
     * Always throws, so the return statements after its calls in read are never reached.
     */
    private static void handleIOException(String objectType, String objectName, String operation, String tempDir, IOException e) throws InvalidPersistenceException
    {
        throw new InvalidPersistenceException("Object '" + objectName + " of type '" + objectType
            + "' could not be " + operation + " '" + tempDir + "' because an IO error occurred.",e);
    }
}
