/*
 * Command-line tool that checks a Directory Service store directory and prepares a backup copy of
 * it to be started. The private constructor does all the work in order: it checks the directory
 * layout, reads the version file and requires version 8, and requires a backup_state marker
 * whenever a lock or dsisopen marker is present. It then deletes those markers, writes a fresh
 * backup_version element stamped with the current time, and deletes the subscribers file if it
 * cannot be read back. Each stored object is a one-entry HashMap keyed by a base name, either
 * serialized directly or, when a password is given, serialized and then PBE-encrypted into a byte
 * array; convertObjectToBytes, readEncryptedData and getObject convert between these forms. Most
 * failures print a message and end the process with status 1.
 */
package com.bradetec.mf.framework.directory;

import com.bradetec.mf.common.config.IAttributeSet;
import com.bradetec.mf.common.config.IElementIdentity;
import com.bradetec.mf.common.config.impl.EntityName;
import com.bradetec.mf.common.dirconfig.ElementFactory;
import com.bradetec.mf.common.dirconfig.IDirElement;
import com.bradetec.mf.framework.agent.PBE;
import com.bradetec.mf.framework.directory.storage.DSEncryptionException;
import com.bradetec.mf.framework.directory.storage.IStorage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Application used to modify backup copy of the Directory Service storage so it can be started.
 */
public final class PrepareDSBackupToOnline
{


    private IStorage m_storage;
    /**
     * Null means the store is treated as unencrypted; this choice selects the plain or encrypted
     * format for every read and write below.
     */
    private String m_password = null;



    public static void main(String[] args) throws Exception
    {
        // printUsage calls System.exit(1), so with no arguments or "?" the constructor is never
        // reached.
        if (args.length == 0 ||  args[0].equals("?"))
        {
            printUsage();
        }
        
        try
        {        
            // The constructor does all the work; an exception escaping it is printed here and ends
            // the process with status 1.
            new PrepareDSBackupToOnline(args);
        } 
        catch (Exception e)
        {
            e.printStackTrace();
            System.exit(1);
        }
        
    }



    /**
     * args[0] is the store directory; the password is taken only when exactly two arguments are
     * given, so with three or more it stays null and the store is treated as unencrypted.
     */
    private PrepareDSBackupToOnline(String[] args) 
        throws Exception
    {
        System.err.println("Validating the directory store...");
        
        // validate input parameters
        if (args.length == 2)
        {
            m_password = args[1];
        }

        // does directory exist
        File dsDir = new File(args[0]);
        // Each validation failure exits with status 1 at once instead of throwing, so later steps
        // may assume the checked files exist.
        if (!dsDir.exists())
        {
            System.err.println(args[0] + " directory does not exist.");
            System.exit(1);
        }     
        // is a directory
        if (!dsDir.isDirectory())
        {
            System.err.println(args[0] + " is not a directory.");
            System.exit(1);
        }
        // if DS storage
        File dataDir = new File(dsDir, "data");
        File dataTrDir = new File(dsDir, "data.tr");
        File trDir = new File(dsDir, "tr");
        // data and data.tr must be directories, while tr only has to exist and may be a plain
        // file.
        if (!dataDir.exists() || !dataDir.isDirectory() || 
            !dataTrDir.exists() || !dataTrDir.isDirectory() || 
            !trDir.exists())
        {
            System.err.println(args[0] + " is not a valid Directory Service store.");
            System.exit(1);
        }
        
        File systemDir = new File(dataDir, "_MFSystem");
        if (!systemDir.exists() || !systemDir.isDirectory())
        {
            System.err.println(args[0] + " is not a valid Directory Service store.");
            System.exit(1);
        }

        // read version, password will be checked here
        ObjectInputStream    objectSin        = null;
        IElementIdentity    versionElementID =  null;
        IDirElement            versionElement    =  null;
        
        // The version file holds two serialized objects in order: the element identity, then the
        // element, each wrapped as described in the overview.
        File versionFile = new File(systemDir, "version");
        try
        {
            objectSin = new ObjectInputStream(new BufferedInputStream(new FileInputStream(versionFile)));

            Object inS = objectSin.readObject();
            // The type of the first object reveals the format: byte[] means encrypted and HashMap
            // means plain. A mismatch with whether a password was given throws
            // DSEncryptionException, which the catch below prints before exiting; a wrong password
            // only shows up when decryption or deserialization fails.
            if (m_password == null && inS instanceof byte[])
            {
                throw new DSEncryptionException("Storage data is encrypted. Password must be specified.");
            }
            if (m_password != null && inS instanceof HashMap)
            {
                throw new DSEncryptionException("Storage data is not encrypted. Invalid password.");
            }
            if (m_password == null) 
            {
                versionElementID = (IElementIdentity) getObject((HashMap)inS);
                versionElement = (IDirElement) getObject((HashMap)objectSin.readObject());
            } 
            else 
            {
                versionElementID = (IElementIdentity) getObject(readEncryptedData(inS));
                versionElement = (IDirElement) getObject(readEncryptedData(objectSin.readObject()));
            }
            
            IAttributeSet attributes = versionElement.getAttributes();
            Integer dsVersion = (Integer)attributes.getAttribute("VERSION");
            // A missing VERSION attribute gives a NullPointerException here, which the catch below
            // also turns into exit status 1.
            if (dsVersion.intValue() != 8)
            {
                System.err.println("The directory service storage version mismatches the version of the software.\n"+
                                    "Storage version is: " + dsVersion + ". Software version is: " + 8 + ".");
                System.exit(1);
            }
        } 
        catch (Exception e)
        {
            System.err.println(e);
            System.exit(1);
        }
        finally
        {
            closeObjectSin( objectSin );
        }

        // check that the directory is a backup instance
        File lockFile = new File(systemDir, "lock");
        File openFile = new File(systemDir, "dsisopen");
        File backupFile = new File(systemDir, "backup_state");
        // The marker test accepts a copy that has none of lock, dsisopen and backup_state, and a
        // copy that has backup_state; only lock or dsisopen without backup_state is rejected.
        if ((lockFile.exists() ||  openFile.exists()) && !backupFile.exists())
        {
            System.err.println(args[0] + " is not a valid backup copy instance. " + 
                               "The directory Service must be put in a 'backup state' when the copy is created."); 
            System.exit(1);
        }
        
        // delete special files
        lockFile.delete();
        openFile.delete();
        backupFile.delete();

        System.err.println("...validation complete.");
        System.err.println("Modifying the backup version...");

        // create backup_version
        File backupVersionFile = new File(systemDir, "backup_version");
        backupVersionFile.delete();
        
        IDirElement    backupVersionElement = ElementFactory.createElement("/_MFSystem/backup_version", "backup_version", "2.0");
        IAttributeSet attributes = backupVersionElement.getAttributes();
        // The element carries the creation time in milliseconds as a Long.
        attributes.setLongAttribute("BACKUP_VERSION", new Long(System.currentTimeMillis()));

        // the base name of the backup_version element is the key in the written maps
        String name = null;
        try
        {
            name = new EntityName(backupVersionElement.getIdentity().getName()).getBaseName();
        }
        catch (Exception e)
        {
            // exception should not be thrown if backup copy was generated by the DS
            throw new Error(e.toString()); 
        }
            
        // Same two-object layout as the version file, and encrypted exactly when the version file
        // was, so the store reads both files the same way.
        ObjectOutputStream    objectSout       = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(backupVersionFile)));
        if (m_password != null) 
        {
            objectSout.writeObject(convertObjectToBytes(name, backupVersionElement.getIdentity()));
            objectSout.writeObject(convertObjectToBytes(name, backupVersionElement));
        } 
        else 
        {
            // Capacity 1 with load factor 1 fits the single entry each map holds.
            HashMap ids = new HashMap(1,1);
            HashMap elements = new HashMap(1,1);
            ids.put(name, backupVersionElement.getIdentity());
            elements.put(name, backupVersionElement);
            objectSout.writeObject(ids);
            objectSout.writeObject(elements);
        }
        objectSout.close();
        // Reset so the subscribers step closes only its own stream; the version stream was already
        // closed in the finally above.
        objectSin = null;
        // prepare the subscribers file for work
        File subscribersFile = new File(systemDir, "subscribers");
        try 
        {
            // The subscribers objects are read only to prove the file can be parsed in the store's
            // current format; the values themselves are not used.
            IElementIdentity subscribersElementID =  null;
            IDirElement subscribersElement = null;
            objectSin = new ObjectInputStream(new BufferedInputStream(new FileInputStream(subscribersFile)));
            // read the file
            if (m_password == null) {
                subscribersElementID = (IElementIdentity) getObject((HashMap)objectSin.readObject());
                subscribersElement = (IDirElement) getObject((HashMap)objectSin.readObject());
            } else {
                subscribersElementID = (IElementIdentity)getObject(readEncryptedData(objectSin.readObject()));
                subscribersElement = (IDirElement)getObject(readEncryptedData(objectSin.readObject()));
            }
            
        } catch (Exception e) 
        {
            // if the subscribers file cannot be read or written, it should be deleted.
            // if the file exists after the backup, it may be invalid
            // The stream is closed first, as an open file may not be deletable.
            closeObjectSin(objectSin);
            objectSin = null;
            // A missing subscribers file also lands here through FileNotFoundException, and
            // deleting a file that does not exist does nothing.
            subscribersFile.delete();
        } finally
        {
            // After the catch has run objectSin is null, so the stream is not closed twice.
            closeObjectSin(objectSin);
        }

        System.err.println("...modification complete - " + args[0] + " is ready for use.");

    }




    /**
     * Close input object stream.
     * @param objectSin The input stream to close.
     * @throws IOException
     */
    private static void closeObjectSin(ObjectInputStream objectSin)    throws IOException
    {
        if (objectSin != null)
        {
            objectSin.close();
        }
    }
    



    /**
     * Inverse of readEncryptedData: wraps elmntData in a one-entry HashMap under name, serializes
     * that map, and encrypts the bytes with m_password.
     */
    private byte[] convertObjectToBytes(String name, Object elmntData) 
        throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ObjectOutputStream objectOut = new ObjectOutputStream(out);
        HashMap data = new HashMap(1, 1);
        data.put(name, elmntData);
        objectOut.writeObject(data);

        byte[]    encBytes = PBE.encrypt(out.toByteArray(), m_password);
        out.close();
        return encBytes;
    }




    /**
     * A HashMap here means a plain object was found while a password was given, which is rejected;
     * otherwise the input is cast to byte[], decrypted, and deserialized back into the one-entry
     * map. Any exception from PBE.decrypt or deserialization propagates to the caller.
     */
    private HashMap readEncryptedData(Object input) 
        throws Exception 
    {
        if (input instanceof HashMap) 
        {
            throw new DSEncryptionException("Could not backup the Directory Storage because of a wrong or missing encryption password.");
        }
        byte[] bytes = PBE.decrypt((byte[])input, m_password);
        ByteArrayInputStream in = new ByteArrayInputStream(bytes);
        ObjectInputStream object = new ObjectInputStream(in);
        return (HashMap)object.readObject();
    }



    /**
     * Returns the value under the first key, which is the only entry in maps written by this tool;
     * an empty map makes Iterator.next throw NoSuchElementException.
     */
    private Object getObject (HashMap map) 
    {
        Iterator i = map.keySet().iterator();
        return map.get(i.next());
    }
    




    /**
     * Exits with status 1 after printing.
     */
    private static void printUsage()
    {
        System.err.println();
        System.err.println("Usage: com.bradetec.mf.framework.directory.PrepareDSBackupToOnline <ds-directory> [<password>]");
        System.err.println();
        System.err.println("Where: <ds-directory>       the name of the directory that contains the backup copy. Required.");
        System.err.println("Where: <password>           the password used to encrypt the Directory Service storage.");
        System.exit(1);
    }
}
