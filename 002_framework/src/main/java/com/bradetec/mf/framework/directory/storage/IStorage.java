/*
 * Declares the operations a directory storage offers, addressed by EntityName paths: reading,
 * writing and deleting elements, managing directories, reading blobs whole or by range, named
 * string collections, and a transaction and file lifecycle. Every operation that touches stored
 * data declares StorageException, while getDomain, setLogger, directoryExists, blobToFile and
 * backup declare none.
 */
package com.bradetec.mf.framework.directory.storage;

import com.bradetec.mf.common.config.IElementIdentity;
import com.bradetec.mf.common.config.IIdentity;
import com.bradetec.mf.common.config.impl.EntityName;
import com.bradetec.mf.common.dirconfig.IDirElement;
import com.bradetec.mf.common.dirconfig.IDirIdentity;
import com.bradetec.mf.framework.directory.ILogger;

import java.io.File;

/**
 * Where the directory service keeps its elements, directories, blobs and collections.
 */
public interface IStorage {
	public String getDomain();
	public void setLogger(ILogger logger);

	/**
	 * Returns null when the element does not exist.
	 */
	public IDirElement getElement(EntityName elementName) throws StorageException;
	/**
	 * getElements takes one name yet returns an array, whereas getAllElements and the list methods
	 * take a directory name.
	 */
	public IDirElement[] getElements(EntityName elementName) throws StorageException;
	public IDirElement[] getAllElements(EntityName dirName) throws StorageException;
	public IElementIdentity[] listElements(EntityName dirName) throws StorageException;
	public IDirIdentity[] listDirectories(EntityName dirName) throws StorageException;
	public IIdentity[] listAll(EntityName dirName) throws StorageException;
	public IElementIdentity deleteElement(EntityName elementName) throws StorageException;
	/**
	 * The force flag is all that separates the two deleteElement overloads; which checks it
	 * overrides is up to the implementation.
	 */
	public IElementIdentity deleteElement(EntityName elementName, boolean force) throws StorageException;
	public IElementIdentity[] deleteElements(EntityName[] elementNames) throws StorageException;
	public void setElement(EntityName elementName, IDirElement element) throws StorageException;
	public void setElement(EntityName elementName, IDirElement element, boolean createPath) throws StorageException;
	/**
	 * setElements takes its names from the elements themselves rather than from separate
	 * EntityName arguments, and like the second setElement it carries the createPath flag.
	 */
	public void setElements(IDirElement[] elements, boolean createPath) throws StorageException;

	public void createDirectory(EntityName dirName) throws StorageException;
	public boolean directoryExists(EntityName dirName);
	public void deleteDirectory(EntityName dirName) throws StorageException;

	/**
	 * setBlob replaces the whole content in one call, while appendBlob can build the same blob up
	 * in pieces.
	 */
	public void setBlob(EntityName blobName, byte[] blob) throws StorageException;
	/**
	 * from is where the bytes land: 0 starts the blob anew, anything else must be its size.
	 */
	public void appendBlob(EntityName blobName, byte[] blobBytes, int from) throws StorageException;
	public byte[] getBlob(EntityName blobName) throws StorageException;
	/**
	 * Reads only the range that starts at offset and covers length bytes, instead of the whole
	 * blob.
	 */
	public byte[] getBlob(EntityName blobName, int offset, int length) throws StorageException;
	/**
	 * The size is a long even though appendBlob and the range read take int offsets.
	 */
	public long getBlobSize(EntityName blobName) throws StorageException;
	public File blobToFile(EntityName blobName);
	public void copyBlob(EntityName fromBlobName, EntityName toBlobName) throws StorageException;
	public void deleteBlob(EntityName blobName) throws StorageException;

	/**
	 * Collections are named by plain strings, not EntityName, and hold string entries;
	 * removeFromCollection accepts one name or many.
	 */
	public void createCollectionIfNotCreated(String name) throws StorageException;
	public void addToCollection(String name, String element) throws StorageException;
	public void removeFromCollection(String name, String elementName) throws StorageException;
	public void removeFromCollection(String name, String[] elementNames) throws StorageException;
	public String[] collectionToStringArray(String name) throws StorageException;

	/**
	 * The transaction calls and the file open and close calls all declare StorageException, so a
	 * failure to commit or roll back reaches the caller.
	 */
	public void startTransaction() throws StorageException;
	public void commitTransaction() throws StorageException;
	public void rollbackTransaction() throws StorageException;
	public void closeTransactionManager() throws StorageException;
	public void closeFiles() throws StorageException;
	public void openFiles() throws StorageException;
	public void backup(String dirName);
	public void close() throws StorageException;
}
