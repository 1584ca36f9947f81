/*
 * Keeps a static registry of one global class loader plus per-component private (DelegatingLoader)
 * and shared (DelegateLoader) loaders, keyed by "container:id" and "container:sharedName" strings.
 * A private loader looks for a class or resource in the global loader, then in each of its named
 * shared loaders, then in its own URLs, then in its parent. A shared loader looks in the global
 * loader, then its own URLs, then its parent. Owner and usage maps record who created and who uses
 * each shared loader, so removing a component drops shared loaders no one uses any more. Private
 * and shared loaders dereference m_globalLoader with no null check, so the global loader must be
 * created or set before they load anything. When this class was itself defined by a
 * DelegatingLoader, a diagnostics provider is registered that traces loads according to bit masks
 * and can dump the loader hierarchy.
 */
package com.bradetec.mf.framework.agent;

import com.bradetec.mf.framework.IContainer;
import com.bradetec.sdf.AbstractDiagnosticsProvider;
import com.bradetec.sdf.DiagnosticsManagerAccess;
import com.bradetec.sdf.IDiagnosticsConstants;
import com.bradetec.sdf.IDiagnosticsManager;
import com.bradetec.sdf.IStateWriter;
import com.bradetec.sdf.ITracer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * All state is static and every registry method synchronizes on the class object, so registration,
 * lookup and removal from different threads are serialized.
 */
public class ClassLoaderFactory
{
	private static final boolean DEBUG = false;
	
	/**
	 * Private loaders keyed "container:id"; a later registration under the same key replaces the
	 * earlier loader.
	 */
	private static HashMap m_delegatingLoaders = new HashMap();
	/**
	 * Shared loaders keyed "container:sharedName"; private loaders look names up here on every
	 * load, so a loader removed from this map is no longer consulted.
	 */
	private static HashMap m_delegateLoaders = new HashMap();
    /**
     * Searched first by every private and shared loader on every class and resource lookup.
     */
    private static URLClassLoader m_globalLoader;
	/**
	 * Maps a shared loader key to the "container:id" of the component that created it; an entry is
	 * only written when that id is non-null.
	 */
	private static HashMap m_delegateLoaderOwners = new HashMap();
	/**
	 * Maps a shared loader key to a HashSet of "container:id" users; once the set is empty,
	 * removeLoaderUsages drops the shared loader itself.
	 */
	private static HashMap m_delegateLoaderUsages = new HashMap();
	
	/**
	 * While null, DelegatingLoader.logClassLoadingFailure reports nothing.
	 */
	private static volatile IContainer m_container;
	/**
	 * Failure reporting in DelegatingLoader also needs bit 0x400 of this mask set.
	 */
	private static int m_traceMask;
	
	public static final String[] EMPTY_STRING_ARRAY = new String[0];
	public static final URL[] EMPTY_URL_ARRAY = new URL[0];

    /**
     * Each of these two properties is read once, when the class is initialized; its
     * path-separator-delimited entries are put ahead of every private (first) or shared (second)
     * loader classpath created afterwards.
     */
    private static String m_devPrivateClasspath = System.getProperty( "bradetec.mf.devPrivateClasspath" );
    private static String m_devSharedClasspath = System.getProperty( "bradetec.mf.devSharedLibraryClasspath" );
	
    // SDF Diagnostics related fields
    private static final int SDF_TRACE_NOTHING            = 0x00000000;
    /**
     * Bits combined in m_sdfClassTraceMask and m_sdfResourceTraceMask; for example 7 traces name,
     * loader and path, and 8 adds the loading thread.
     */
    private static final int SDF_TRACE_NAME               = 0x00000001;
    private static final int SDF_TRACE_LOADER_NAME        = 0x00000002;
    private static final int SDF_TRACE_LOADED_PATH        = 0x00000004;
    private static final int SDF_TRACE_LOADING_THREAD     = 0x00000008;
        
    /**
     * The two diagnosed object instance ids; updateTraceLevel and showTraceLevel compare against
     * them with equals, so other ids are ignored.
     */
    private static final String SDF_DOIID_CLASSES         = "Classes";
    private static final String SDF_DOIID_RESOURCES       = "Resources";
    
    /**
     * Non-null only when the static block below ran under a DelegatingLoader; the trace methods
     * read the masks and reach traceLoading reflectively through this class and do nothing while
     * it is null.
     */
    public static Class m_classLoaderFactoryClass = null; 
    /**
     * Parameter list used to look up traceLoading(String) by reflection.
     */
    private static final Class[] TRACE_LOADING_SIGNATURE  = { String.class };
    /**
     * Per-kind trace masks set through the diagnostics updateTraceLevel operation; 0 or any
     * negative value means no tracing of that kind.
     */
    public static int m_sdfClassTraceMask = 0;
    public static int m_sdfResourceTraceMask = 0;
    private static IDiagnosticsManager m_diagnosticsManager;
    private static ClassLoaderDiagnostics m_classLoaderDiagnostics;
    static {
        // only create the SDF artifacts when this class was loaded by a DelegatingLoader;
        // otherwise m_classLoaderFactoryClass stays null and no trace logging is performed
        if (ClassLoaderFactory.class.getClassLoader().getClass().getName().equals(DelegatingLoader.class.getName())) {
            m_classLoaderFactoryClass = ClassLoaderFactory.class; 
        
            // The manager and provider exist only on this path; otherwise m_classLoaderDiagnostics
            // stays null.
            m_diagnosticsManager = DiagnosticsManagerAccess.createManager();
            m_classLoaderDiagnostics = new ClassLoaderDiagnostics();
            m_classLoaderDiagnostics.register();
        }
    }

	/**
	 * Both values are stored together; failure reporting needs a non-null container and bit 0x400
	 * in the mask.
	 */
	static void setTraceMask( int traceMask,
							  IContainer container )
	{
		m_traceMask     = traceMask;
		m_container = container;
	}
	
    /**
     * Always builds a new private loader and records this component as a user of each named shared
     * loader. For example container "C", id "X" and shared names {"S"} give key "C:X" in
     * m_delegatingLoaders and add "C:X" to the usage set under "C:S".
     */
    public synchronized static ClassLoader createDelegatingLoader( String containerName, 
    															   String id, 
    															   URL[] classpathParam, 
                                                                   ClassLoader parent,
                                                                   String[] delegateLoaderNames )
    {
    	// When no dev classpath is set the caller's array itself is passed through, and escapeURLs
    	// may replace its entries in place.
    	URL[] classpath = classpathParam;
        classpath = prependAndEscape(m_devPrivateClasspath,classpath);
        
        ClassLoader loader = new DelegatingLoader( containerName, id, classpath, parent, delegateLoaderNames );
        m_delegatingLoaders.put( containerName + ':' + id, loader );
        
        addDelegateLoaderUsages( containerName, id, delegateLoaderNames );
        
        return loader;
    }
    
    /**
     * Returns null when nothing is registered under "container:id".
     */
    public synchronized static URLClassLoader getDelegatingLoader( String containerName, String id )
    {
    	return (URLClassLoader)m_delegatingLoaders.get( containerName + ':' + id );
    }
    
    /**
     * An already registered shared loader under "container:delegateName" is reused, in which case
     * the classpath and parent passed here are not used; either way the owner is recorded again
     * for this id.
     */
    public synchronized static ClassLoader createDelegateLoader( String containerName, String id, String delegateName, URL[] classpathParam, ClassLoader parent )
    {
    	URL[] classpath = classpathParam;
        classpath = prependAndEscape(m_devSharedClasspath,classpath);
        
        ClassLoader loader = (ClassLoader)m_delegateLoaders.get( containerName + ':' +  delegateName );
        if (loader == null) {
            loader = new DelegateLoader( containerName, delegateName, classpath, parent ); 
        }
        
        addDelegateLoader( containerName, id, delegateName, loader );
        
        return loader;
    }
    
    public synchronized static URLClassLoader createGlobalLoader( String containerName, URL[] classpathParam, ClassLoader parent )
    {
    	URL[] classpath = classpathParam;
    	
    	// With bradetec.mf.lsd.colocate set to true, an existing global loader is returned
    	// unchanged and the new classpath and parent are ignored. Otherwise it is replaced, and
    	// existing private and shared loaders use the new one for later lookups, because they read
    	// m_globalLoader on every call.
    	if (m_globalLoader != null && Boolean.getBoolean("bradetec.mf.lsd.colocate"))
    	{
            return m_globalLoader;
    	}
    	
	    // Unlike the private and shared dev classpaths, this property is read on every call.
	    String devClasspath = System.getProperty( "bradetec.mf.devGlobalClasspath" );
        classpath = prependAndEscape(devClasspath, classpath);
        
        m_globalLoader = new GlobalLoader( containerName, classpath, parent );
        
        return m_globalLoader;
    }
    
    /**
     * With a null item the same array comes back, escaped in place; otherwise a new array holds
     * the item's entries followed by the existing ones, and then has its entries escaped.
     */
    private static URL[] prependAndEscape(String classPathItem, URL[] classpathParam) {
        URL[] classpath = classpathParam;
        if (classPathItem != null) {
            classpath = prependClasspath( classPathItem, classpath );
        }
        
        escapeURLs(classpath);
        return classpath;
    }
    
    /**
     * Only the first non-null value is kept; later calls leave an existing global loader
     * unchanged.
     */
    public synchronized static void setGlobalLoader( URLClassLoader globalLoader )
    {
    	if (m_globalLoader == null) {
    		m_globalLoader = globalLoader;
    	}
    }
    
    /**
     * Registers a loader built elsewhere with the same bookkeeping as createDelegatingLoader, but
     * without dev classpath prepending or URL escaping.
     */
    public synchronized static void addDelegatingLoader( String containerName, String id, String[] delegateLoaderNames, ClassLoader loader )
    {
    	m_delegatingLoaders.put( containerName + ':' + id, loader );
        addDelegateLoaderUsages( containerName, id, delegateLoaderNames );
    }
    
    /**
     * Overwrites any previous loader and owner for the key; with a null id the shared loader has
     * no owner, so getDependentComponents never reports it.
     */
    public synchronized static void addDelegateLoader( String containerName, String id, String delegateName, ClassLoader loader )
    {
        m_delegateLoaders.put( containerName + ':' +  delegateName, loader );
        if (id != null) {
        	m_delegateLoaderOwners.put( containerName + ':' +  delegateName, containerName + ':' + id );
        }
    }
    
    /**
     * A null or empty name list changes nothing, and repeated names or calls add the same user
     * only once because usages are HashSets.
     */
    private synchronized static void addDelegateLoaderUsages( String containerName, String id, String[] delegateNames )
    {
        if ((delegateNames == null) || (delegateNames.length == 0)) {
            return;
        }
        
        for (int i = 0; i < delegateNames.length; i++) {
            // Add the usages
            HashSet delegateLoaderUsage = (HashSet)m_delegateLoaderUsages.get( containerName + ':' +  delegateNames[i] );
            if (delegateLoaderUsage == null) {
                delegateLoaderUsage = new HashSet();
                m_delegateLoaderUsages.put( containerName + ':' +  delegateNames[i], delegateLoaderUsage );
            }
            delegateLoaderUsage.add( containerName + ':' + id );
        }
    }
    
	/**
	 * Example: usages "C:S" -> {"C:X","C:Y"}; removing X leaves {"C:Y"}; removing Y then empties
	 * the set, so "C:S" is dropped from both the shared loader map and the usage map. Owner
	 * entries for this component are removed even if the shared loaders still have users.
	 */
	public synchronized static void removeLoaderUsages( String containerName, String id )
	{
        // Remove all delegate loader usages!
		Iterator iterator = m_delegateLoaderUsages.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry)iterator.next();
			HashSet delegateLoaderUsage  = (HashSet)entry.getValue();
			
			// Remove the usage
			if (delegateLoaderUsage.remove( containerName + ':' + id ))
			{
				// If no more users, then clean up this delegate loader
				if (delegateLoaderUsage.isEmpty()) {
					// Entries are removed through the iterator because removing from the map being
					// iterated would raise ConcurrentModificationException.
					m_delegateLoaders.remove( entry.getKey() );
					iterator.remove();
				}
			} 
		}
		
        // Also remove any delegate loader owner info!
		iterator = m_delegateLoaderOwners.entrySet().iterator();
		// Same iterator removal rule as above, applied to the owner map.
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry)iterator.next();
			String ownerID  = (String)entry.getValue();
			
			if (ownerID.equals( containerName + ':' + id )) {
				iterator.remove();
			}
		}
        
        // And remove the delegating loader
		m_delegatingLoaders.remove( containerName + ':' + id );
	}
	
	/**
	 * HashMap iteration order is unspecified, so when a component owns several shared loaders with
	 * users, which one's users are returned is not fixed.
	 */
	public synchronized static String[] getDependentComponents( String containerName, String id )
	{
        Iterator iterator = m_delegateLoaderOwners.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry)iterator.next();
			String ownerID  = (String)entry.getValue();
			
			// Returns the users of the first shared loader this component owns that has users, as
			// "container:id" strings, or an empty array when it owns none.
			if (ownerID.equals( containerName + ':' + id )) {
				String delegateName = (String)entry.getKey();
				
				HashSet ids = (HashSet)m_delegateLoaderUsages.get( delegateName );
				if (ids != null)
					return (String[])ids.toArray( EMPTY_STRING_ARRAY );
			}
		}
		return EMPTY_STRING_ARRAY;
	}

	/**
	 * Splits addClasspath on File.pathSeparator and turns each entry into a file URL, keeping the
	 * entries ahead of the existing classpath. On Unix "a:b" with existing [u] gives [file:a,
	 * file:b, u], with relative entries resolved against the working directory. An entry that
	 * fails to convert is printed and skipped, not fatal.
	 */
	public static URL[] prependClasspath( String addClasspath, URL[] existingClasspath )
	{
		ArrayList aggregatedClasspath = new ArrayList();
		StringTokenizer st = new StringTokenizer( addClasspath, File.pathSeparator );
		while (st.hasMoreTokens()) {
			String pathElement = st.nextToken();
			if (pathElement.length() > 0) {
				try {
					aggregatedClasspath.add( new File( pathElement ).toURL() );
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		// existingClasspath must not be null; its length is read directly.
		for (int i = 0; i < existingClasspath.length; i++) {
			aggregatedClasspath.add( existingClasspath[i] );
		}
		return (URL[])aggregatedClasspath.toArray( EMPTY_URL_ARRAY );
	}
	
	/**
	 * Private loader of one component: global loader first, then its shared loaders in list order,
	 * then its own URLs, then normal parent delegation.
	 */
	public static class DelegatingLoader extends URLClassLoader { // begin class DelegatingLoader
		private String containerName;
		private String id;
	    /**
	     * Names are resolved against m_delegateLoaders at each lookup, so a shared loader
	     * registered later is found and one removed is skipped.
	     */
	    private String[] delegateLoaderNames;
	    /**
	     * Names for which getResource found nothing; entries are never removed, so a resource that
	     * appears later is still reported missing by this loader.
	     */
	    private HashSet notFounds;
		
		/**
		 * Private, so instances come only from createDelegatingLoader.
		 */
		private DelegatingLoader( String containerName, String id, URL[] urls, ClassLoader parent, String[] delegateLoaderNames )
		{
			super( urls, parent );
			notFounds    = new HashSet();
			this.containerName = containerName;
			this.id        = id;
            this.delegateLoaderNames = delegateLoaderNames;
		}

        public String[] getDelegateLoaderNames()
        {
            // Returns a copy, so callers cannot change the loader's list; null when it has none.
            return delegateLoaderNames == null ? null : (String[])delegateLoaderNames.clone();
        }
		
        /**
         * Example output: "[C:X] " followed by this nested class's full name.
         */
        public String toString()
        {
            return '[' + containerName + ':' + id + "] " + DelegatingLoader.class.getName();
        }
        
		/**
		 * Routes the public entry point to the two-argument method so the custom search order
		 * applies.
		 */
		public Class loadClass( String name ) throws ClassNotFoundException
        {
            return loadClass( name, false );
        }
		
		/**
		 * Synchronized on the loader instance. The global and shared loaders are first probed with
		 * findResource on the class file name and only asked to load when it is present, so a miss
		 * there costs no exception. Local findClass failures, including NoClassDefFoundError, fall
		 * through to the parent, and only parent failures are logged and rethrown.
		 */
		protected synchronized Class loadClass( String name, boolean resolve ) throws ClassNotFoundException
		{
            Class  loadedClass = null;
		    URL    url;
            
            try {    
                // Hack for loading arrays
                if (name.startsWith("[")) {
                    // Array names such as "[Ljava.lang.String;" are resolved by Class.forName
                    // against this loader, so the element class follows this loader's own search
                    // order.
                    loadedClass = Class.forName( name, false, this );
                    return loadedClass;
                }
                
                // Check our local class cache
                loadedClass = findLoadedClass( name );
                if (loadedClass != null) {
                    return loadedClass;
                }
                
                // Example: "a.b.C" becomes "a/b/C.class".
                String classFilename = name.replace( '.','/' ) + ".class";
                
                // First consult Global classloader
                url = m_globalLoader.findResource( classFilename );
                if (url != null) {
                    loadedClass = m_globalLoader.loadClass( name );                    
                    return  loadedClass;
                }
                
                // Second consult Shared classloaders
                if (delegateLoaderNames != null) {
                    // The first shared loader in list order whose URLs contain the class file
                    // wins.
                    for (int i = 0; i < delegateLoaderNames.length; i++) {
                        URLClassLoader loader = (URLClassLoader)m_delegateLoaders.get( containerName + ':' + delegateLoaderNames[i] );
                        if (loader != null) {
                            url = loader.findResource( classFilename );
                            if (url != null) {
                                loadedClass = loader.loadClass( name );                    
                    			return loadedClass;
                            }
                        }
                    }
                }
                
                // Third, try to find it locally
                try {
                    loadedClass = findClass( name );
                    
                    // If we made it this far, the class was found locally and so we are safe to invoke this
                    traceClassLoading(loadedClass, this, this.findResource(classFilename));
                    
			        return loadedClass;
                } catch (ClassNotFoundException cnfe) {
                    // no need to do anything
                } catch (NoClassDefFoundError ncdfe) {
                    // no need to do anything
                }
                
                // Fourth, let the parent consider loading it
                try {
                    // The parent failure is logged before rethrowing, so callers still see the
                    // original exception or error.
                    loadedClass = super.loadClass( name, resolve );
                    return loadedClass;
    			} catch (LinkageError e) {
    				logClassLoadingFailure(name,e);
       	    		throw e;
    			} catch (ClassNotFoundException e) {
    				logClassLoadingFailure(name,e);
    	    		throw e;
    			}
            } finally {
    			// Runs on every return path, so the class is resolved whenever resolve is true and
    			// a class was obtained.
    			if (loadedClass != null && resolve) {
    			    resolveClass(loadedClass);
    			}
            }
		}
		
		/**
		 * Uses the same order as loadClass instead of the parent-first default and consults the
		 * negative cache first. Names ending in ".class" are not traced here, only other
		 * resources.
		 */
		public URL getResource( String name )
		{
			// notFounds is a plain HashSet, so each access is guarded by locking the set itself.
			synchronized (notFounds) {
				if (notFounds.contains( name )) {
					return null;	
				}
			}
			
			URL url = null;
			
			// First consult Global classloader
			url = m_globalLoader.findResource( name );
			if (url != null) {
			    if (!name.endsWith(".class")) {
	                traceResourceLoading(name, m_globalLoader, url);
			    }
			    
				return url;
			}        
		    
            if (delegateLoaderNames != null) {
                for (int i = 0; i < delegateLoaderNames.length; i++) {
                    URLClassLoader loader = (URLClassLoader)m_delegateLoaders.get( containerName + ':' + delegateLoaderNames[i] );
                    if (loader != null) {
    					url = loader.findResource( name );
    					if (url != null) {
                		    if (!name.endsWith(".class")) {
                                traceResourceLoading(name, loader, url);
                		    }
    						return url;
    					}
                    }
                }
            }
            
			url = findResource( name );
			if (url != null)
			{
				// If we made it this far, the resource was found locally and so we are safe to invoke this
			    if (!name.endsWith(".class")) {
	                traceResourceLoading(name, this, url);
			    }
			    
				return url;
			}
				
			url = super.getResource( name );
		    if (url != null && !name.endsWith(".class")) {
                // A null loader is written as "<system loader>" in the trace message.
                traceResourceLoading(name, null, url);
		    }
		    
			// Cached only after all four lookups miss.
			if (url == null) {
				synchronized (notFounds) {
					notFounds.add( name );
				}
			}
			
			return url;
		}
		
	    /**
	     * Goes through getResource, so the search order and negative cache also apply to streams;
	     * an IOException while opening yields null instead of an exception.
	     */
	    public InputStream getResourceAsStream( String name )
	    {
	        URL  url = getResource( name );
	        
	        try {
	            return url != null ? url.openStream() : null;
	        } catch (IOException e) {
	            return null;
	        }
	    }
		
		/**
		 * Builds a report listing this loader's URLs, each registered shared loader with its URLs,
		 * and the parent with its URLs, then passes it to the container log with level 7.
		 */
		private void logClassLoadingFailure( String name, Throwable throwable )
		{
			if (m_container == null) {
				return;
			}
			
			// A class name containing ".prBundle_" after its first character is silently skipped.
			if (name.indexOf(".prBundle_") > 0) {
				// Well known not to exist
				return;
			}
			
			if ((m_traceMask & 0x400) > 0) {
				// For id "AGENT" the message is logged with a null log id.
				String  logID = id.equals( "AGENT" ) ? null : id;				
	    		boolean traceDetail = true;
	    		
				StringBuffer sb = new StringBuffer( "Failed to load class (" ).append( name ).append( ")..." );
				sb.append( IContainer.NEWLINE );
				sb.append( "Class loader graph..." ).append( IContainer.NEWLINE );
	    		sb.append( "\tPrivate loader: " + this );
	    		
	    		if (traceDetail) {				
					appendURLs( sb, getURLs() );
	    		} 
				
	            if (delegateLoaderNames != null) {
	                for (int i = 0; i < delegateLoaderNames.length; i++) {
	                    ClassLoader loader = (ClassLoader)m_delegateLoaders.get( containerName + ':' +  delegateLoaderNames[i] );
	                    if (loader != null) {
	    					sb.append( IContainer.NEWLINE ).append( "\tShared loader : " + loader + " (" + containerName + ':' +  delegateLoaderNames[i] + ")" );
	    	    			if (traceDetail) {
	    	    				appendURLs( sb, ((URLClassLoader)loader).getURLs() );
	    	    			}
	                    }
	                }
	            }
	            
				// The parent is cast to URLClassLoader to list its URLs.
				sb.append( IContainer.NEWLINE ).append( "\tGlobal loader : " + getParent() );
    			if (traceDetail) {
    				appendURLs(sb,((URLClassLoader)getParent()).getURLs());
    				
    				if (m_container == null) {
    					System.out.println(sb.toString());
    				} else {
    					m_container.logMessage( logID, sb.toString(), throwable, 7 );
    				}
    			} else {
    				sb.append( IContainer.NEWLINE ).append( throwable.getClass().getName() ).append( ": " ).append( name );
    				m_container.logMessage( logID, sb.toString(), 7 );
    			}
			}
		}

		/**
		 * Each URL goes on its own line indented by two tabs.
		 */
		private void appendURLs( StringBuffer sb, URL[] urls )
		{
			for (int i = 0; i < urls.length; i++ ) {
				sb.append( IContainer.NEWLINE ).append( "\t\t" ).append( urls[i].toExternalForm() );
			}
		}
	} // end class DelegatingLoader
	
	/**
	 * Shared loader for a named library: global loader first, then its own URLs, then normal
	 * parent delegation; unlike the private loader it consults no other shared loaders and logs no
	 * failures.
	 */
	public static class DelegateLoader extends URLClassLoader { // begin class DelegateLoader
		private String containerName;
        private String delegateName;
		private HashSet notFounds;
		
		private DelegateLoader( String containerName, String delegateName, URL[] urls, ClassLoader parent )
		{
			super( urls, parent );
			notFounds = new HashSet();
			this.containerName   = containerName;
            this.delegateName    = delegateName;
		}
		
        public String toString()
        {
            return '[' + containerName + ':' + delegateName + "] " + DelegateLoader.class.getName();
        }
		
		public Class loadClass( String name ) throws ClassNotFoundException
        {
            return loadClass( name, false );
        }
        
		/**
		 * A parent failure here propagates unlogged from super.loadClass.
		 */
		protected synchronized Class loadClass( String name, boolean resolve ) throws ClassNotFoundException
		{
            Class  loadedClass = null;
		    URL    url;
            
            try {
                // Hack for loading arrays
                if (name.startsWith("[")) {
                    loadedClass = Class.forName( name, false, this );
                    return loadedClass;
                }
                
                // Check our local class cache
                loadedClass = findLoadedClass( name );
                if (loadedClass != null) {
                    return loadedClass;
                }
                
                String classFilename = name.replace( '.','/' ) + ".class";
                
                // First consult Global classloader
                url = m_globalLoader.findResource( classFilename );
                if (url != null) {
                    loadedClass = m_globalLoader.loadClass( name );                    
                    return  loadedClass;
                }
                
                // Second, try to find it locally
                try {
                    loadedClass = findClass( name );
                    
                    // If we made it this far, the class was found locally and so we are safe to invoke this
                    traceClassLoading(loadedClass, this, this.findResource(classFilename));
                    
			        return loadedClass;
                } catch (ClassNotFoundException cnfe) {
                    // no need to do anything
                } catch (NoClassDefFoundError ncdfe) {
                    // no need to do anything
                }
                
                // Third, let the parent consider loading it
                loadedClass = super.loadClass( name, resolve );
                return loadedClass;
            } finally {
    			if (loadedClass != null && resolve) {
    			    resolveClass(loadedClass);
    			}
            }
		}
		      
		/**
		 * Same as the private loader's getResource except that there are no shared loaders to
		 * consult.
		 */
		public URL getResource( String name )
		{
			synchronized (notFounds) {
				if (notFounds.contains( name )) {
					return null;	
				}
			}
			
			URL url = null;
			
			// First consult Global classloader
			url = m_globalLoader.findResource( name );
			if (url != null) {
			    if (!name.endsWith(".class")) {
	                traceResourceLoading(name, m_globalLoader, url);
			    }
			    
				return url;
			}        
		    
			url = findResource( name );
			if (url != null)
			{
				// If we made it this far, the resource was found locally and so we are safe to invoke this
    		    if (!name.endsWith(".class")) {
    	            traceResourceLoading(name, this, url);
    		    }
			    
				return url;
			}
				
			url = super.getResource( name );
		    if (url != null && !name.endsWith(".class")) {
                traceResourceLoading(name, null, url);
		    }
		    
			if (url == null) {
				synchronized (notFounds) {
					notFounds.add( name );
				}
			}
			
			return url;
		}
		
	    public InputStream getResourceAsStream( String name )
	    {
	        URL  url = getResource( name );
	        
	        try {
	            return url != null ? url.openStream() : null;
	        } catch (IOException e) {
	            return null;
	        }
	    }
	} // end class DelegateLoader
    
    /**
     * Top of the registry's hierarchy: standard parent-first delegation with a negative resource
     * cache and load tracing.
     */
    public static class GlobalLoader extends URLClassLoader { // begin class GlobalLoader
        private String containerName;
        private HashSet notFounds;
        
        private GlobalLoader( String containerName, URL[] urls, ClassLoader parent )
        {
            super( urls, parent );
            notFounds = new HashSet();
            this.containerName = containerName;
        }
        
        public String toString()
        {
            return '[' + containerName + ":GLOBAL] " + GlobalLoader.class.getName();
        }
      
        public Class loadClass( String name ) throws ClassNotFoundException
        {
            return loadClass( name, false );
        }

        /**
         * Array names go through Class.forName and already defined classes come from
         * findLoadedClass, so neither is traced.
         */
        protected synchronized Class loadClass( String name, boolean resolve ) throws ClassNotFoundException
        {
        	Class loadedClass = null;
        	
            if (name.startsWith("[")) {
                loadedClass = Class.forName( name, false, this );
                return loadedClass;
            }
            
            loadedClass = findLoadedClass( name );
            
            if (loadedClass != null) {
                return loadedClass;
            }
            
            // super.loadClass throws when the class is missing, so the tracing line only runs
            // after a successful load; the loader traced is the one that actually defined the
            // class, which may be an ancestor.
            loadedClass = super.loadClass( name, resolve );

            // only if loading succeeded do we trace the class loading
            traceClassLoading(loadedClass, loadedClass.getClassLoader(), this.getResource(name.replace('.','/')+".class"));
            
            return loadedClass;
        }
        
        /**
         * Parent-first lookup through super.getResource; class file names are cached as missing
         * like any other name but are never traced here.
         */
        public URL getResource( String name )
        {
            synchronized (notFounds) {
                if (notFounds.contains( name )) {
                    return null;    
                }
            }
            
            URL url = super.getResource( name );
        	if (url != null) {
        		if (!name.endsWith(".class"))
        		{
        			// Find actual classLoaders that loaded the resource.
        			// Note that we cannot use findResource() since it will not consult parent loaders!
        			ClassLoader loader = this;
        			// Walks up while the parent also finds the name, ending at the topmost
        			// ancestor that has the resource; for example global -> application ->
        			// bootstrap stops at the application loader if only it has the file.
        			while ((loader.getParent() != null) && (loader.getParent().getResource( name ) != null)) {
        				loader = loader.getParent();
        			}
        			traceResourceLoading(name, loader, url );
        		}
        	}
        	
            if (url == null) {
                synchronized (notFounds) {
                    notFounds.add( name );
                }
            }
            
            return url;
        }
        
        public InputStream getResourceAsStream( String name )
        {
            URL  url = getResource( name );
            
            try {
                return url != null ? url.openStream() : null;
            } catch (IOException e) {
                return null;
            }
        }
    } // end class GlobalLoader
    
    /**
     * Replaces in place only the entries whose external form contains a space; the others are left
     * as they are.
     */
    private static void escapeURLs(URL[] urls)
    {
        for( int i = 0; i < urls.length; i++ )
        {  
            if ( urls[i].toExternalForm().indexOf(" ") > -1 ) 
            {
                urls[i] = escapeURL(urls[i]);
            }
        }    
    }

    /**
     * Reads the mask by reflection on each call, so an update from updateTraceLevel takes effect
     * on the next load. Any exception, including a null URL when the path bit is set, is printed
     * and never reaches the class loading caller.
     */
    public static void traceClassLoading(Class loadedClass, ClassLoader loader, URL url)
    {
        if (m_classLoaderFactoryClass != null) {
            Field sdfClassTraceMaskField;
            try {
                sdfClassTraceMaskField = m_classLoaderFactoryClass.getField("m_sdfClassTraceMask");
                int sdfClassTraceMask = sdfClassTraceMaskField.getInt(null);
                if (sdfClassTraceMask > 0) {
                    String sdfTraceMessage = getSDFTraceMessage(sdfClassTraceMask, "class", loadedClass.getName(), loader, url); 
                    
                    Method traceLoadingMethod = m_classLoaderFactoryClass.getMethod("traceLoading", TRACE_LOADING_SIGNATURE);
                    traceLoadingMethod.invoke(null, sdfTraceMessage);
                }
            } catch (Exception e) {
                 e.printStackTrace();
            }
        }
    }
    
    /**
     * Same as traceClassLoading but driven by the resource mask.
     */
    public static void traceResourceLoading(String name, ClassLoader loader, URL url)
    {
        if (m_classLoaderFactoryClass != null) {
            Field sdfResourceTraceMaskField;
            try {
                sdfResourceTraceMaskField = m_classLoaderFactoryClass.getField("m_sdfResourceTraceMask");
                int sdfResourceTraceMask = sdfResourceTraceMaskField.getInt(null);
                if (sdfResourceTraceMask > 0) {
                    String sdfTraceMessage = getSDFTraceMessage(sdfResourceTraceMask, "resource", name, loader, url); 

                    Method traceLoadingMethod = m_classLoaderFactoryClass.getMethod("traceLoading", TRACE_LOADING_SIGNATURE);
                    traceLoadingMethod.invoke(null, sdfTraceMessage);
                }
            } catch (Exception e) {
                 e.printStackTrace();
            }
        }
    }

    /**
     * Appends a part for each set bit, separated by newlines. Mask 5 gives "Loaded class: a.b.C",
     * a newline and "  - Path  : <url>"; mask 2 alone starts directly with "  - Loader" because
     * appendNewLine adds nothing to an empty buffer.
     */
    private static String getSDFTraceMessage(int traceMask, String type, String name, ClassLoader loader, URL path)
    {
        StringBuffer sb = new StringBuffer();
        
        if ((traceMask & SDF_TRACE_NAME) > 0) {
            sb.append("Loaded ").append(type).append(": ").append(name);
        }    
            
        if ((traceMask & SDF_TRACE_LOADER_NAME) > 0) {
            appendNewLine(sb);
            sb.append("  - Loader: ").append(loader == null ? "<system loader>" : loader.toString());
        }

        if ((traceMask & SDF_TRACE_LOADED_PATH) > 0) {
            appendNewLine(sb);
            sb.append("  - Path  : ").append(path.toExternalForm());
        }
        
        if ((traceMask & SDF_TRACE_LOADING_THREAD) > 0) {
            appendNewLine(sb);
            sb.append("  - Thread: \"").append(Thread.currentThread()).append("\" of group ").append('"').append(Thread.currentThread().getThreadGroup()).append('"');
        }
        
        return sb.toString();
    }
    
    private static void appendNewLine(StringBuffer sb)
    {
        if (sb.length() > 0) {
            sb.append(IDiagnosticsConstants.NEWLINE);
        }
    }
        
    /**
     * Public so that the trace methods can reach it by reflection; it relies on
     * m_classLoaderDiagnostics, which is only set when the static block registered the provider.
     */
    public static void traceLoading( String traceMessage )
    {
        m_classLoaderDiagnostics.traceLoading(traceMessage);
    }

    /**
     * The tokenizer returns the spaces as tokens too, so each one becomes "%20": "file:/a b/c.jar"
     * turns into "file:/a%20b/c.jar". If the rebuilt text is rejected, the original URL is
     * returned.
     */
    private static URL escapeURL(URL url)
    {
        URL result = url;
        
        try {
            StringBuffer newURL = new StringBuffer("");

            // Only spaces are rewritten; other characters pass through unchanged.
            StringTokenizer token = new StringTokenizer(url.toExternalForm()," ",true);

            while ( token.hasMoreTokens() )
            {
                //escape token if necessary
                String newToken = token.nextToken();
                if ( newToken.equals(" ") ) newURL.append("%20");
                else newURL.append(newToken);
            }
            result = new URL(newURL.toString());
        }
        catch (MalformedURLException e) {
            // do nothing (just don't escape the URL)
        }
        
        return result;
    }
    
    /**
     * Diagnostics provider offering the operations named in PARAM_DESCRIPTOR for the two object
     * instances "Classes" and "Resources"; it holds the tracer that both trace masks write to.
     */
    private static class ClassLoaderDiagnostics extends AbstractDiagnosticsProvider
    {
        /**
         * Computed once in the static block, after PARAM_DESCRIPTOR has been filled.
         */
        private static String[] OPERATIONS;
        
        private static HashMap SHOW_TRACE_LEVEL_PARAM_DESCIPTOR   = new HashMap();
        private static HashMap UPDATE_TRACE_LEVEL_PARAM_DESCIPTOR = new HashMap();
        private static HashMap PARAM_DESCRIPTOR = new HashMap();
        
        private static HashMap DUMP_STATE_PARAM_DESCIPTOR         = new HashMap();
        private static HashMap DESCRIBE_PARAM_DESCIPTOR           = new HashMap();
        private static HashMap LIST_DIAGNOSTICS_INSTANCES_PARAM_DESCIPTOR = new HashMap();
        
        static {
            // Only updateTraceLevel has parameter descriptions; the other operations map to empty
            // descriptors.
            UPDATE_TRACE_LEVEL_PARAM_DESCIPTOR.put( "doiID", "values: \"Classes\", \"Resources\"" );
            UPDATE_TRACE_LEVEL_PARAM_DESCIPTOR.put( "integerTraceLevel", "bits: 1 - trace name, 2 - trace class loader name, 4 - trace loaded path" );
            
            PARAM_DESCRIPTOR.put( "dumpState",    DUMP_STATE_PARAM_DESCIPTOR );
            PARAM_DESCRIPTOR.put( "describe",      DESCRIBE_PARAM_DESCIPTOR );          
            PARAM_DESCRIPTOR.put( "showTraceLevel",   SHOW_TRACE_LEVEL_PARAM_DESCIPTOR );
            PARAM_DESCRIPTOR.put( "updateTraceLevel", UPDATE_TRACE_LEVEL_PARAM_DESCIPTOR );
            PARAM_DESCRIPTOR.put( "listDiagnosticsInstances", LIST_DIAGNOSTICS_INSTANCES_PARAM_DESCIPTOR );
            
            // Must follow the puts above, or the operation list would miss entries.
            OPERATIONS = toOpnameArray( PARAM_DESCRIPTOR );
        }
        
        /**
         * Help text returned by describe.
         */
        String description = 
        "Use this subsystem to help diagnose the Sonic MF specific class loading hierarchy." + 
        NEWLINE + NEWLINE + "The diagnosis includes tracing of class and resource loading and dumping of the current class loader hierarchy." + 
        NEWLINE + "Two diagnosed object instances are used to distinguish between classes (\"Classes\") and resources (\"Resources\")." +
        NEWLINE + "Tracing can be configured so that in addition to loaded class or resource names, the associated loader and/or path can be traced." +
        NEWLINE + NEWLINE + "Examples:" + 
        NEWLINE + "  sonic.mf.classloading updateTraceLevel doiID=Classes integerTraceLevel=7" + 
        NEWLINE + "  sonic.mf.classloading updateTraceLevel doiID=Resources integerTraceLevel=5" + NEWLINE;
        
        ClassLoaderDiagnostics()
        {
            super("sonic.mf.classloading");
        }
        
        public String describe()
        {
            return description;
        }

        public String[] getOperations()
        {
            return OPERATIONS;
        }

        /**
         * An unknown operation name yields null.
         */
        public HashMap describeParameters( String operationName )
        {
            return (HashMap)PARAM_DESCRIPTOR.get(operationName);
        }

        public String[] getDOInstances()
        {
            return new String[] {ClassLoaderFactory.SDF_DOIID_CLASSES, ClassLoaderFactory.SDF_DOIID_RESOURCES};
        }

        /**
         * The other kind's mask is passed along so parseTraceLevel only closes the shared tracer
         * when both kinds are off. A non-numeric level makes parseInt throw; the exception is
         * printed and its text appended to the reply.
         */
        public void updateTraceLevel( String doiID, HashMap parameters, StringBuffer buffer )
        {
            try {
                // first, parse/update the trace level
                
                if (doiID.equals(SDF_DOIID_CLASSES)) {
                    m_sdfClassTraceMask    = parseTraceLevel(doiID, parameters, buffer, m_sdfClassTraceMask, m_sdfResourceTraceMask);    
                }
                
                if (doiID.equals(SDF_DOIID_RESOURCES)) {
                    m_sdfResourceTraceMask = parseTraceLevel(doiID, parameters, buffer, m_sdfResourceTraceMask, m_sdfClassTraceMask);    
                }
            } catch (Exception e) {
                e.printStackTrace();
                buffer.append( e.toString() );
            }
        }

        /**
         * An unknown id leaves the buffer unchanged.
         */
        public void showTraceLevel( String doiID, HashMap parameters, StringBuffer buffer )
        {
            if (doiID.equals(SDF_DOIID_CLASSES)) {
                buffer.append( "Trace level for \"" ).append( m_subsystemName ).append( "\" [" ).append( doiID ).append( "] is " ).append( m_sdfClassTraceMask );
            }
            if (doiID.equals(SDF_DOIID_RESOURCES)) {
                buffer.append( "Trace level for \"" ).append( m_subsystemName ).append( "\" [" ).append( doiID ).append( "] is " ).append( m_sdfResourceTraceMask );
            }
        }
        
        /**
         * Writes ancestors from the topmost one down to the global loader with growing indents,
         * then every shared and then every private loader one level deeper. With two ancestors
         * above global the indents are 0, 2 and 4 spaces and the shared and private loaders get 6.
         */
        public void appendStateDump( String doiID, HashMap Parameters, StringBuffer buffer )
        {
            if (m_globalLoader == null) {
                buffer.append( "Unable to write state of \"" ).append( m_subsystemName ).append( " as core MF class loaders bhave not yet been created" );
                return;
            }

            // Dump the actual state ...        
            IStateWriter writer   = null;
            
            try {
                writer = m_diagnosticsContext.getStateWriter();
                
                // Find the system and global class loaders to be used as root(s)
                ArrayList parents = new ArrayList();
                parents.add( m_globalLoader );
                
                // Each found parent is inserted at the front, so the list runs from the root down
                // to the global loader.
                while (((ClassLoader)parents.get(0)).getParent() != null) {
                    parents.add( 0, ((ClassLoader)parents.get(0)).getParent() );
                }
                
                // Write all parents from root to global including (possible) local URLs
                for (int i = 0; i < parents.size(); i++) {
                    dumpClassLoader( writer, createIndent(i), (ClassLoader)parents.get(i) );
                }
                
                // Write all shared and private loaders, copied under the factory's lock as components
                // may be deployed or removed meanwhile
                Iterator sharedLoaders;
                Iterator privateLoaders;
                // The registry maps are copied while holding the class lock, so later writes
                // happen without the lock and while components change.
                synchronized (ClassLoaderFactory.class) {
                    sharedLoaders = new ArrayList( m_delegateLoaders.values() ).iterator();
                    privateLoaders = new ArrayList( m_delegatingLoaders.values() ).iterator();
                }
                while (sharedLoaders.hasNext()) {
                    dumpClassLoader( writer, createIndent(parents.size()), (ClassLoader)sharedLoaders.next() );
                }
                
                while (privateLoaders.hasNext()) {
                    dumpClassLoader( writer, createIndent(parents.size()), (ClassLoader)privateLoaders.next() );
                }
            }  catch (Exception e) {
                buffer.append( "Failed to use state file: " + e );
                return;
            } finally {
                if (writer != null) {
                    writer.close();
                }
            }
            
            // The path is reported only when the writer was obtained and no exception cut the dump
            // short.
            if (writer != null) {
                buffer.append( "Dump of \"" ).append( m_subsystemName ).append( "\" written to " ).append( writer.getFilePath() );
            }
         }

        /**
         * Two spaces per level; offset 3 gives six spaces.
         */
        private String createIndent( int offset )
        {
            String indent = "";
            for (int i = 0; i < offset; i++) {
                indent += "  ";
            }
            return indent;
        }
        
        /**
         * Loaders are classified by class name rather than instanceof, so one whose class was
         * defined by another loader is still matched; the same holds for the reflective
         * getDelegateLoaderNames call below.
         */
        private void dumpClassLoader( IStateWriter writer, String indent, ClassLoader classLoader ) throws Exception
        {
            if (classLoader.getClass().getName().equals( "com.bradetec.mf.framework.agent.ClassLoaderFactory$GlobalLoader" )) {
                writer.write( indent + "+ <sonic global loader> " + classLoader.toString() ); 
            } else if (classLoader.getClass().getName().startsWith( "com.bradetec.mf.framework.agent.ClassLoaderFactory$DelegateLoader" )) {
                writer.write( indent + "+ <sonic delegate/shared loader> " + classLoader.toString() );
            } else if (classLoader.getClass().getName().startsWith( "com.bradetec.mf.framework.agent.ClassLoaderFactory$DelegatingLoader" )) {
                writer.write( indent + "+ <sonic delegating/private loader> " + classLoader.toString() );
            } else {
                writer.write( indent + "+ <system loader> " + classLoader.getClass().getName() );
            }
            
            writer.write( NEWLINE );
            
            if (classLoader.getClass().getName().startsWith( "com.bradetec.mf.framework.agent.ClassLoaderFactory$DelegatingLoader" )) {
                // Append what shared loaders this delegating loader depends on
                writer.write( indent + "  + <depends on>" );
                writer.write( NEWLINE );
                
                Class  delegatingLoaderClass            = classLoader.getClass();
                // Called through reflection on the loader's own class, which works even when that
                // class is not this nested DelegatingLoader.
                Method getDelegateLoaderNamesMethod     = delegatingLoaderClass.getMethod( "getDelegateLoaderNames", new Class[0] );
                String[] delegates = (String[])getDelegateLoaderNamesMethod.invoke( classLoader, new Object[0] );

                if ((delegates == null) || (delegates.length == 0)) {
                    writer.write( indent + "    - <none>" );
                    writer.write( NEWLINE );
                } else {
                    for (int i = 0; i < delegates.length; i++) {
                        writer.write( indent + "    - [" + delegates[i] + ']' );
                        writer.write( NEWLINE );                    
                    }
                }
            }
            
            // Applies to any URLClassLoader, including the ancestors written as system loaders.
            if (classLoader instanceof URLClassLoader) {
                writer.write( indent + "  + <urls>" );
                writer.write( NEWLINE );
                
                URL[] urls = ((URLClassLoader)classLoader).getURLs();
                for (int i = 0; i < urls.length; i++) {
                    writer.write( indent + "    - " + urls[i].toExternalForm() );
                    writer.write( NEWLINE );                    
                }
            }
        }
        
        /**
         * A missing level counts as "0". The tracer is closed when this kind goes from on to 0
         * while the other kind is 0, and is opened lazily on the first positive level, whose file
         * path and a start line are then reported. A negative level goes through neither branch
         * and is returned as is.
         */
        private int parseTraceLevel(String doiID, HashMap parameters, StringBuffer buffer, int currentTraceMask, int otherTraceMask) throws Exception
        {
            String  traceLevel = (String)parameters.get( "integerTraceLevel" );
            
            if (traceLevel == null) {
                traceLevel = "0";
            }
            
            int     traceMask  = Integer.parseInt( traceLevel );
            
            // Close the tracer once neither classes nor resources are traced any more
            if ((traceMask == 0) && (currentTraceMask > 0) && (otherTraceMask == 0) && (m_tracer != null)) {
                m_tracer.close();
                m_tracer = null;
            }
            
            // An already open tracer is reused, so both kinds write to the same trace file.
            if (traceMask > 0) {
                if (m_tracer == null) {
                    m_tracer = m_diagnosticsContext.getTracer();
                }
                buffer.append( "Trace file for \"" ).append( m_subsystemName ).append( "\" [" ).append( doiID ).append( "] is \"" ).append( m_tracer.getFilePath() ).append( '"' );
                m_tracer.trace( "Start tracing " + m_subsystemName + '.' + doiID + " with tracing level " + traceLevel, false);
            }
            
            return traceMask;
        } 
        
        private void traceLoading( String traceMessage )
        {
            // The field is read once into a local, so the null check and the trace call use the
            // same tracer object.
            ITracer tracer = m_tracer;

            if (tracer != null) {
                try {
                    tracer.trace(traceMessage, false);
                } catch (IOException e) {
                    e.printStackTrace(); // don't have any other means of handling the exception
                }
            }
        }
    }
}
