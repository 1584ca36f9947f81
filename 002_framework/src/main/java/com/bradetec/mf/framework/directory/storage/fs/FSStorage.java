/*
 * Stores directory elements and binary blobs as files under a domain directory on the local file
 * system, resolving each entity name to a path below a data directory. Element calls go through
 * fileForName and, for names under packed directories, the inner Mapper, which folds many element
 * names into a small set of bucket files; the FileManager then reads or writes the elements inside
 * that file. Directory creation and deletion and most blob changes are reported to the
 * FSTransactionManager before the file-system change, and transaction start, commit and rollback
 * are delegated to it. A constructor must finish init before any other call, because every method
 * relies on the directories and managers it sets.
 */
package com.bradetec.mf.framework.directory.storage.fs;

import com.bradetec.mf.common.config.ConfigException;
import com.bradetec.mf.common.config.IElementIdentity;
import com.bradetec.mf.common.config.IIdentity;
import com.bradetec.mf.common.config.impl.DirIdentity;
import com.bradetec.mf.common.config.impl.EntityName;
import com.bradetec.mf.common.dirconfig.IDirElement;
import com.bradetec.mf.common.dirconfig.IDirIdentity;
import com.bradetec.mf.framework.directory.ILogger;
import com.bradetec.mf.framework.directory.storage.IStorage;
import com.bradetec.mf.framework.directory.storage.PackedDirUtil;
import com.bradetec.mf.framework.directory.storage.ParentDirDoesNotExistException;
import com.bradetec.mf.framework.directory.storage.StorageException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

//FIXME: should create directory be a code in set. if yes, slightly change in createDirectory

public class FSStorage implements IStorage
{
	/**
	 * Named after the domain (see getDomain); holds the data directory and the transactions file.
	 */
	private File m_domainDir = null;
	/**
	 * Root that entity names are resolved against once their first character is dropped.
	 */
	private File m_dataDir = null;

	/**
	 * The same instance is handed to m_fileManager in init, so element writes and direct directory
	 * or blob changes report to one transaction manager.
	 */
	private FSTransactionManager m_trManager;
	private FileManager m_fileManager;
	private Mapper m_mapper;
	private ILogger m_logger;

	/**
	 * Chunk size used by copyBlob, and the read length of getBlob(EntityName).
	 */
	private static int COPY_CHUNK_SIZE = 1000000 ;
	/**
	 * Suffix of the transactions file; with data directory "data" the file is "data.tr" in the
	 * domain directory.
	 */
	public static final String TR_FILE_POSTFIX = "tr";
	

	public FSStorage(String hostDirName, String domainName, boolean doSync) throws StorageException {
		init(hostDirName, domainName, "data", null, doSync, true);
	}
	   
	public FSStorage(String hostDirName, String domainName, String dataDirName, boolean doSync) throws StorageException {
		init(hostDirName, domainName, dataDirName, null, doSync, true);
	}
	
	public FSStorage(String hostDirName, String domainName, String dataDirName, String password, boolean doSync) throws StorageException {
		init(hostDirName, domainName, dataDirName, password, doSync, true);
	}

	/**
	 * Syncing is off, and the transactions file is a fixed name rather than one derived from the
	 * data directory name.
	 */
	public FSStorage(String hostDirName, String domainName, String dataDirName) throws StorageException {
		init(hostDirName, domainName, dataDirName, null, false, false);
	}
	
	/**
	 * Also passed to the file manager if init has already created it.
	 */
	public void setLogger(ILogger logger) {
		m_logger = logger;
		if(m_fileManager != null)
			m_fileManager.setLogger(logger);
	}

	/**
	 * Checks the names, creates the domain and data directories when missing, then builds the
	 * mapper, the transaction manager and the file manager in that order, since the file manager
	 * needs the transaction manager.
	 */
	private void init(String hostDirName, String domainName, String dataDirName, String password, boolean doSync, boolean haveTrManager) throws StorageException {

        if((domainName == null) || (domainName.length() == 0))
            throw new StorageException("A domain name is missing.");
        if((hostDirName == null) || (hostDirName.length() == 0))
            throw new StorageException("A host directory name is missing.");
                
		File hostDir = new File(hostDirName);
		// The host directory is only checked, never created; the domain and data directories are
		// each made with a single mkdir, so they must be direct children of existing directories.
		if(!hostDir.exists())
			throw new StorageException("Directory '" + hostDirName + ", does not exist.");

		m_logger = null; // can be set only after creating the directory.
		
		m_domainDir = new File(hostDir, domainName);
		if(!m_domainDir.exists())
			if(m_domainDir.mkdir() == false)
				throw new StorageException("Cannot create the root directory '" + m_domainDir.getPath() + "'.");
		if(!m_domainDir.canWrite())
			throw new StorageException("No write permission in directory '" + m_domainDir.getPath() + "'.");

		m_dataDir = new File(m_domainDir, dataDirName);
		if(!m_dataDir.exists())
			if(m_dataDir.mkdir() == false)
				throw new StorageException("Cannot create the data directory '" + m_dataDir.getPath() + "'.");
		m_mapper = new Mapper();
		
		File transactionsFile = null;
		// The choice of transactions file is the only difference haveTrManager makes here.
		if(haveTrManager)
			transactionsFile = new File(m_domainDir, dataDirName + "." + TR_FILE_POSTFIX);
		else
			transactionsFile = new File(m_domainDir, "_TR_FILE_DOES_NOT_EXIST");
		m_trManager = new FSTransactionManager(transactionsFile, m_dataDir, doSync);
		try {
			// Any failure building the file manager, including from the password, is rethrown as a
			// StorageException carrying the cause.
			m_fileManager = new FileManager(password, m_trManager);
		} catch (Exception e) {
			// TODO should this throw "security exception"?
			throw new StorageException(e.getMessage(), e);
		}
	}
    
    public String getDomain() {
        return m_domainDir.getName();
    }


	/**
	 * Resolves through the mapper, so a packed name maps to its bucket file. Returns null when the
	 * file is missing or is a directory, while a missing parent directory throws
	 * ParentDirDoesNotExistException instead.
	 */
	public synchronized IDirElement getElement(EntityName elementName) throws StorageException {
		File elementFile = fileForName(elementName, true, m_mapper);
		if(!elementFile.exists() || elementFile.isDirectory())
			return null;
		return m_fileManager.getElement(elementFile, elementName);
	}
    
	/**
	 * Same lookup as getElement, but returns every element stored in the resolved file, or an
	 * empty array when there is none.
	 */
	public synchronized IDirElement[] getElements(EntityName elementName) throws StorageException {
		File elementFile = fileForName(elementName, true, m_mapper);
		if(!elementFile.exists() || elementFile.isDirectory())
			return new IDirElement[0];
		return m_fileManager.getElements(elementFile);
	}
    
	/**
	 * Reads each regular file in the directory, bucket files included, and flattens their elements
	 * into one array; subdirectories are skipped.
	 */
	public IDirElement[] getAllElements(EntityName dirName) throws StorageException {
		// TODO: should this fail if the indicated path doesn't point to a directory?
		
		File[] kids = listKids(dirName);
		ArrayList elementObjects = new ArrayList();
		for(int i = 0; i < kids.length; i++)
			if(kids[i].isFile()) {
				Object[] elementsObj = m_fileManager.getElements(kids[i]);
				for(int j = 0; j < elementsObj.length; j++)
					elementObjects.add(elementsObj[j]);
			}
		return (IDirElement[])elementObjects.toArray(new IDirElement[elementObjects.size()]);
	}

	/**
	 * Collects the identities stored in each regular file of the directory; subdirectories are
	 * skipped.
	 */
	public IElementIdentity[] listElements(EntityName dirName) throws StorageException {
		File[] kids = listKids(dirName);
		ArrayList elementIds = new ArrayList();

		for(int i = 0; i < kids.length; i++)
            if(kids[i].isFile())
                addIds(kids, i, elementIds);

		return (IElementIdentity[])elementIds.toArray(new IElementIdentity[elementIds.size()]);
	}

	public IDirIdentity[] listDirectories(EntityName dirName) throws StorageException {
		File[] kids = listKids(dirName);
		ArrayList dirIdObjects = new ArrayList();

		for(int i = 0; i < kids.length; i++)
            if(kids[i].isDirectory())
                dirIdObjects.add(createDirID(dirName, kids[i].getName()));
                
        IDirIdentity[] dirIds = new IDirIdentity[dirIdObjects.size()];
        for(int i = 0 ; i< dirIdObjects.size(); i++)
            dirIds[i] = (IDirIdentity)dirIdObjects.get(i);
		return dirIds;
	}

    /**
     * Lists subdirectories as directory identities and files as the element identities they
     * contain; an entry that is neither aborts the whole listing.
     */
    public IIdentity[] listAll(EntityName dirName) throws StorageException {
        File[] kids = listKids(dirName);        
        ArrayList kidObjects = new ArrayList();

        for (int i = 0; i < kids.length; i++)
            if(kids[i].isDirectory())
                kidObjects.add(createDirID(dirName, kids[i].getName()));
            else if (kids[i].isFile())
                addIds(kids, i, kidObjects);
            else
                throw new StorageException("Unknown file type for '" + kids[i].getName() + "' in directory '" + 
                    dirName.getName() + "'.");

        return (IIdentity[])kidObjects.toArray(new IIdentity[kidObjects.size()]);
    }

    /**
     * Takes the array and an index rather than the file itself; only fileList[i] is read.
     */
    private void addIds( File[] fileList, int i, ArrayList objects)  throws StorageException
    {
		Object[] ids = m_fileManager.getIds(fileList[i]);
		for(int j = 0; j < ids.length; j++ )
            objects.add(ids[j]);
    }

	public synchronized IElementIdentity deleteElement(EntityName elementName) throws StorageException {
		return deleteElement(elementName, false);
	}
	
	/**
	 * With force, any StorageException from the file manager is replaced by a plain delete of the
	 * resolved file and a null result. Errors from resolving the name, such as a missing parent,
	 * occur before the try and propagate even with force.
	 */
	public synchronized IElementIdentity deleteElement(EntityName elementName, boolean force) throws StorageException {
		File elementFile = fileForName(elementName, true, m_mapper);
		try{
			return m_fileManager.deleteElement(elementFile, elementName);
		} catch (StorageException e) {
				if(force) {
					elementFile.delete();
					return null;
				}
			throw e;
		}
	}
    
	/**
	 * Names are grouped by target bucket file, so each file is handled by one file-manager call.
	 * Because grouping runs first, names with differing parents throw before anything is deleted.
	 * Group order follows HashMap iteration and is not fixed.
	 */
	public synchronized IElementIdentity[] deleteElements(EntityName[] elementNames) throws StorageException {
		if(elementNames.length == 0)
			return new IElementIdentity[0];
			
		HashMap groups = groupElementNames(elementNames);
		Iterator iterator = groups.keySet().iterator();
		ArrayList allDeletedElements = new ArrayList();
		while (iterator.hasNext()) {
			File file = (File) iterator.next();
			ArrayList group = (ArrayList) groups.get(file);
			IElementIdentity[] deletedIDs = m_fileManager.deleteElements(file, (EntityName [])group.toArray(new EntityName[group.size()]));
			for(int i = 0 ; i < deletedIDs.length ; i++)
				allDeletedElements.add(deletedIDs[i]);
		}
		IElementIdentity[] result = new IElementIdentity[allDeletedElements.size()];
		allDeletedElements.toArray(result);
		return result;
	}

	public void createDirectory(EntityName dirName) throws StorageException {
		createDirectory(dirName, false);
	}

	private void createDirectory(EntityName dirName, boolean createParent) throws StorageException {
		createDirectory(m_dataDir, dirName, createParent, m_trManager);
	}

	public boolean directoryExists(EntityName dirName) {
		return directoryExists(m_dataDir, dirName);
	}

	/**
	 * Resolves without the mapper since directories are never hashed. A missing directory is a
	 * no-op. The transaction manager is told before the delete, and a failed delete is reported as
	 * "not empty" when entries remain, otherwise as a generic failure.
	 */
	public void deleteDirectory(EntityName dirName) throws StorageException {
		File dir = fileForName(dirName, true, null);
		if(!dir.exists())
			return;
		m_trManager.deleteDirectory(dirName.getName());
		if (!dir.delete()) {
			File[] kids = listKids(dirName);
			if(kids.length > 0)
				throw new StorageException("'" + dirName.getName() + "' is not empty - cannot be deleted.");
			throw new StorageException("Cannot delete directory '" + dirName.getName() + "'.");
		}
		return;
	}

	public synchronized void setElement(EntityName elementName, IDirElement element) throws StorageException {
		setElement(elementName, element, false);
	}

	/**
	 * With createPath, a missing parent chain is created recursively and the name is resolved
	 * again without the parent check; without it, or on any other StorageException, the exception
	 * propagates.
	 */
	public synchronized void setElement(EntityName elementName, IDirElement element, boolean createPath) throws StorageException {
		File elementFile = null;
		try {
			elementFile = fileForName(elementName, true, m_mapper);
		} catch(StorageException pe) {
			if(createPath && (pe instanceof ParentDirDoesNotExistException)) {
				try {
					createDirectory(new EntityName(elementName.getParent()), true);
				} catch(ConfigException e) {
					// Cannot happen - parent of element is a parent, so it is not the root
					throw new Error(e.toString(), e);
				}
				elementFile = fileForName(elementName, false, m_mapper);
			} else
				throw pe;
		}
		m_fileManager.setElement(elementFile, element);
		return;
	}

	public synchronized void setElements(IDirElement[] elements, boolean createPath) throws StorageException {
		if(elements.length == 0)
			return;
		// The directory of the first element decides where the whole batch goes; groupElements
		// later rejects elements with another parent.
		EntityName checkName = getEntity(elements[0].getIdentity().getName());
		EntityName dirName = getEntity(checkName.getParent());
		
		// FIXME: what's the meaning of createPath here?
		if(!directoryExists(dirName))
			if(createPath)
				createDirectory(dirName, true);
			else
				throw new StorageException(dirName + " doesn't exist.");
				
		// Grouping by bucket file lets each file be written once with all its elements.
		HashMap groups = groupElements(checkName, elements);
		Iterator i = groups.keySet().iterator();
		while (i.hasNext()) {
			File file = (File) i.next();
			ArrayList group = (ArrayList) groups.get(file);
			m_fileManager.setElements(file, (IDirElement[])group.toArray(new IDirElement[group.size()]));
		}
	}

	/**
	 * Does nothing; close is the method that closes the transaction manager.
	 */
	public void closeTransactionManager(){
	}



    /**
     * Turns entity names into files; names under a packed directory share bucket files named by
     * hashFunction instead of getting one file each.
     */
    private class Mapper {
        /**
         * Number of buckets, so packed names map to "_MF0" through "_MF63".
         */
        private int m_index = 64;
        
        /**
         * A packed name keeps its parent but its base name is replaced by the bucket name; any
         * other name maps straight to its path.
         */
        File getFile(File dataDir, EntityName entityName) {
			if(PackedDirUtil.underPackedDir(entityName)) {
				String path = entityName.getParentEntity().createChild(hashFunction(entityName.getBaseName())).getName();
				// Dropping the first character makes the absolute name relative to dataDir.
				return new File(dataDir, path.substring(1));
			} else
				return new File(dataDir, entityName.getName().substring(1));
        }
		
        // Folds the name's hash code into one of m_index file buckets
        private String hashFunction(String elementName) {
            // Negating and then masking with 255 keep each byte term in 0..255, so the XOR and the
            // modulo always give 0..63. Example: hash 305419896 (0x12345678) gives
            // 0x78^0x56^0x34^0x12 = 8, hence "_MF8".
            int fileIndex = elementName.hashCode();
            if(fileIndex <0)
                fileIndex = (-1*fileIndex);
            int hash =fileIndex;
            int hashShift1 = hash/256;
            int hashShift2 = hashShift1/256;
            int hashShift3 = hashShift2/256;
            fileIndex = ((hash&255)^(hashShift1&255)^(hashShift2&255)^(hashShift3&255)) % m_index;
            return "_MF" + fileIndex;
        }
    }

	public void close() throws StorageException {
		if(m_trManager != null)
			m_trManager.close();
	}

	
	private File fileForName(EntityName entityName, boolean checkParent, Mapper mapper) throws StorageException {
		return fileForName(m_dataDir, entityName, checkParent, mapper);
	}
	
	/**
	 * With checkParent the parent is resolved without a mapper, as directories are never hashed,
	 * and must exist or ParentDirDoesNotExistException is thrown. A ConfigException from building
	 * the parent name is turned into an Error. A null mapper maps the name straight to its path.
	 */
	static File fileForName(File dataDir, EntityName entityName, boolean checkParent, Mapper mapper) throws StorageException {
		if(checkParent) {
			File parentDir = null;
			try {
				parentDir = fileForName(dataDir, new EntityName(entityName.getParent()), false, null);
			} catch (ConfigException e) {
				throw new Error(e.toString(), e);
			}
			if(!parentDir.exists())
				throw new ParentDirDoesNotExistException("Directory '" + parentDir.getName() + "' does not exist.");
		}
        if(mapper == null)
            return new File(dataDir, entityName.getName().substring(1));
         else
            return mapper.getFile(dataDir, entityName);
	}

	/**
	 * Throws when the path is missing or is not a directory; the entries come back in whatever
	 * order File.list gives.
	 */
	private File[] listKids(EntityName dirName) throws StorageException {
		File dirFile = fileForName(dirName, false, null);
		if(!dirFile.exists())
			throw new StorageException("Directory '" + dirName.getName() + "' does not exist.");
		if(!dirFile.isDirectory())
			throw new StorageException("'" +  dirName.getName() + "' is not a directory.");
		String[] kidNames = dirFile.list();
		File[] files = new File[kidNames.length];
		for(int i = 0; i < kidNames.length; i++)
			files[i] = new File(dirFile, kidNames[i]);
		return files;
	}

	/**
	 * The root name has length 1 and already ends the prefix, so "/" and "a" give "/a" while "/x"
	 * and "a" give "/x/a".
	 */
	private IDirIdentity createDirID(EntityName parent, String name) throws StorageException{
		String parentName = parent.getName();
		String prefix = parentName.length() == 1 ? parentName : parentName + "/";
		return new DirIdentity(prefix + name);
	}

	/**
	 * Blobs are resolved without the mapper, and missing parents are created. The transaction
	 * manager is told of a delete or a new element, depending on whether the file exists, before
	 * the file is overwritten whole.
	 */
	public void setBlob(EntityName blobName, byte[] blob) throws StorageException {
		File elementFile = retrieveFile(blobName);

		if(elementFile.exists())
			m_trManager.deleteElement(blobName);
		else
			m_trManager.newElement(blobName.getName());

		try (FileOutputStream fileOut = new FileOutputStream(elementFile)) {
			fileOut.write(blob);
		} catch (IOException e) {
			throw new StorageException("Could not write binary attachment '" + blobName.getName() + "':" + e.toString(), e);
		}
		return;
	}
	
	public void appendBlob(EntityName entityName, byte[] blobBytes, int from) throws StorageException {
		 appendBlob(entityName, blobBytes, 0, blobBytes.length, from);
	}
	/**
	 * from is the byte offset the data lands at. At 0 an existing blob is deleted first, so the
	 * write starts a fresh file; otherwise the file length must equal from. That mismatch is an
	 * Error, which the catch below does not intercept, while other failures become
	 * StorageException.
	 */
	public void appendBlob(EntityName entityName, byte[] blobBytes,int blobOff, int blobLen, int from) throws StorageException {
		try { 
			File blobFile = retrieveFile(entityName);

			if(((from==0) && blobFile.exists()))
				deleteBlob(entityName);
			
			if ((from !=0) && (blobFile.length() != from))
				throw new Error("Cannot append to a blob in the middle of a file");

			// Opened in append mode so earlier chunks are kept.
			try (FileOutputStream blobStream = new FileOutputStream(blobFile.getAbsolutePath(), true)) {
				blobStream.write(blobBytes, blobOff, blobLen);
			}

		} catch (Exception e){
			e.printStackTrace();
			throw new StorageException(e.toString(), e); 
		} 
	}

	/**
	 * Resolves a blob path and creates the missing parent chain when the parent directory does not
	 * exist; any other StorageException propagates.
	 */
	private File retrieveFile(EntityName entityName) throws Error, StorageException {
		File blobFile = null;

		try {
			blobFile = fileForName(entityName, true, null);
		}catch (StorageException pe) {
			if(pe instanceof ParentDirDoesNotExistException){
				try {
					createDirectory(new EntityName(entityName.getParent()), true);
				} catch(ConfigException e) {
					// Cannot happen - parent of element is a parent, so it is not the root
					throw new Error(e.toString(), e);
				}
				blobFile = fileForName(entityName, false, null);
			}
			else
				throw pe;
		}
		return blobFile;
	}

	/**
	 * Resolves without a parent check or mapper; a StorageException is turned into an Error, so
	 * callers need not declare it.
	 */
	public File blobToFile(EntityName blobName){
		try {
			return fileForName(blobName, false, null);
		} catch(StorageException e) {
			throw new Error(e.toString(), e);
		}
	}

	/**
	 * File.length gives 0 for a missing file, so a blob that does not exist reports size 0.
	 */
	public long getBlobSize(EntityName blobName) throws StorageException {
        File blobFile = fileForName(blobName, false, null);
        if(blobFile != null){
            return blobFile.length();
        }
        return 0;
	}

	public byte[] getBlob(EntityName blobName) throws StorageException {
		return getBlob(blobName, 0, COPY_CHUNK_SIZE); //FIXME - is this the right value???
	}
	/**
	 * Returns null for a missing blob. The length is clipped at the end of the file: for a
	 * 2500-byte file, offset 2000 and length 1000 give a 500-byte array. The bytes are read with a
	 * single read call.
	 */
	public byte[] getBlob(EntityName blobName, int offset, int length) throws StorageException {
	    byte[] fileByteArray = null;
	    
        try {
        	File blobFile = blobToFile(blobName);
        	if(!blobFile.exists())
        		return null;
            try (RandomAccessFile blobInputStream = new RandomAccessFile(blobFile, "r")) {
                if((offset+length) >= blobFile.length())
                    fileByteArray = new byte[(int)(blobFile.length()-offset)];
                else 
                    fileByteArray = new byte[length];
        		
                blobInputStream.seek(offset);
                if (fileByteArray.length != 0)
                    blobInputStream.read(fileByteArray, 0, fileByteArray.length);
            }
        } catch(Exception e) {
            throw new StorageException(e.toString(),e);
        }
        return fileByteArray;
	}

	/**
	 * The parent directory must exist. The transaction manager is told before the file is removed,
	 * and any StorageException is rethrown with the blob name added.
	 */
	public void deleteBlob(EntityName blobName) throws StorageException {
		try {
			File blobFile = fileForName(blobName, true, null);
            m_trManager.deleteElement(blobName);
			blobFile.delete();
			return;
		} catch(StorageException e){
			throw new StorageException("Unable to delete blob '" + blobName.getName() +
					"', blob may be in use - " + e.toString(), e);
		}
	}

	
    /**
     * Copies in COPY_CHUNK_SIZE pieces through getBlob and appendBlob, so the target's length
     * matches the offset before each append; the first append at offset 0 deletes any existing
     * target. For 2,500,000 bytes the loop copies at offsets 0 and 1,000,000, then the final call
     * copies the last 500,000 at 2,000,000. A missing source copies nothing.
     */
    public void copyBlob (EntityName fromBlobName, EntityName toBlobName) throws StorageException {
    	int offset = 0;
        File blobFile = blobToFile (fromBlobName);
        if(blobFile.exists()){
            FileInputStream inS;
            try {
                inS = new FileInputStream(blobFile);
                int available = inS.available();
                inS.close();
                byte[] blobPiece;
                while (offset + COPY_CHUNK_SIZE < available) {
                    blobPiece = getBlob (fromBlobName, offset, COPY_CHUNK_SIZE);
                    appendBlob(toBlobName, blobPiece, offset);
                    offset += COPY_CHUNK_SIZE;
                }
                blobPiece = getBlob (fromBlobName, offset, COPY_CHUNK_SIZE);
                appendBlob(toBlobName, blobPiece, offset);
            } catch (IOException ioEx) {
                throw new StorageException (ioEx.toString(), ioEx);
            }
        }
    }
    /**
     * Collection operations are not supported by this storage and always throw.
     */
    public String [] collectionToStringArray (String name) throws StorageException {
    	throw new StorageException ("Not Implemented");
    }
	public void removeFromCollection(String name, String elementName) throws StorageException {
		throw new StorageException ("Not Implemented");
	}
	public void removeFromCollection(String name, String[] elementNames) throws StorageException {
		throw new StorageException ("Not Implemented");
	}
	public void addToCollection(String name, String element) throws StorageException {
		throw new StorageException ("Not Implemented");
	}
	public void createCollectionIfNotCreated(String name) throws StorageException {
		throw new StorageException ("Not Implemented");
	}
	/**
	 * Transaction control is delegated to the transaction manager.
	 */
	public void startTransaction() throws StorageException {
		m_trManager.startTransaction();
	}
	public void commitTransaction() throws StorageException {
		m_trManager.commit();
	}
	public void rollbackTransaction() throws StorageException {
		m_trManager.rollback();
	}
    
    public void closeFiles() throws StorageException {
        m_trManager.closeFiles();
    }
    
    public void openFiles() throws StorageException {
        m_trManager.openFiles();
    }

	/**
	 * Does nothing.
	 */
	public void backup(String dirName) {
	}

	/**
	 * Any exception from EntityName is swallowed, leaving the result null.
	 */
	private EntityName getEntity(String name) {
		EntityName entity = null;
		try {
			entity = new EntityName(name);
		} catch (Exception e) {
                            // Cannot happen, could have been created...
		}
		return entity;
	}

	/**
	 * Buckets the elements by the file the mapper gives them; File equality on the path puts
	 * elements sharing a bucket in one list. Throws as soon as an element's parent differs from
	 * checkName's parent.
	 */
	private HashMap groupElements(EntityName checkName, IDirElement[] elements) throws StorageException {
		// TODO: we maybe can check if we can do better than building all the groups and instead use several buffers 
		// TODO: moreover, we can optimize if all the names are "within" a directory so we don't need 
		//          to to a complete check on every mapping

		HashMap groups = new HashMap();
		String parentName = checkName.getParent();

		for(int i =0; i< elements.length; i ++) {
			ArrayList list = null;
			EntityName name = getEntity(elements[i].getIdentity().getName());

			if(!parentName.equals(name.getParent()))
				throw new StorageException ("All the elements must reside in the same directory.");

            File file = m_mapper.getFile(m_dataDir, name);
			list = initList(file, groups);

			list.add(elements[i]);
		}
		return groups;
	}

	/**
	 * Same grouping as groupElements but for bare names, using the first name's parent as the one
	 * every name must share.
	 */
	private HashMap groupElementNames(EntityName[] names) throws StorageException {
		if(names.length == 0)
			return new HashMap();
		EntityName checkName = names[0];

		HashMap groups = new HashMap();
		String parentName = checkName.getParent();

		for(int i =0; i< names.length; i ++) {
			ArrayList list = null;

			if(!parentName.equals(names[i].getParent()))
				throw new StorageException ("All the elements must reside in the same directory.");

            File file = m_mapper.getFile(m_dataDir, names[i]);
			list = initList(file, groups);

			list.add(names[i]);
		}
		return groups;
	}
    
	/**
	 * Returns the list for file, creating and registering an empty one on first use.
	 */
	private static ArrayList initList(File file, HashMap groups) {
		ArrayList list = null;
		if(groups.containsKey(file))
			list =(ArrayList)groups.get(file);
		else {
			list = new ArrayList();
			groups.put(file,list);
		}
		return list;
	}
	/**
	 * On any failure resolving with the parent check, and only when createParent is set, the
	 * parent is created first by recursion. Example: for "/a/b/c" with only "/a" present, "/a/b"
	 * is made first and then "c". The transaction manager is told before mkdir, and mkdir
	 * returning false, as for an already existing directory, throws.
	 */
	static void createDirectory(File dataDir, EntityName dirName, boolean createParent, FSTransactionManager trMngr ) throws StorageException {
		File newDir = null;
		try {
			newDir = fileForName(dataDir, dirName, true, null);
		} catch (StorageException e) {
			if(!createParent)
				throw e;

			try	{
				createDirectory(dataDir, new EntityName(dirName.getParent()), createParent, trMngr);
			} catch (ConfigException ce) {
				throw new Error(ce.toString(), ce);
			}
			newDir = fileForName(dataDir, dirName, false, null);
		}
		if(trMngr != null)
			trMngr.newDirectory(dirName.getName());
		if (!newDir.mkdir()) {
			throw new StorageException("Cannot create directory '" + dirName.getName() + "'.");
		}
	}
	/**
	 * Any StorageException counts as absent. The result is true when anything exists at the path,
	 * a plain file included.
	 */
	static boolean directoryExists(File dataDir, EntityName dirName) {
		File dir = null;
		try {
			dir = fileForName(dataDir, dirName, false, null);
		} catch (StorageException e) {
			// should this prevent creation of directory? no
			return false;
		}
		if (dir.exists())
			return true;
		else
			return false;
	}

}
