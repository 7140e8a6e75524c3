/*
 * Stores objects through the JNLP PersistenceService as entries whose URLs sit directly under the
 * Web Start code base, named type_name after FileUtil.sterilizeFileName. A static initializer
 * looks up the persistence and basic services once per class load. The constructor refuses to
 * build an instance unless both services and the code base were found, so the instance methods use
 * them without checks. read, save and delete each address one entry through getObjectUrl, and
 * getAll lists every entry under the code base and keeps those with the type prefix.
 */
package com.telsavan.common.persistence;

import com.telsavan.common.util.FileUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.jnlp.BasicService;
import javax.jnlp.FileContents;
import javax.jnlp.PersistenceService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;

import org.apache.log4j.Logger;

public class WebStartPersistence implements ObjectPersistence
{
    private static final Logger log = Logger.getLogger(WebStartPersistence.class);

    private static final PersistenceService PERSISTENCE_SERVICE;
    private static final BasicService BASIC_SERVICE;
    private static final URL CODE_BASE;  //The base of where WebStart was launched from
    
    /**
     * The lookups run in a try with locals because each final static field may be assigned only
     * once. If the first lookup throws, the second never runs and both stay null.
     */
    static
    {
        PersistenceService ps = null;
        BasicService bs = null;
        try
        {
            ps = (PersistenceService)ServiceManager.lookup("javax.jnlp.PersistenceService");
            bs = (BasicService)ServiceManager.lookup("javax.jnlp.BasicService");

            log.debug("Services loaded.");
        }
        catch(UnavailableServiceException e)
        {
            log.info("Unable to lookup persistence and basic services.");
        }

        PERSISTENCE_SERVICE = ps;
        BASIC_SERVICE = bs;
        // The code base, from which every entry URL is built, comes from the basic service and is
        // null without it.
        CODE_BASE = (BASIC_SERVICE != null ? BASIC_SERVICE.getCodeBase() : null);   
    }

    public WebStartPersistence() throws InvalidPersistenceException
    {
        // Construction fails when any of the three is missing, which is what makes
        // ObjectPersistenceImpl fall back to temporary files.
        if(PERSISTENCE_SERVICE == null || BASIC_SERVICE == null || CODE_BASE == null)
        {
            // The message records which of the three was found, as true or false for each.
            throw new InvalidPersistenceException("Object was not properly initialized. Persistence: " 
                    + (PERSISTENCE_SERVICE != null) + " Basic: "
                    + (BASIC_SERVICE != null) + " Codebase: "
                    + (CODE_BASE != null), null);
        }

    }


    public String read(String objectType, String objectName) throws InvalidPersistenceException
    {
        log.debug("Will read object '" + objectName + "'.");
        InputStream input = null;
        URL oid = getObjectUrl(objectType, objectName);

        try
        {
            log.debug("Will read from " + oid);
            FileContents fc = PERSISTENCE_SERVICE.get(oid);
            // The buffer is sized from the entry's reported length, and the loop below keeps
            // reading until it is full or the stream returns no more bytes.
            byte[] buffer = new byte[(int)fc.getLength()];
            input = fc.getInputStream();
            long read = 0;
            int count;

            // For some reason, read doesn't always read the requested information.
            while(read < buffer.length && (count = input.read(buffer,(int)read,(int)(buffer.length-read))) > 0)
            {
                read += count;
            }
            // Decoded with the platform default charset, the same one save encodes with.
            return new String(buffer);
        }
        catch(FileNotFoundException fnfe)
        {
            // A missing entry yields null rather than an exception, as in the file-based store.
            log.info("Object '" + objectName + "' was not found.");
            return null;
        }
        catch(IOException ioe)
        {
            handleIOException(objectName, "read from", oid, ioe);
            return null;
        }
        finally
        {
            if(input != null)
            {
                try
                {
                    input.close();
                }
                catch(Exception e) {}
            }
        }
    }

    public void save(String objectType, String objectName, String objectData) throws InvalidPersistenceException
    {
        log.debug("Will save object '" + objectName + "'.");
        OutputStream output = null;
        URL oid = getObjectUrl(objectType, objectName);

        try
        {
            log.debug("Will read from " + oid);
            // Any previous entry is removed first, ignoring failure such as when none exists, so
            // create can allocate a new entry sized exactly to this data; ten bytes of encoded
            // text reserve a maximum size of ten.
            try{ PERSISTENCE_SERVICE.delete(oid); }
            catch(Exception e){}
            byte[] data = objectData.getBytes();
            PERSISTENCE_SERVICE.create(oid, data.length);
            FileContents file = PERSISTENCE_SERVICE.get(oid);
            // The entry was just created empty, so the whole byte array is written from its start.
            output = file.getOutputStream(false);
            output.write(data);
        }
        catch(IOException ioe)
        {
            handleIOException(objectName, "saved to", oid, ioe);
        }
        finally
        {
            if(output != null)
            {
                try
                {
                    output.close();
                }
                catch(Exception e){}
            }
        }
    }

    public void delete(String objectType, String objectName) throws InvalidPersistenceException
    {
        log.debug("Will delete object '" + objectName + "'.");
        OutputStream output = null;
        URL oid = getObjectUrl(objectType, objectName);

        try
        {
            log.debug("Will delete from " + oid);
            // Any IOException from the service, including its FileNotFoundException subclass, is
            // reported as an InvalidPersistenceException.
            PERSISTENCE_SERVICE.delete(oid);
        }
        catch(IOException ioe)
        {
            handleIOException(objectName, "deleted from", oid, ioe);
        }
        finally
        {
            if(output != null)
            {
                try
                {
                    output.close();
                }
                catch(Exception e){}
            }
        }
    }

    public String[] getAll(String objectType) throws InvalidPersistenceException
    {
        log.debug("Will get all objects of type '" + objectType + "'.");
        // Entries of every type live directly under the code base, so all names are fetched and
        // then filtered by the type prefix.
        URL oid = CODE_BASE;

        String[] names = null;
        try
        {
            names = PERSISTENCE_SERVICE.getNames(oid);
        }
        catch(IOException ioe)
        {
            // handleIOException always throws, so the null return after it is never reached.
            handleIOException("all", "queried from", oid, ioe);
            return null;
        }

        ArrayList<String> retList = new ArrayList<String>();
        String expected = objectType + "_";
        for(int i = 0; i < names.length; i++)
        {
            String name = FileUtil.unsterilizeFileName(names[i]);
            // With type contacts, a stored name contacts_home is returned as home, while names of
            // other types are skipped. The prefix uses the raw type and is compared against the
            // unsterilized name.
            if(name.startsWith(expected))
            {
                name = name.substring(expected.length());
                retList.add(name);
            }
        }

        String[] retval = new String[retList.size()];
        retList.toArray(retval);

        log.debug("Returning " + retval.length + " objects.");
        return retval;
    }

    private URL getObjectUrl(String objectType, String objectName) throws InvalidPersistenceException
    {
        // The code base is joined directly to the sterilized type, an underscore and the
        // sterilized name; a null name leaves only the type prefix.
        String urlString = CODE_BASE.toString() 
            + FileUtil.sterilizeFileName(objectType) 
            + "_" 
            + (objectName != null ? FileUtil.sterilizeFileName(objectName) : "");
        try
        {
            return new URL(urlString);
        }
        catch(MalformedURLException mue)
        {
            throw new InvalidPersistenceException("Object '" + objectName + " could not be read from '"
                + urlString + "' because URL is malformed.",mue);
        }
    }

    private static void handleIOException(String objectName, String operation, URL oid, IOException ioe) throws InvalidPersistenceException
    {
        throw new InvalidPersistenceException("Object '" + objectName
            + " could not be " + operation + " '" + oid + "' because an IO error occurred.",ioe);
    }
}
