package com.bradetec.mf.framework.directory.storage.pse;

import com.odi.Database;
import com.odi.DatabaseNotFoundException;
import com.odi.DatabaseRootNotFoundException;
import com.odi.ObjectStore;
import com.odi.Session;
import com.odi.Transaction;
import com.odi.util.OSTreeSet;
import com.odi.util.query.Query;
import com.bradetec.mf.common.config.IElementIdentity;
import com.bradetec.mf.common.config.IIdentity;
import com.bradetec.mf.common.config.impl.Blob;
import com.bradetec.mf.common.config.impl.DirIdentity;
import com.bradetec.mf.common.config.impl.Element;
import com.bradetec.mf.common.config.impl.EntityName;
import com.bradetec.mf.common.dirconfig.ElementFactory;
import com.bradetec.mf.common.dirconfig.IDirElement;
import com.bradetec.mf.common.dirconfig.IDirIdentity;
import com.bradetec.mf.framework.directory.ILogger;
import com.bradetec.mf.framework.directory.storage.IStorage;
import com.bradetec.mf.framework.directory.storage.ParentDirDoesNotExistException;
import com.bradetec.mf.framework.directory.storage.StorageException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

/**
 * PSEStorage stores configuration data in a
 * PSE database.
 */

public class PSEStorage implements IStorage
{
	Database m_store;
	Session m_session;
	String m_domain;
	OSTreeSet m_data;
	OSTreeSet m_directories;
	String m_domainDir;
	String m_tempDir;
	String m_password = null;

	String m_dbPath = null;

	ILogger m_logger;
	HashMap m_collections;
	
	Transaction m_transaction = null;
	
	boolean m_sharedDB = false;
	boolean m_startsUpdateTransactions = false;

	public static String DB_EXTENSION = ".odb";

	String DB_DATA_ROOT_NAME = "data";
	String DB_DIRECTORIES_ROOT_NAME = "directories";

	
	/**
	 * These strings name accessor methods on the stored classes. They are used as index keys and
	 * in query text, so they must match those methods.
	 */
	String DB_ELEMENT_NAME_ATTRIBUTE = "getElementName()";
	String DB_PARENT_DIRECTORY_ATTRIBUTE = "getParentDirectory()";
	String DB_DIRECTORY_NAME_ATTRIBUTE = "getDirectoryName()";
	String DB_GET_PARENT_DIR_NAME_ATTRIBUTE = "getParentDirectoryName()";
	String DB_GROUP_ELEMENT_NAME = "getGroupName()";

	Class DB_ELEMENT_CLASS = DSElement.class;
	Class DB_DIRECTORY_CLASS = DSDirectory.class;
	String DB_COLLECTION_NAME_ATTRIBUTE = "getName()";
	Class DB_COLLECTION_CLASS = CollectionElement.class;
	
	private static int COPY_CHUNK_SIZE = 1000000;
	
	private static String TEMPFILES_DIR_NAME = "tempFiles";
	
	private static boolean DEBUG = false;
	private static boolean DEBUG_TRANSACTION = false;
	private static boolean DSDUMP = Boolean.getBoolean("DSDUMP");
	
	static {
		// Any value other than "true" (case ignored) leaves debugging off. PSE_DEBUG also turns on
		// transaction tracing.
		String debug = System.getProperty("PSE_DEBUG", "false");
		DEBUG = new Boolean(debug).booleanValue();		
		debug =  System.getProperty("PSE_DEBUG_TRANSACTION", "false");
		DEBUG_TRANSACTION = DEBUG || new Boolean(debug).booleanValue();
	}
	
	/**
	 * This map is static and shared by all instances, and entries are only ever added to it.
	 * getCorruptIds hands out the live map.
	 */
	private static HashMap m_corruptIds = new HashMap();
	private static final String[] EMPTY_STRING_ARRAY = new String[ 0 ];
	
	private void showDB(String fileName) throws IOException
	{
		// Uses a read transaction that is left open afterwards.
		beginOSTransaction( "showDB", 6 );
		PrintStream dbPrintStream = new PrintStream(new FileOutputStream(m_dbPath + "\\" + fileName));
		m_store.show(dbPrintStream, true, true);
		dbPrintStream.close();
	}
	
	static void twoStoresOneDBTest(PSEStorage store1, PSEStorage store2) throws Exception
	{
		// store1 holds an update transaction in its own session while store2 writes through a
		// separate session on the same database.
		store1.startTransaction();
		store2.createDirectory(new EntityName("/_MFSystem"));		
		store2.createDirectory(new EntityName("/_MFSystem/stuff"));
		store2.setElement(new EntityName("/_MFSystem/system_element"), ElementFactory.createElement("/_MFSystem/system_element", "MF_CONTAINER", "3.0"));
		store1.commitTransaction();
		System.out.println("Done with twoStoresOneDBTest");
	}
	
	/**
	 * Create a PSEStorage instance which shares the database of an already open
	 * PSEStorage, in a separate session.
	 * 
	 * @param existingStorage
	 * @throws StorageException
	 */
	public PSEStorage(PSEStorage existingStorage) throws StorageException
	{
		m_password = existingStorage.m_password;		
		m_domainDir = existingStorage.m_domainDir;		
		m_tempDir = existingStorage.m_tempDir;		
		m_domain = existingStorage.m_domain;

		m_dbPath = existingStorage.m_dbPath;
		
		HashMap params = new HashMap();				
		params.put("NO_READ_LOCK", Boolean.TRUE);
		
		setSession();
		joinSession();
		
		try
		{
			// This storage uses its own session on the same database path. Unlike the main
			// constructor, a missing database is not created here.
			m_store = Database.open(m_dbPath, 7, params);

			if(DEBUG)
				System.out.println( "PSEStorage opened database with path " + m_dbPath + " in session " + m_session);
			
			beginTransactionPSEStorage();			
			// Update methods on this instance begin and commit their own type 7 transactions.
			m_sharedDB = true;
			m_startsUpdateTransactions = true;
		}
		catch (DatabaseNotFoundException ex)
		{
			throw new StorageException("PSEStorage unable to open database in separate session " + ex.toString(), ex);
		}
		// Commits the transaction used to read the roots, so the instance starts with none open.
		commitOSTransaction();
	}
	
	
	/**
	 * Create a PSEStorage instance. Open the database for the domain or create a new database if necessary.
	 * 
	 * @param hostDirName
	 * @param domainName
	 * @param dataDirName
	 * @throws StorageException
	 */
	public PSEStorage( String hostDirName, String domainName, String dataDirName, String password, HashMap properties ) throws StorageException
	{
		m_password = password;
		
		// For hostDirName "/var", domainName "D1" and dataDirName "store", the database is
		// "/var/D1/store.odb" and temp files go in "/var/D1/tempFiles".
		File dbDir = new File( hostDirName, domainName );
		File dbPath = new File(dbDir, dataDirName + DB_EXTENSION);
		
		try
		{
			m_domainDir = dbDir.getCanonicalPath();
			m_dbPath = dbPath.getCanonicalPath();
			
			File tempDir = new File(m_domainDir, TEMPFILES_DIR_NAME);
			
			if(!tempDir.exists())
			{
				boolean madeTempDir = tempDir.mkdir();
				if(!madeTempDir)
					throw new StorageException("PSEStorage is unable to create the temporary file directory");
			}
			
			m_tempDir = tempDir.getCanonicalPath();
			
			setSession();
			joinSession();
			
			HashMap params;
			
			if( properties != null )
			{
				// The properties are copied, so adding NO_READ_LOCK below does not change the
				// caller's map.
				params = new HashMap( properties );				
			}
			else
			{
				params = new HashMap();	
			}
			
			params.put("NO_READ_LOCK", Boolean.TRUE);

			try
			{			
				m_domain = domainName;

				if(DEBUG)
					System.out.println( "PSEStorage trying to open database with path " + m_dbPath + " in session " + m_session);				
				
				m_store = Database.open(m_dbPath, 7, params);

				if(DEBUG)
					System.out.println( "PSEStorage opened database with path " +dbPath.getCanonicalPath() + " in session " + m_session);
				
				beginTransactionPSEStorage();				
			}
			catch (DatabaseNotFoundException ex)
			{
				// A missing database is created with both roots. "/" is added as a directory so
				// that top-level directories have an existing parent. The indexes back the queries
				// in checkDirectoryAndRetrieve and listDirectoriesInternal.
				m_store = Database.create(m_dbPath, 128, params);
				
				if(DEBUG)
					System.out.println( "PSEStorage created DB with path " + dbPath.getCanonicalPath() + " in session " + m_session);				

				beginOSTransaction("PSEStorage", 7 );
				
				m_store.createRoot( DB_DATA_ROOT_NAME, m_data = new OSTreeSet( m_store, DB_ELEMENT_CLASS, DB_ELEMENT_NAME_ATTRIBUTE ));
				m_store.createRoot( DB_DIRECTORIES_ROOT_NAME, m_directories = new OSTreeSet( m_store, DB_DIRECTORY_CLASS, DB_DIRECTORY_NAME_ATTRIBUTE ));

				m_directories.add(new DSDirectory("/"));
				m_data.addIndex( DSElement.class, DB_PARENT_DIRECTORY_ATTRIBUTE );
				m_data.addIndex( DSElement.class, DB_GROUP_ELEMENT_NAME );
				m_directories.addIndex( DSDirectory.class, DB_GET_PARENT_DIR_NAME_ATTRIBUTE );				
			}
			// Temp files from earlier runs are removed on every open. m_logger is not yet set
			// during construction, so delete failures here go unlogged.
			cleanTempDir();
			commitOSTransaction();
		}
		catch (IOException ioEx)
		{
			throw new StorageException("Unable to open database " + dbPath, ioEx);
		}
	}

	
	private void beginTransactionPSEStorage()
	{
		beginOSTransaction( "PSEStorage", 7 );
		m_data = (OSTreeSet) m_store.getRoot(DB_DATA_ROOT_NAME);
		m_directories = (OSTreeSet) m_store.getRoot(DB_DIRECTORIES_ROOT_NAME);
	}

	private void cleanTempDir()
	{
		File tempDir = new File(m_tempDir);
		if(tempDir.exists())
		{
			File [] tempFiles = tempDir.listFiles();
			for(int i = 0; i < tempFiles.length; i++)
			{
				boolean deleted = tempFiles[i].delete();
				if(!deleted && m_logger != null)
				{
					m_logger.logMessage("PSEStorage unable to remove temporary file " + tempFiles[i].getName(), 2);
				}
			}
		}
	}

	/**
	 *  get the domain name 
	 */
	public String getDomain()
	{
		return m_domain;
	}
	
	
	/**
	 * Get an element.
	 * @param elementName the name of the element to get
	 * @return element if it exists in the directory or null if the element does not exist
	 */
	public IDirElement getElement(EntityName elementName) throws StorageException
	{
		joinSession();
		
		if(DEBUG)
			System.out.println( "PSEStorage.getElement " + elementName.getName() );
		
		beginOSTransaction("getElement", 6);
		DSElement el = (DSElement) m_data.getFromPrimaryIndex(elementName.getName());
		if (el != null)
		{
			if(DEBUG)
				System.out.println( "PSEStorage.getElement " + elementName.getName() + " element was not null");			
			try
			{
				return el.getIDirElement( m_password );
			}
			catch ( Throwable t )
			{
				// With DSDUMP set, the failure is recorded under the element name and the method
				// falls through to return null. A corrupt element then reads as missing.
				if ( DSDUMP )
				{
					m_corruptIds.put( elementName.getName(), new Object[] { t, t.getStackTrace() } );
				}
				else if ( t instanceof StorageException )
						throw (StorageException)t;
				else if ( t instanceof Exception ) {
					if(DEBUG) {
						System.out.println( "PSEStorage.getElement caught exception, trace follows: " );						
						t.printStackTrace();							
					}
						
					StorageException se = new StorageException( "Unable to get element " + el.getElementName() + " from PSEStorage, see cause" );
					se.initCause( t );
					throw se;
				}						
				else if ( t instanceof Error )
					throw (Error)t;
			}
		}
		if(DEBUG)
			System.out.println( "PSEStorage.getElement " + elementName.getName() + " returning null");
		return null;
	}

	
	/**
	 * Get the named element as a one-element array.<br>
	 * The returned array will be empty if the element does not exist.
	 */
	public IDirElement[] getElements(EntityName elementName) throws StorageException
	{
		joinSession();
		beginOSTransaction("getElements", 6);
		DSElement el = (DSElement) m_data.getFromPrimaryIndex(elementName.getName());
		if (el != null)
		{
			try
			{
				return new IDirElement[] { el.getIDirElement( m_password ) };
			}
			catch ( Throwable t )
			{
				// With DSDUMP set, a corrupt element yields an empty array.
				if ( DSDUMP )
				{
					m_corruptIds.put( elementName.getName(), new Object[] { t, t.getStackTrace() } );
				}
				else if ( t instanceof Exception ) 
				{
					if(DEBUG) 
						t.printStackTrace();
														
					StorageException se = new StorageException( "PSEStorage unable to getElements " + elementName.getName() + ", see cause" );
					se.initCause( t );
					throw se;
				}
				else if ( t instanceof Error )
					throw (Error)t;
			}
		}
		return new IDirElement[0];
	}

	
	/**
	 * Get an array of all elements from a directory if the directory exists.
	 * If the element is a leaf element, only one element will be returned, even if there are multiple versions.
	 * 
	 * @param dirName the name of the directory for which to list all elements
	 * @return array of elements if the directory exists and has at least one element, 
	 *         otherwise Returns an zero-length array.
	 * @throws StorageException if the directory does not exist.
	 */
	public IDirElement[] getAllElements(EntityName dirName) throws StorageException
	{
		joinSession();
		
		beginOSTransaction("getAllElements", 6);
		
		try
		{
			return listElementsInternal(dirName);
		}
		catch (Exception e)
		{
			throw new StorageException("PSEStorage unable to getAllElements, see cause", e);
		}
	}

	
	/**
	 * Get an array of the element identities for all elements in a directory.
	 * @throws StorageException if the directory does not exist
 	 */
	public IElementIdentity[] listElements(EntityName dirName) throws StorageException
	{
		joinSession();
		beginOSTransaction("listElements", 6);
		
		try
		{
			return listElementIdsInternal(dirName);
		}
		catch (Exception e)
		{
			throw new StorageException("PSEStorage unable to listElements, see cause", e);
		}
	}

	private IElementIdentity[] listElementIdsInternal(EntityName dirName) throws Exception 
	{
		Iterator elsIterator = checkDirectoryAndRetrieve( dirName );
		ArrayList elsList = new ArrayList();
		int elIndex = 0;
		
		while (elsIterator.hasNext())
		{
			DSElement pseEl = null;			
			try 
			{
				pseEl = (DSElement)elsIterator.next();
				elsList.add(pseEl.getElementIdentity( m_password ) );				
			}
			catch ( Throwable t ) 
			{
				// Per-element failures do not stop the listing. With DSDUMP set they are recorded
				// and skipped. Without it, Exceptions are skipped and only Errors propagate.
				if ( DSDUMP )
				{
					if ( pseEl != null ) {
						try { 
							m_corruptIds.put( pseEl.getElementName(), new Object[] { t, t.getStackTrace() } );
						}
						catch ( Throwable elNameT ) {
							// When the element name cannot be read, the key is a failure counter
							// plus the directory name. For example, "1/x" and "2/x" for two
							// failures in "/x" keep the entries distinct.
							m_corruptIds.put(
									( ++elIndex + dirName.getName() ),
									new Object[] { t.toString() + ", and a subsequent " + elNameT +
																" while listing directory " + dirName.getName(),
													t.getStackTrace() } );
						}
					}
					else
					{
						m_corruptIds.put(
							( ++elIndex + dirName.getName() ),
							new Object[] { t.toString() + ", while listing directory " + dirName.getName(),
											t.getStackTrace() } );
					}
				}
				else if ( t instanceof Error )
					throw (Error)t;
			}
		}
		IElementIdentity[] idsArray = new IElementIdentity[elsList.size()];
		
		elsList.toArray(idsArray);
		
		return idsArray;
	}
	
	
	private IDirElement[] listElementsInternal(EntityName dirName) throws Exception
	{
		Iterator elsIterator = checkDirectoryAndRetrieve( dirName );
		
		ArrayList elsList = new ArrayList();
		
		while (elsIterator.hasNext())
		{
			// Unlike listElementIdsInternal, one unreadable element here fails the whole listing.
			DSElement pseEl = (DSElement)elsIterator.next();
			
			IDirElement dirEl = pseEl.getIDirElement( m_password );
			
			elsList.add(dirEl);
		}
		IDirElement[] elsArray = new IDirElement[elsList.size()];
		
		elsList.toArray(elsArray);
		
		return elsArray;
	}
	

	private Iterator checkDirectoryAndRetrieve( EntityName dirName ) throws StorageException 
	{
		//  If the directory doesn't exist throw exception
		if (internalGetDirectory( dirName ) == null)
			throw new StorageException("Directory " + dirName.getName() + " does not exist");

		// The query matches elements whose parent directory name equals dirName exactly, so only
		// direct children are returned. It relies on the parent-directory index created with the
		// database.
		Query elQuery = new Query(DSElement.class,DB_PARENT_DIRECTORY_ATTRIBUTE + " == \"" + dirName.getName() + "\"");
		return elQuery.iterator(m_data);
	}


	/**
	 * Get an array of identities for all second level directories under a directory, if it exists.
	 * 
	 * @throws StorageException if the directory does not exist. 
	 * @return identities for all second level directories and an empty array if none exist
	 */
	public IDirIdentity[] listDirectories(EntityName dirName) throws StorageException
	{
		joinSession();
		
		beginOSTransaction("listDirectories", 6);
		
		if(internalGetDirectory(dirName) == null)
			throw new StorageException("PSEStorage listDirectories, directory does not exist " + dirName.getName() );

		return listDirectoriesInternal(dirName.getName());
	}
	

	/**
	 * List directories under a parent directory
	 * 
	 * @param parentDir Parent directory
	 * @return IDirIdentity[] - the identities of the directories under the parent directory.
	 */
	private IDirIdentity[] listDirectoriesInternal(String parentDir)
	{
		if(DEBUG)
			System.out.println( "PSEStorage.listDirectoriesInternal " + parentDir );
		
		// The query relies on the parent-name index, and only direct subdirectories match.
		Query dirQuery = new Query(DSDirectory.class,DB_GET_PARENT_DIR_NAME_ATTRIBUTE + "  == \"" + parentDir + "\"");
		Iterator dirIterator = dirQuery.iterator(m_directories);
			
		ArrayList dirIDs = new ArrayList();
		
		while (dirIterator.hasNext())
		{
			DSDirectory dir = (DSDirectory)dirIterator.next();
			dirIDs.add(new DirIdentity(dir.getDirectoryName()));
		}
		
		IDirIdentity[] idsArray = new IDirIdentity[dirIDs.size()];
		
		dirIDs.toArray(idsArray);
		
		if(DEBUG)
			System.out.println( "PSEStorage.listDirectoriesInternal " + parentDir + " returning array of " + idsArray.length + " directories");
		
		return idsArray;
	}
	
	
	/**
	 * Get identities of all elements and all second level directories directly under a directory.
	 * 
     * @throws StorageException if the directory does not exist. Returns an empty array if there are no elements.
	 * @return identities of all elements and all second level directories directly under a directory
	 */
	public IIdentity[] listAll(EntityName dirName) throws StorageException
	{
		joinSession();
		
		beginOSTransaction("listAll", 6);
		
		try
		{
			if(internalGetDirectory(dirName) == null)
				throw new StorageException("PSEStorage listAll, directoy does not exist: " + dirName.getName());
			
			IDirIdentity[] dirIDs = listDirectoriesInternal(dirName.getName());
			
			IElementIdentity[] elIDs = listElementIdsInternal( dirName );
			
			// The combined array lists directories first, followed by elements.
			IIdentity[] allIds = new IIdentity[dirIDs.length + elIDs.length];
			
			System.arraycopy(dirIDs, 0, allIds, 0, dirIDs.length);	
	
			System.arraycopy(elIDs, 0, allIds, dirIDs.length, elIDs.length);		
			
			return allIds;
		}
		catch (Exception e)
		{
			if ( e instanceof StorageException )
				throw (StorageException) e;
			else
			{
				StorageException se = new StorageException( "PSEStorage listAll could not list for directory " + dirName.getName() + ", see cause" );
				se.initCause( e );
				throw se;
			}
		}
	}

	private void deleteElementInternal(DSElement el)
	{
		if(DEBUG)
			System.out.println( "PSEStorage.deleteElementInternal " + el.getElementName());
		// The element is removed from m_data before it is destroyed, so the set never holds a
		// destroyed object.
		m_data.remove(el);
		
		ObjectStore.destroy( el );
	}
	
	/**
	 * Delete an element from the directory storage.
     * @return Identity of the deleted element.  Null if no element was found.
	 * @throws StorageException
	 */
	public IElementIdentity deleteElement(EntityName elementName) throws StorageException
	{
		boolean startedTransaction = joinAndStartedTransaction();
		
		DSElement el = (DSElement) m_data.getFromPrimaryIndex(elementName.getName());
		try
		{			
			if (el == null)
				return null;
				
			// The identity is taken before deletion because the element is destroyed afterwards.
			IElementIdentity id = el.getElementIdentity(m_password);				
										
			deleteElementInternal(el);
														
			return id;
		}
		catch ( Exception e )
		{
			if ( e instanceof StorageException )
				throw (StorageException) e;
			else
			{
				StorageException se = new StorageException( "PSEStorage unable to delete element " + elementName.getName() + ", see cause" );
				se.initCause( e );
				throw se;
			}
		}
		finally
		{
			commitOSTransactionCheckStarted(startedTransaction);
		}
	}


	/**
	 * @see com.bradetec.mf.framework.directory.storage.IStorage#deleteElement(com.bradetec.mf.common.config.impl.EntityName, boolean)
	 */
	public IElementIdentity deleteElement(EntityName elementName, boolean force) throws StorageException
	{
	    // force has no effect; this is the same as deleteElement(elementName).
	    return deleteElement(elementName);
	}
	
	
	/**
	 *  deletes an array of elements from the storage.
	 *  returns the an array of deleted element identities.
	 */
	public IElementIdentity[] deleteElements(EntityName[] elementNames) throws StorageException
	{
		boolean startedTransaction = joinAndStartedTransaction();
		
		if(DEBUG)
			System.out.println( "PSEStorage.deleteElements, array of " + elementNames.length + " elements");
		
		if(elementNames.length == 0)
		{
			commitOSTransactionCheckStarted(startedTransaction);
			return new IElementIdentity[0];
		}
		
		ArrayList ids = new ArrayList();
		
		try
		{
			for(int i = 0; i < elementNames.length; i++)
			{
				EntityName name = elementNames[i];
				
				DSElement el = (DSElement) m_data.getFromPrimaryIndex(name.getName());
				
				if (el != null)
				{
					// The identity is read before destroy, while the element still exists. Names
					// not found are skipped, so the result can be shorter than the input. A
					// repeated name finds nothing the second time.
					m_data.remove(el);																		
					ids.add(el.getElementIdentity(m_password));
					
					ObjectStore.destroy( el );
				}
			}
			
			IElementIdentity[] idsArray = new IElementIdentity[ids.size() ];
			ids.toArray( idsArray );
			return idsArray;
		}
		catch (Exception e)
		{
			if (e instanceof StorageException)
				throw (StorageException) e;
			else
			{
				StorageException se = new StorageException("PSEStorage unable to delete elements, see cause");
				se.initCause(e);
				throw se;
			}
		}
		finally
		{
			commitOSTransactionCheckStarted(startedTransaction);
		}
	}

	
	
	

	/**
	 * Create a directory. No exception is thrown if the directory already exists.
	 * 
	 * @param dirName
	 * @throws StorageException
	 *             if there is an error creating the directory
	 */
	public void createDirectory(EntityName dirName) throws StorageException
	{
		joinSession();
		
		boolean startedTransaction = false;
		
		if ( m_startsUpdateTransactions && 
				( !m_session.inTransaction() || m_session.currentTransaction().getType() != 7 ) ) {
			beginOSTransaction( "createDirectory", 7 );
			startedTransaction = true;
		}
		try {
		createDirectoryInternal(dirName, false);
		}
		finally {
			commitOSTransactionCheckStarted(startedTransaction);
		}
	}

	
	/**
	 * Create a directory. No exception is thrown if the directory already exists.
	 * 
	 * @param dirName
	 * @param createParent	if true, create intermediate directories if they do not yet exist.
	 * @throws StorageException              if there is an error creating the directory
	 */
	private void createDirectoryInternal(EntityName dirName, boolean createParent) throws StorageException
	{
		// Recursion climbs until an existing ancestor is found. "/" is added when the database is
		// created, so the climb ends there at the latest.
		if(internalGetDirectory(dirName.getParentEntity()) == null)
		{
			if(!createParent)
				throw new ParentDirDoesNotExistException("PSEStorage unable to create directory " + dirName.getName() + " because parent directory does not exist");

			createDirectoryInternal(dirName.getParentEntity(), createParent);	
		}

		if(DEBUG)
			System.out.println( "PSEStorage.createDirectoryInternal " + dirName.getName() );
			
		m_directories.add(new DSDirectory(dirName.getName()));
	}
		
	

	/**
	 * Delete a directory.
	 * 
	 * @param dirName
	 * @throws StorageException
	 *             if the directory is not empty
	 */
	public void deleteDirectory(EntityName dirName) throws StorageException
	{		
		boolean startedTransaction = joinAndStartedTransaction();
		
		if(DEBUG)
			System.out.println( "PSEStorage.deleteDirectory " + dirName.getName() );
		
		DSDirectory dir = internalGetDirectory(dirName);
				
		if (dir != null) 
		{
			try
			{
				Object[] ids = listElementsInternal(dirName);
				// Only elements directly in the directory are counted; subdirectories do not block
				// deletion. A directory that does not exist is silently ignored.
				if(ids.length > 0)
					throw new StorageException("PSEStorage cannot delete directory " + dirName.getName() + "because it's not empty");
				
				m_directories.remove(dir);
								
				ObjectStore.destroy( dir );

			}
			catch (Exception e)
			{
				if(e instanceof StorageException)
					throw (StorageException) e;
				else
				{
					StorageException se = new StorageException("Unable to delete directory " + dirName.getName() + ", see cause");
					se.initCause(e);
					throw se;
				}
			}
			finally
			{
				commitOSTransactionCheckStarted(startedTransaction);
			}
		}
		else
			commitOSTransactionCheckStarted(startedTransaction);
	}
	


	/**
	 * Does a directory exist.
	 * 
	 * @param dirName
     * @return true if the directory exists
	 */
	public boolean directoryExists(EntityName dirName)
	{
		joinSession();
		
		beginOSTransaction("directoryExists", 6);
		
		return internalGetDirectory(dirName) != null;
	}


  
	private DSDirectory internalGetDirectory( EntityName dirName )
	{
		return (DSDirectory) m_directories.getFromPrimaryIndex(dirName.getName());
	}


	/**
	 * Set an element.
	 * 
	 * @param elementName   the name of the element to set
	 * @param element       the element to store
	 * 
	 * @throws StorageException
	 *             if the parent directory does not exist
	 */
	public void setElement(EntityName elementName, IDirElement element) throws StorageException
	{
		setElement(elementName, element, false);
	}

	
	/**
	 * Store an element.
	 * 
	 * @param elementName the name of the element to set
	 * @param element the element to set
	 * @param createParentDir For creating a new environment which is host
	 *            specific, the directory structure of the parent needs to be
	 *            created
	 * @throws StorageException
	 */
	public void setElement(EntityName elementName, IDirElement element, boolean createParentDir) throws StorageException
	{
		boolean startedTransaction = joinAndStartedTransaction();
		
		try
		{
			setElementInternal( elementName, element, createParentDir );					
		}
		catch (Exception ex)
		{
			if(m_logger != null)
				m_logger.logMessage("Failed to store element, trace follows...", ex, 2);
			StorageException se = new StorageException("Failed to store element, see cause");
			se.initCause(ex);
			throw se;
		}		
		finally
		{
			commitOSTransactionCheckStarted(startedTransaction);
		}		
	}


	/**
	 * @param elementName
	 * @param element
	 * @param createParentDir
	 */
	private void setElementInternal(EntityName elementName,
									IDirElement element, boolean createParentDir)
		throws Exception
	{
		// The parent check comes first, so a missing parent fails before the existing element is
		// touched, unless createParentDir builds the chain.
		if (internalGetDirectory( elementName.getParentEntity() ) == null)
		{
			if(!createParentDir)
				throw new StorageException("PSEStorage unable to set element " + elementName.getName() + " because parent directory does not exist");
			
			createDirectoryInternal(elementName.getParentEntity(), createParentDir);	
		}
		
		DSElement el = (DSElement) m_data.getFromPrimaryIndex(elementName.getName());
		
		// keep the blob of an element being replaced
		DSBlob blob = null;
		
		if( el != null )
		{
			blob = el.getBlob();
			el.keepBlob(true);
			deleteElementInternal(el);
		}
		
		if(DEBUG)
			System.out.println( "PSEStorage.setElementInternal setting element " + elementName.getName() );
		
		// The import flag is cleared on the caller's element before it is stored.
		Boolean envelopeImport = (Boolean)Blob.getBlobState((Element)element, "BLOB_ENVELOPE_ELEMENT_IMPORT");
		if(envelopeImport!= null && envelopeImport.booleanValue())
			Blob.markBlobState((Element) element, Boolean.FALSE, "BLOB_ENVELOPE_ELEMENT_IMPORT");
		
		DSElement newElement = new DSElement(new String(elementName.getName()), element, m_password);

                newElement.setBlob( blob );

		m_data.add(newElement);
	}
	
		
	/**
	 * Set a group of elements.
	 * 
	 * @param elements the list of elements to be set
	 * @param createParentDir For creating a new environment which is host
	 *            specific, the directory structure of the parent needs to be
	 *            created
	 */
	public void setElements(IDirElement[] elements, boolean createParentDir) throws StorageException
	{
		boolean startedTransaction = joinAndStartedTransaction();
		
		try
		{
			for (int i = 0; i < elements.length; i++)
			{
				setElementInternal(new EntityName(elements[i].getIdentity().getName()), elements[i], createParentDir);
			}
		}
		catch (Exception e)
		{
			if (e instanceof StorageException)
				throw (StorageException) e;
			else
			{
				StorageException se = new StorageException("PSEStorage failed during setElements, see cause");
				se.initCause(e);
				throw se;
			}
		}
		finally
		{
			commitOSTransactionCheckStarted(startedTransaction);
		}		
	}
 
	
	
	   
	/***
	 *Close the storage system and release any resources.
     * @see com.bradetec.mf.framework.directory.storage.IStorage#close()
     */
	public void close() throws StorageException
	{		
		joinSession();
		
		Transaction currentTr = null;
		
		try {
			currentTr = Transaction.current();
		} catch ( Exception e ) {}
				
		if (DEBUG) {
			System.out.println( "PSEStorage.close in session " + Session.getCurrent() +
								" m_session == " + m_session + " m_transaction " + m_transaction +
								" session.inTransaction == " + m_session.inTransaction() +
								" Transaction.current() == " + currentTr);		
		}
		
		// Any open transaction is aborted before the database is closed and the session
		// terminated.
		if (m_transaction != null) {
			m_transaction.abort();
			if ( DEBUG )
				System.out.println( "PSEStorage.close aborted m_transaction" );
			m_transaction = null;
		}
		
		m_store.close();
		m_session.terminate();
		
		if ( DEBUG )
			System.out.println( "PSEStorage.close terminated session " + m_session + " and closed database " + m_store );
	}

	
	
	/**
	 * Set the content of a blob
	 * 
	 * @param blobName name of the blob
	 * @param blob content of the blob
	 * @throws StorageException
	 */
	public void setBlob(EntityName blobName, byte[] blob) throws StorageException
	{		
		boolean startedTransaction = joinAndStartedTransaction();
		
		if(DEBUG)
			System.out.println( "PSEStorage.setBlob " + blobName.getName() + ", size of the array " + blob.length + " and the first byte of the array = " + blob[0]);
		
		try
		{			
			String bName = blobName.getName();
				
			boolean newElement = false;
							
			DSElement blobE = (DSElement) m_data.getFromPrimaryIndex(bName);				
				
			if(blobE == null)
			{
				blobE = new DSElement(bName, null, null);			
				newElement = true;
			}
			
			DSBlob header = blobE.getBlob();
			
			header = deleteAndCreateDSBlob(header, blobE);
			
			//  copy the bytes in chunks of COPY_CHUNK_SIZE at a time
			for(int i = 0; i <= blob.length/COPY_CHUNK_SIZE; i++)
			{				
				byte[] chunkBytes;
				
				// Blobs are split into chunks of COPY_CHUNK_SIZE bytes. For 2,500,000 bytes, i
				// runs 0..2 and gives chunks of 1,000,000, 1,000,000 and 500,000 bytes. For
				// exactly 2,000,000 bytes, i also runs 0..2, and the third chunk holds zero bytes.
				if(((blob.length - (i * COPY_CHUNK_SIZE)) < COPY_CHUNK_SIZE))
					chunkBytes = new byte[blob.length - (i * COPY_CHUNK_SIZE)];
				else							
					chunkBytes = new byte[COPY_CHUNK_SIZE];
				
				System.arraycopy(blob, i * COPY_CHUNK_SIZE, chunkBytes, 0, chunkBytes.length);
													
				DSBlobChunk chunk = new DSBlobChunk(chunkBytes);
							
				header.addChunk(chunk);
			}
			
			// restore the element back to data
			blobE.setBlob(header);
			
			if(newElement)
				m_data.add(blobE);				
		}
		catch (Exception e)
		{
			throw new StorageException("PSEStorage.setBlob exception, see cause", e);
		}		
		finally
		{
			commitOSTransactionCheckStarted(startedTransaction);
		}
	}


	/**
	 * Get the size of a blob
	 * @param blobName the name of the blob
	 * @return size in bytes
	 * @throws StorageException */
	 public long getBlobSize(EntityName blobName) throws StorageException
	 {		
		joinSession();
		
		beginOSTransaction("getBlobSize", 6);    	
    	
    	DSElement blobE = (DSElement) m_data.getFromPrimaryIndex(blobName.getName());		
		if(blobE != null)
		{
			DSBlob blob = blobE.getBlob();
			
			if(blob != null)
				return blob.getBlobSize();
		}
		// A missing element, a missing blob and an empty blob all give 0.
		return 0;		 
	 }

	
	 /**
	  * Blobs are stored in the ODB as a header and individual
	  * chunk objects, each containing a copy of a portion of
	  * the blob.
	  * 
	  * This routine is used to recontruct a blob as a file.
	  */
	public File blobToFile(EntityName blobName)
	{
		joinSession();
		beginOSTransaction("blobToFile", 6);
		
		String bName = blobName.getName();		
		
		if(DEBUG)
			System.out.println( "PSEStorage.blobToFile " + bName );
		
		try
		{			
			// The file is named after the blob's full name, so blobs with the same base name in other
			// directories do not share it.
			File blobFile = new File(m_tempDir, URLEncoder.encode(bName, StandardCharsets.UTF_8));
			
			DSElement blobE = (DSElement) m_data.getFromPrimaryIndex(bName);
			
			DSBlob header = retriveHeader(blobE);
			
			int blobLength = 0;
			
			// With no blob header, the file is returned without being written, so it may not
			// exist.
			if(header == null)
				return blobFile;
			
			// A cached file is reused only when it holds the blob's bytes; else it is rewritten.
			if((!blobFile.exists()) 
				|| (blobFile.length() != header.getBlobSize())
				|| !fileHoldsBlob(blobFile, header))
			{               
				blobLength = header.getBlobLength(); 
				
				try (FileOutputStream blobStream = new FileOutputStream(blobFile))
				{
					for(int i = 0; i < blobLength; i++)
					{
						DSBlobChunk chunk = header.getBlobChunk(i);
					
						byte[] chunkBytes = chunk.getBytes();
						blobStream.write(chunkBytes);				
					}
				}
				
				return blobFile;
			}
			else
				return blobFile;
		}
		catch (Exception e)
		{
			// Failures here are raised as Error, not StorageException.
			throw new Error("PSEStorage blobToFile failed for " + blobName.getName() + ", see cause", e);
		}
	}
	
	
	
	private static boolean fileHoldsBlob(File file, DSBlob header) throws IOException
	{
		try (FileInputStream fileStream = new FileInputStream(file))
		{
			for(int i = 0; i < header.getBlobLength(); i++)
			{
				byte[] chunkBytes = header.getBlobChunk(i).getBytes();
				if(!Arrays.equals(chunkBytes, fileStream.readNBytes(chunkBytes.length)))
					return false;
			}
			return true;
		}
	}
	
	
	/**
	 * Get the content of a blob, starting at offset 0.
	 * 
	 * @param blobName
	 * @return byte array containing the content of the blob
	 * @throws StorageException
	 */
	public byte[] getBlob(EntityName blobName) throws StorageException
	{
		// Reads with length COPY_CHUNK_SIZE. A blob of exactly 1,000,000 bytes comes back whole
		// through getEntireBlob. A blob of 2,500,000 bytes yields only its first 1,000,000 bytes.
		// A blob of 300,000 bytes yields all 300,000, because that is its only chunk.
		return getBlob(blobName, 0, COPY_CHUNK_SIZE);
	}

	
	/**
	 * Delete a blob.
	 * 
	 * @param blobName
	 * @throws StorageException
	 */
	public void deleteBlob(EntityName blobName) throws StorageException
	{
		boolean startedTransaction = joinAndStartedTransaction();
    	
    	try
		{
	    	DSElement blobE = (DSElement) m_data.getFromPrimaryIndex(blobName.getName());        	
	    	
			if( blobE != null )
				deleteBlobInternal(blobE);				        	
		}
		catch (Exception e)
		{
            e.printStackTrace();
			throw new StorageException("PSEStorage is unable to delete blob " + blobName.getName() + ", see cause", e);
		}
		finally
		{
			commitOSTransactionCheckStarted(startedTransaction);
		}
	}


	/**
	 * Append a binary blob.
	 * 
	 * @param entityName     The blob to be appended
	 * @param blobBytes       The additional binary blob to append to an existing blob
	 * @param offset          The offset at which to add the new byte[].
	 *                        If it does not match the size of the existing blob, an error is thrown.
	 *                        If the offset == 0, the blob should be cleared and a new blob started.
	 * @throws StorageException
	 *             if index is out of allowable bounds
	 */
	public void appendBlob(EntityName entityName, byte[] blobBytes, int offset) throws StorageException
	{
		boolean startedTransaction = joinAndStartedTransaction();
		DSElement removedElement = null;
		
		if(DEBUG && blobBytes.length > 0)
			System.out.println( "PSEStorage.appendBlob " + entityName.getName() + ", size of the array " + blobBytes.length + " at offset " + offset + " and the first byte in the array == " + blobBytes[0] );
		
		try
		{
			if (internalGetDirectory(entityName.getParentEntity()) == null)
			{				
				createDirectoryInternal(entityName.getParentEntity(), true);	
			}
			
			String bName = entityName.getName();

			DSElement blobE = (DSElement) m_data.getFromPrimaryIndex(bName);			
			DSBlob blobHeader = null;
			
			if (blobE != null)
			{
				blobHeader = blobE.getBlob();

				// The element is taken out of m_data here and added back at the end, after its
				// header and chunks are updated, or in the finally block when the append fails.
				m_data.remove(blobE);
				removedElement = blobE;

				if(DEBUG)
				{
					System.out.println( "PSEStorage.appendBlob DSElement was not null, so we removed it");
					if(blobHeader == null)
						System.out.println( "PSEStorage.appendBlob existing DSElement did not have a blob header");
				}
			}
			else 
			{
				blobE = new DSElement(bName, null, null);
				
				if(DEBUG)      
					System.out.println("PSEStorage.appendBlob creating DSElement " + bName);				
			}		
			
			//  if you've been sent an offset = 0 and there are
			// some blob header and chunks on disk delete the
			// old header and chunks and start from scratch
			if(offset == 0 && blobHeader != null)
			{
				if(DEBUG)
					System.out.println( "PSEStorage.appendBlob deleting blob to start a new one");
				
				deleteBlobInternal(blobE);				
				blobHeader = null;
			}

			// A non-zero offset must equal the current blob size. For a stored blob of 1,000,000
			// bytes, the next append must use offset 1,000,000. Offset 0 always discards any
			// existing blob and starts a new one.
			if(offset != 0)
			{
				//  either you've got an mismatch between blob size and offset, 
				// or you're appending to something which doesn't exist.
				if(blobHeader != null && blobHeader.getBlobSize() != offset)
					throw new Error("PSEStorage cannot append to blob, index out of bounds. Size of blob = " + blobHeader.getBlobSize() + " and index for append = " + offset);
				else if(blobHeader == null)
					throw new Error("PSEStorage cannot append to blob, index out of bounds. Blob is non existent and index for append = " + offset);
			}				   
				

			//  if the header is null, you know that you have offset = 0.
			//   create a new header.			
			if(blobHeader == null)  
			{
				if(DEBUG)
					System.out.println( "PSEStorage.appendBlob creating a new blobHeader and setting it in the element " );
				
				blobHeader = new DSBlob();
					
				blobE.setBlob(blobHeader);
			}							
					
			int newLength = blobHeader.getBlobLength() + 1;
				
			if(DEBUG)				
				System.out.println( "PSEStorage.appendBlob new blobLength == " + newLength);
			
			DSBlobChunk blobChunk = new DSBlobChunk(blobBytes);
			
			blobHeader.addChunk(blobChunk);
				
			if(DEBUG)	
				System.out.println( "PSEStorage.appendBlob adding DSElement to m_data ");

			m_data.add(blobE);
			removedElement = null;
			
			// The bytes are also mirrored into the temp file named after the blob. This runs
			// only after the database update, so the temp file never gets bytes the database
			// rejected.
			appendToTemp(entityName, blobBytes, offset);
						
			if(DEBUG)				
				System.out.println( "PSEStorage.appendBlob exiting");
		}	
		catch (Exception e)
		{
            if(DEBUG)
				e.printStackTrace();
			
			if( e instanceof StorageException )
				throw (StorageException)e;
			else
			{
				StorageException se = new StorageException("PSEStorage unable to append blob " + entityName.getName() + ", see cause" );
				se.initCause( e );
				throw se;
			}
		}
		finally
		{
			if(removedElement != null)
				m_data.add(removedElement);
			commitOSTransactionCheckStarted(startedTransaction);
		}
	}


	private void deleteBlobInternal(DSElement blobE)
	{
		String name = blobE.getElementName();				
		
		if(DEBUG)
			System.out.println( "PSEStorage.deleteBlobInternal " + name);
		
		// Only the element's blob reference is cleared. The element itself stays in m_data.
		blobE.setBlob(null);
	}
	
	
	private void appendToTemp(EntityName entityName, byte[] blobBytes, int offset)
	{
		File tempFile = new File(m_tempDir, URLEncoder.encode(entityName.getName(), StandardCharsets.UTF_8));
		
		// The temp file is appended to only when its length equals offset. Otherwise it is left as
		// it is, and blobToFile rewrites it when it no longer holds the blob's bytes. IO errors are
		// ignored, so the blob append itself still succeeds.
		if(tempFile.length() == offset)
		{
			try (FileOutputStream tempStream = new FileOutputStream(tempFile, true))
			{
				tempStream.write(blobBytes);
			}
			catch(IOException e)
			{
				//  ignore																					
			}
			
		}
	}


	/**
	 * 
	 * @param entityName
	 * @param offset	used to start the segment of the blob fetched.
	 * @param length	number of bytes requested in the segment of the blob.
	 * @return byte[] bytes in the segment of the blob
	 * @throws StorageException
	 */
	public byte[] getBlob(EntityName entityName, int offset, int length) throws StorageException
	{
		joinSession();
		
		beginOSTransaction("getBlob", 6);
		
		// retrieve the blob header from the element
		String name = entityName.getName();
		
		DSElement blobE = (DSElement) m_data.getFromPrimaryIndex(name);		
		
		DSBlob header = retriveHeader(blobE);
		
		if(header == null)
			return null;	
		
		//  get the blob size and check to see if the offset is out of bounds.
		int size = header.getBlobSize();
		
		if(offset >= size)
			return new byte[0];
		//  pull the bytes from the chunk(s) on cache.
		else				
		{
			if(offset == 0 && length == size)			
				return getEntireBlob(header);
			else
			{							
				// A segment holds COPY_CHUNK_SIZE bytes and is shorter only at the end of the blob.
				// setBlob writes chunks of that size, but appendBlob stores chunks at whatever size
				// the caller sends, so the bytes are gathered from the chunks by position. Offset
				// 2,000,000 reads from byte 2,000,000, and offset 1,500,000 is rejected below.
				int offsetInChunk = offset%COPY_CHUNK_SIZE;
				
				//  if requested an offset which is not the beginning of a chunk
				//   throw an exception.
				if(offsetInChunk != 0)
					throw new StorageException("PSEStorage cannot fetch a partial blob segment for " + name + " starting at index " + offset);
				
				//  if length != COPY_CHUNK_SIZE, unless it is the last segment, throw an exception
				if((length != COPY_CHUNK_SIZE) && (offset + COPY_CHUNK_SIZE < size))
					throw new StorageException("PSEStorage cannot fetch a partial blob segment for " + name + " of length != " + COPY_CHUNK_SIZE + " bytes");
						
				// A copy is returned, so the caller cannot change the stored chunk bytes.
				byte[] copyBytes = new byte[Math.min(COPY_CHUNK_SIZE, size - offset)];
				int chunkStart = 0;
				for(int i = 0; i < header.getBlobLength() && chunkStart < offset + copyBytes.length; i++)
				{
					byte[] chunkBytes = header.getBlobChunk(i).getBytes();
					int from = Math.max(offset, chunkStart);
					int to = Math.min(offset + copyBytes.length, chunkStart + chunkBytes.length);
					if(from < to)
						System.arraycopy(chunkBytes, from - chunkStart, copyBytes, from - offset, to - from);
					chunkStart += chunkBytes.length;
				}
				
				if(DEBUG)
					System.out.println( "PSEStorage.getBlob " + name + " returning blob of size " + copyBytes.length + " and the first byte of the array == " + copyBytes[0] );
				
				return copyBytes;
			}
		}		
	}


	private byte[] getEntireBlob(DSBlob header)
	{
        //  allocate the size of the whole blob to pull in the chunk(s) on cache.
		byte[] copyBytes = new byte[header.getBlobSize()];
		
		int copyBytesIndex = 0;
		
		for(int chunkIndex = 0; chunkIndex < header.getBlobLength(); chunkIndex++)
		{
			DSBlobChunk chunk = header.getBlobChunk(chunkIndex);
			
			if(DEBUG)
				System.out.println( "PSEStorage.getEntireBlob fetching chunk " + chunkIndex );

			byte[] chunkBytes = chunk.getBytes();

			System.arraycopy(chunkBytes, 0, copyBytes, copyBytesIndex, chunkBytes.length);
			
			copyBytesIndex += chunkBytes.length;
		}
		return copyBytes;
	}
			

	private static DSBlob retriveHeader(DSElement blobE)
	{
		DSBlob header = null;
		
		if(blobE != null)
			header = blobE.getBlob();
		
		return header;
	}
    

	/**
	 * Start a transaction. A transaction is assumed to be started in many
	 * operations that modify the contents of a registry
	 * 
	 * @throws StorageException
	 */
	
	public void startTransaction() throws StorageException
	{
		joinSession();
			// Opening a type 7 transaction aborts any transaction this storage still has open.
			beginOSTransaction( "startTransaction", 7 );
	}


	/**
	 * Commit a transaction
	 * 
	 * @throws StorageException
	 */
	
	public void commitTransaction() throws StorageException
	{
		joinSession();
		
		commitOSTransaction();
	}


	public void rollbackTransaction() throws StorageException
	{
		joinSession();
		
		// This does nothing when no transaction is open.
		if (m_transaction != null)
		{
			m_transaction.abort( 2 );
			if ( DEBUG_TRANSACTION )
				System.out.println( "PSEStorage.rollbackTransaction " + m_transaction.toString() );
			m_transaction = null;
		}
	}


	/**
	 * Close any open files.
	 */
	public void closeFiles() throws StorageException
	{}


	/**
	 * Open any files used by the storage.
	 */
	public void openFiles() throws StorageException
	{}

  
	/**
	 * Set a logger to use to log exceptions from the storage system.
	 * @param logger
	 */
	public void setLogger(ILogger logger)
	{
		m_logger = logger;
	}

	public void copyBlob( EntityName fromBlobName, EntityName toBlobName )
			throws StorageException
	{
		boolean startedTransaction = joinAndStartedTransaction();
		
		String fBlobName = fromBlobName.getName();
		String tBlobName = toBlobName.getName();
									
		boolean newElement = false;
		
		if(DEBUG)
			System.out.println( "PSEStorage.copyBlob " + fBlobName + " " + tBlobName );
		
		try
		{
			DSElement blobE = (DSElement) m_data.getFromPrimaryIndex(fBlobName);
			DSBlob header = retriveHeader(blobE);
			
			if(header != null)
			{				
				DSElement newBlobE = (DSElement) m_data.getFromPrimaryIndex(tBlobName);
				
				DSBlob newHeader = null;
								
				if(newBlobE != null)
				{
					newHeader = newBlobE.getBlob();
				}
				else
				{
					newBlobE = new DSElement(tBlobName, null, null);
					newElement = true;
				}
				
				newHeader = deleteAndCreateDSBlob(newHeader, newBlobE);
				
				// Chunks are copied one by one with new byte arrays, so source and target share no
				// chunk data and keep the same chunk boundaries. With no source blob, the target
				// is left untouched.
				for(int i = 0; i < header.getBlobLength(); i++)
				{
					DSBlobChunk fromChunk = header.getBlobChunk(i);
					
					byte[] fromChunkArray = fromChunk.getBytes();
					byte[] newArray =  new byte[fromChunkArray.length];

					System.arraycopy(fromChunkArray, 0, newArray, 0, fromChunkArray.length);
					
					DSBlobChunk newChunk = new DSBlobChunk(newArray);
					
					newHeader.addChunk(newChunk);
				}
				
				newBlobE.setBlob(newHeader);
				
				if(newElement)
					m_data.add(newBlobE);
			}
		}
		catch (Exception e)
		{
			throw new StorageException("PSEStorage.copyBlob from " + fBlobName + " to " + tBlobName + " exception, see cause", e);
		}
		finally
		{
			commitOSTransactionCheckStarted(startedTransaction);
		}
	}
	
	
	/**
	 * A fresh empty DSBlob is always returned. If a header existed, it is detached from the
	 * element first.
	 */
	private DSBlob deleteAndCreateDSBlob(DSBlob newHeader,  DSElement newBlobE)
	{
		if(newHeader != null)
		{
			deleteBlobInternal(newBlobE);
			newHeader = new DSBlob();
		}
		else
			newHeader = new DSBlob();
		return newHeader;
	}
	
	private boolean joinAndStartedTransaction()
	{
		boolean startedTransaction;
		
		joinSession();
			
		startedTransaction = false;
		// An update transaction is begun here only for a storage built from another one
		// (m_startsUpdateTransactions is true). It is begun when the session has no transaction or
		// the current one is not type 7. Otherwise the caller must already have called
		// startTransaction. True means the caller has to commit in its finally block. False means
		// a type 7 transaction was already open, and its owner commits it.
		if ( m_startsUpdateTransactions && 
				( !m_session.inTransaction() || m_session.currentTransaction().getType() != 7 ) ) {
			beginOSTransaction( "setElement", 7 );
			startedTransaction = true;
		}
		return startedTransaction;
	}
	
	private void joinSession()
	{
		boolean printed = false;

		Session currSession = Session.getCurrent();
		
		// The thread leaves any other session it is in before joining m_session. Joining is
		// skipped when the thread is already in m_session.
		if ( currSession != null && currSession != m_session ) {
			if ( DEBUG ) {
				System.out.println( "PSEStorage.joinSession thread " + Thread.currentThread() +
									" leaving session " + currSession );
				printed = true;
			}
			Session.leave();
		}
		if ( currSession != m_session ) {
			m_session.join();
			
			if ( DEBUG ) {
				System.out.println( "PSEStorage.joinSession thread " + Thread.currentThread() +
									" just joined session: " + Session.getCurrent() );
				printed = true;
			}
		}
		if ( DEBUG && !printed ) {
			System.out.println( "PSEStorage.joinSession didn't switch a thing, current session = " + Session.getCurrent() );	 				
		}
	}
	
	private void setSession() {
		m_session = Session.create(null, null);
		
		if ( DEBUG  )
			System.out.println( "PSEStorage.setSession creating a new session " + m_session );
	}
	
	//  start the transaction if it hasn't been started yet.  If it has already been started,
	//  if and only if the new transaction is an UPDATE (7), then abort the existing one
	//  and start an UPDATE transaction.
	private synchronized void beginOSTransaction( String methodName, int access ) {
		// A transaction stays open in m_transaction until it is committed, rolled back or aborted
		// here. Read methods begin type 6 and never commit, so a later read reuses whatever is
		// open, and a later type 7 request aborts it. Any uncommitted work in the open transaction
		// is discarded at that point.
		if ( m_transaction != null ) {
			if( access == 7 )
			{
				m_transaction.abort( 2 );
				m_transaction = Transaction.begin( access );
			}
		}
		else
			m_transaction = Transaction.begin( access );
		if ( DEBUG_TRANSACTION )
			System.out.println( "PSEStorage.beginOSTransaction " + methodName + " in session " + m_session.toString().substring( m_session.toString().indexOf( "Session" ) )	 +
									   " transaction == " + m_transaction.toString().substring( m_transaction.toString().indexOf( "Transaction" ) ) );
	}

	private void commitOSTransaction() 
	{
		// The reference is kept only for the trace message after the field is cleared.
		// m_transaction must be non-null on entry.
		Transaction temp = m_transaction;
		
		m_transaction.commit( 2 );
			
		m_transaction = null;
		
		if ( DEBUG_TRANSACTION )
			System.out.println( "PSEStorage.commitTransaction after transaction.commit in session " + 
				m_session.toString().substring( m_session.toString().indexOf( "Session" ) ) + " for transaction " +
				temp.toString().substring( temp.toString().indexOf( "Transaction" ) ) );
	}

	public void closeTransactionManager() throws StorageException {
		joinSession();
		if ( m_transaction != null ) {
			m_transaction.abort( 2 );
			m_transaction = null;
		}
	}


	public void backup( String backupDir ) {
		// The database extension is appended to the given path.
		m_store.backup( backupDir + DB_EXTENSION );
	}


	public String[] collectionToStringArray(String collectionName) throws StorageException
	{
		// m_collections stays null until createCollectionIfNotCreated is called, so every
		// collection call fails before that.
		if ( m_collections == null )
			throw new StorageException( "Collection " + collectionName + " does not exist" );
			
		try
		{
			joinSession();

			beginOSTransaction("collectionToStringArray", 6);
			
			OSTreeSet collection = (OSTreeSet)m_collections.get( collectionName );
			
			// A root not yet in the cache is looked up in the database and then cached.
			if( collection == null )
			{
				collection = (OSTreeSet)m_store.getRoot( collectionName );
				
				if( collection == null )
				{
					throw new StorageException( "Collection " + collectionName + " does not exist" );
				}
				else
				{
					m_collections.put( collectionName, collection );
				}
			}

			Iterator iter = collection.iterator();
			
			ArrayList list = new ArrayList();
			
			while( iter.hasNext() )
			{
				CollectionElement el = (CollectionElement)iter.next();
				
				list.add( el.getName() );
			}
			
			// An empty collection returns the shared EMPTY_STRING_ARRAY itself.
			return (String[])list.toArray( EMPTY_STRING_ARRAY );
		}
		catch( Throwable t )
		{
			throw new StorageException( t.getMessage(), t );
		}
	}


	public void removeFromCollection( String collectionName, String item )
			                                                            throws StorageException
	{
		removeFromCollection( collectionName, new String[] { item } );
	}


	public void removeFromCollection( String collectionName, String[] items )
			                                                                throws StorageException
	{
		if ( m_collections == null )
			throw new StorageException( "Collection " + collectionName + " does not exist" );
			
		boolean startedTransaction = false;
		
		try
		{	
			joinSession();
			if ( m_startsUpdateTransactions && 
					( !m_session.inTransaction() || m_session.currentTransaction().getType() != 7 ) ) {
				beginOSTransaction( "removeFromCollection", 7 );
				startedTransaction = true;
			}
			OSTreeSet collection = (OSTreeSet)m_collections.get( collectionName );
			
			if( collection == null )
			{
				collection = (OSTreeSet)m_store.getRoot( collectionName );
				
				if( collection == null )
				{
					throw new StorageException( "Collection " + collectionName + " does not exist" );
				}
				else
				{
					m_collections.put( collectionName, collection );
				}
			}
			
			for( int i = 0; i < items.length; i++ )
			{
				CollectionElement el = (CollectionElement)collection.getFromPrimaryIndex( items[i] );
				if( el == null )
					continue;
				
				collection.remove( el );															
				ObjectStore.destroy( el );
				
			}
		}
		catch( Throwable t )
		{
			throw new StorageException( t.getMessage(), t );
		}
		finally
		{
			commitOSTransactionCheckStarted(startedTransaction);
		}
	}


	public void addToCollection( String collectionName, String item )
			                                                        throws StorageException
	{
		if ( m_collections == null )
			throw new StorageException( "Collection " + collectionName + " does not exist" );
			
		boolean startedTransaction = false;
			
		try
		{
			joinSession();
			
			if ( m_startsUpdateTransactions && 
					( !m_session.inTransaction() || m_session.currentTransaction().getType() != 7 ) ) {
				beginOSTransaction( "addToCollection", 7 );
				startedTransaction = true;
			}
		
			OSTreeSet collection = (OSTreeSet)m_collections.get( collectionName );
			
			if( collection == null )
			{
				collection = (OSTreeSet)m_store.getRoot( collectionName );
				
				if( collection == null )
				{
					throw new StorageException( "Collection " + collectionName + " does not exist" );
				}
				else
				{
					m_collections.put( collectionName, collection );
				}
			}
			
			// Adding an item that is already present does nothing.
			if( collection.getFromPrimaryIndex( item ) == null )
			{
				collection.add( new CollectionElement( item ) );
			}
		}
		catch( Throwable t )
		{
			throw new StorageException( t.getMessage(), t );
		}
		finally
		{
			commitOSTransactionCheckStarted( startedTransaction );
		}
	}


	public void createCollectionIfNotCreated( String collectionName )
			                                                         throws StorageException
	{
		if ( m_collections == null )
			m_collections = new HashMap();
			
		if ( m_collections.get( collectionName ) != null )
			return;
		
		boolean startedTransaction = false;
			
		try
		{
			joinSession();
			
			if ( m_startsUpdateTransactions && 
					( !m_session.inTransaction() || m_session.currentTransaction().getType() != 7 ) ) {
				beginOSTransaction( "createCollection", 7 );
				startedTransaction = true;
			}
			OSTreeSet collection = null;
			
			// A missing root may be reported by this exception or by null; both lead to creating
			// it.
			try {
				collection = (OSTreeSet)m_store.getRoot( collectionName );
			}
			catch( DatabaseRootNotFoundException e )
			{}
			
			if( collection == null )
			{
				collection = new OSTreeSet( m_store, DB_COLLECTION_CLASS, DB_COLLECTION_NAME_ATTRIBUTE );
					
				m_store.createRoot( collectionName, collection );
			}					
			
			// An existing root is reused and cached, so repeated calls do not create it twice.
			m_collections.put( collectionName, collection );
		}
		catch( Throwable t )
		{
			throw new StorageException( t.getMessage(), t );
		}
		finally {
			commitOSTransactionCheckStarted( startedTransaction );
		}
	}


	/**
	 * If I started the transaction, then I'd better commit it
	 */
	private void commitOSTransactionCheckStarted(boolean startedTransaction) {
		// Commits only a transaction the caller began itself, so an outer transaction is left to
		// its owner.
		if ( startedTransaction )
			commitOSTransaction();
	}
	
	public static HashMap getCorruptIds() {
		return m_corruptIds;
	}
	
	public static boolean hasCorruptElements() {
		return m_corruptIds.size() > 0;
	}
}
