/*
 * Permission checks performed before directory-service operations on the file-system-style
 * namespace. Each public check method maps an operation to a target path and a read, write or
 * delete check: creating, cloning, subclassing and renaming check write access on the parent
 * folder, while deleting checks the item itself or the root of its system hierarchy. Parent paths
 * get a trailing "/" so they are checked as folders. Every check goes through
 * configurePermissionCheck, which converts the path with IDirectoryService.getPermissionsPath and
 * passes it with the component context to the permissions manager. When there is no manager, or it
 * reports checking disabled, every check does nothing. Name parsing errors are rethrown as
 * DirectoryServiceException.
 */
package com.bradetec.mf.framework.directory;

import com.bradetec.mf.common.config.ConfigException;
import com.bradetec.mf.common.config.impl.EntityName;
import com.bradetec.mf.common.dirconfig.DirectoryServiceException;
import com.bradetec.mf.common.dirconfig.IDirElement;
import com.bradetec.mf.framework.IFrameworkComponentContext;
import com.bradetec.mf.framework.IPermissionsManager;

import java.util.HashMap;

/**
 * Shared methods for fs directory service permissions configuration checking
 */
public class SharedPermissionChecks
{
    /**
     * Stays null when the constructor gets a null context, which makes
     * isPermissionsCheckingEnabled false and turns every check into a no-op.
     */
    private IPermissionsManager m_manager;
    private IDirectoryService   m_ds;
    private IFrameworkComponentContext m_context;

    /**
     * The domain's own element name, which updateFSElementCheck treats specially.
     */
    private static String DOMAIN_LOGICAL_NAME = "/_Default";

    public SharedPermissionChecks(IFrameworkComponentContext context, IDirectoryService ds)
    {
        if ( context != null )
        {
            m_manager = context.getPermissionsManager();
        }
        m_ds = ds;
        m_context = context;
    }



    /**
     * Updating the domain element checks write access on the root separator as a non-logical path;
     * any other element needs write access on the element itself.
     */
    public void updateFSElementCheck(String elementName) throws DirectoryServiceException
    {
        if (elementName.equals(DOMAIN_LOGICAL_NAME))
        {
            // domain itself is treated as a special case
            configurePermissionCheck(DSComponent.MF_DIR_SEPARATOR_STRING,
                                        false, // not logical
                                        4 // write
                                        );
        }
        else
        {
            configurePermissionWriteCheck( elementName );
        }
    }


    /**
     * Changing meta attributes needs write access on the parent folder, with a separator appended
     * if the parent does not already end in one.
     */
    public void setMetaAttributesCheck(String path) throws DirectoryServiceException 
    {
        String parentPath = "";
        try
        {
            EntityName eName = new EntityName(path);
            parentPath = eName.getParent();
            parentPath = appendSeparator(parentPath);
        }
        catch (Exception e)
        {
            throw new DirectoryServiceException( "Unable to check permissions for path " + path + ": " + e.toString() );
        }
        configurePermissionWriteCheck(parentPath);
    }


    /**
     * Checks write access on the parent folder of each element in array order, so the first
     * failure stops the remaining checks.
     */
    public void createFSElementsCheck(IDirElement[] elements) throws DirectoryServiceException
    {
        for( int i = 0 ; i < elements.length ; i ++)
        {
            String elName = elements[i].getIdentity().getName();
            EntityName elEName;
            try
            {
                elEName = new EntityName(elName);
            }
            catch (Exception e)
            {
                throw new DirectoryServiceException( "Unable to check permissions while " +
                                                        "creating elements: " + e.toString() );
            }
            String parentFolder = elEName.getParent();
            // endsWith matches any name ending in these suffixes, not only exact segments, and
            // each match moves the check up one more folder level.
            if (elName.endsWith("_Default") || elName.endsWith("_MFDomainDescriptor") || 
                elName.endsWith("_MQPolicyDescriptor"))
            {
                // _Default, _MFDomainDescriptor and _MQPolicyDescriptor cases contain extra slash,
                // so we need to compute the parent's parent
                try
                {
                    EntityName parentEName = new EntityName(parentFolder);
                    parentFolder = parentEName.getParent();
                }
                catch (Exception e)
                {
                    throw new DirectoryServiceException( "Unable to check permissions while " +
                                                            "creating elements: " + e.toString() );
                }
            }
            checkParentFolderSlash( parentFolder );
        }
    }


    /**
     * Existence is taken from getMetaAttributes returning non-null. An existing folder with
     * existingOk needs only read access on the folder itself; in every other case write access on
     * the parent is checked.
     */
    public void createFolderCheck(String folderPath, boolean existingOk) throws DirectoryServiceException
    {
        EntityName folderPathEName = null;
        
        // If the folder exists AND we don't throw an exception when the folder exists
        // (ie. allowExisting-type implementation), then just do a read permission check,
        // otherwise check write access on the parent folder.

        final HashMap test = m_ds.getMetaAttributes( folderPath );
        if ( test != null && existingOk )
        {
            configurePermissionReadCheck(appendSeparator(folderPath));
        }
        else
        {
            String parentFolder = "";
            try
            {
                folderPathEName = new EntityName(folderPath);
                parentFolder = folderPathEName.getParent();
            }
            catch (ConfigException e)
            {
                throw new DirectoryServiceException ( "Error while checking permissions to createFolder: " + e.toString());
            }

            // append a trailing / to the parent folder path unless it is the root, and continue
            checkParentFolderSlash(parentFolder);
        }
    }


    /**
     * Adds the separator only when the name lacks a trailing one, so names already ending in it
     * are returned unchanged.
     */
    private String appendSeparator(String folderNameParam)
    {
        String folderName = folderNameParam;
        if (!(folderName.endsWith(DSComponent.MF_DIR_SEPARATOR_STRING)))
        {
            folderName = folderName + DSComponent.MF_DIR_SEPARATOR_STRING;
        }
        return folderName;
    }


    private void checkParentFolderSlash(String parentFolderParam) throws DirectoryServiceException
    {
        String parentFolder = parentFolderParam;
        parentFolder = addDirSeparator( parentFolder );
        configurePermissionWriteCheck( parentFolder );
    }


    /**
     * Three cases: the path is itself a hierarchy root, which needs delete on that root; the path
     * lies inside a hierarchy, which needs write on the root; or it is outside any hierarchy,
     * which needs delete on the folder with a trailing "/".
     */
    public void deleteFolderCheck(String folderPath) throws DirectoryServiceException
    {
        // checkFolder is used only in the non-hierarchical branch; the hierarchical branches
        // compare and check the path as given.
        final String checkFolder = folderPath.endsWith("/") ? folderPath : folderPath + '/';
        final String hierarchicalPath = m_ds.getHierarchicalPath( folderPath );
        if (hierarchicalPath != null)
        {
            if (hierarchicalPath.equals(folderPath))
            {
                // deleting hierarchical system root should require Delete
                // access on folder
                configurePermissionDeleteCheck(hierarchicalPath);
            }
            else
            {
                // deleting if hierarchical branch is below system root
                // requires Write access on system root
                configurePermissionWriteCheck( hierarchicalPath );
            }
        }
        else
        {
            configurePermissionDeleteCheck(checkFolder);
        }
    }

    /**
     * Attaching a blob needs write access on the blob's own name, the same check as appending.
     */
    public void attachFSBlobCheck(String blobName) throws DirectoryServiceException
    {
        configurePermissionWriteCheck(blobName);
    }

    public void appendFSBlobCheck(String blobName) throws DirectoryServiceException
    {
        configurePermissionWriteCheck(blobName);
    }


    /**
     * Subclassing needs read access on the superclass and write access on the folder that will
     * hold the new element.
     */
    public void subclassFSElementCheck(String superClassName, String newElementName) throws DirectoryServiceException
    {
        // first, necessary Read permission check for superClass,
        // by which new object will inherit...
        configurePermissionReadCheck(superClassName);
        // next, need to check privileges for location in which we are trying
        // to place it...
        EntityName newEName;
        try
        {
            newEName = new EntityName(newElementName);
        }
        catch (Exception e)
        {
            throw new DirectoryServiceException( "Unable to check permissions while " +
                                                    "subclassing " + superClassName +
                                                    e.toString() );
        }
        checkParentSlash( newEName );
    }


    /**
     * Cloning follows the same pattern as subclassing: read on the source, write on the new
     * element's parent folder.
     */
    public void cloneFSElementCheck(String elementPath, String newElementPath) throws DirectoryServiceException
    {
        configurePermissionReadCheck(elementPath);
        EntityName newEName;
        try
        {
            newEName = new EntityName(newElementPath);
        }
        catch (Exception e)
        {
            throw new DirectoryServiceException( "Unable to check permissions while " +
                                                    "cloning " +
                                                    elementPath + e.toString() );
        }
        checkParentSlash( newEName );
    }


    /**
     * Despite the helper's name, this uses the parent of the new element.
     */
    private void checkParentSlash(EntityName newEName) throws DirectoryServiceException
    {
        String parent = retrieveOldParent(newEName);
        configurePermissionWriteCheck(parent);
    }

    /**
     * An element inside a hierarchy that is not the hierarchy root needs write access on the root;
     * any other element, including the root itself, needs delete access on the element.
     */
    public void deleteFSElementCheck(String elementName) throws DirectoryServiceException
    {
        final String hierarchicalPath = m_ds.getHierarchicalPath( elementName );
        if (hierarchicalPath != null && !m_ds.isHierarchicalPath(elementName))
        {
            // deleting an object which resides in a hierarchy requires Write   
            // access rights on the system root folder
            configurePermissionWriteCheck( hierarchicalPath );
        } 
        else 
        {
            configurePermissionDeleteCheck(elementName);
        }
    }


    /*
     * Verify that user has WRITE permissions on the old and new parent folders.
     */
    public void renameCheck(String oldName, String newName) throws DirectoryServiceException
    {
        // A rename to the same name performs no checks at all.
        if (oldName.equals(newName)) 
        {
            return;
        }

        EntityName oldEName;
        EntityName newEName;
        try 
        {
            oldEName = new EntityName(oldName);
            newEName = new EntityName(newName);
        } 
        catch (ConfigException e) 
        {
            throw new DirectoryServiceException(e.toString());
        }
        String oldParent = retrieveOldParent(oldEName);
        configurePermissionWriteCheck(newEName, oldEName, oldName, oldParent);
    }



    /**
     * Write access is always checked on both the old and new parents. For example, when renaming
     * an element from a parent "/a" to a parent "/b" under the same leaf name, only "/a/" and
     * "/b/" are checked. Only when the leaf name changes is write access also checked on the
     * element itself: for namespace type 3, or for type 1 when the element is the root of a system
     * hierarchy.
     */
    private void configurePermissionWriteCheck(EntityName newEName, EntityName oldEName, 
                                                String oldName, String oldParent) 
        throws DirectoryServiceException
    {
        String newParent = retrieveOldParent(newEName);
        configurePermissionWriteCheck(oldParent);
        configurePermissionWriteCheck(newParent);
        String oldLeaf = oldEName.getBaseName();
        String newLeaf = newEName.getBaseName();
        if (!(oldLeaf.equals(newLeaf))) 
        {
            int type = m_ds.getNameSpaceType(oldName);
            if (type == 3) // subclass
            {
                configurePermissionWriteCheck(oldName);
            } 
            else if (type == 1) // primary
            {
                String hierarchicalPath = m_ds.getHierarchicalPath( oldName );
                if (hierarchicalPath != null && hierarchicalPath.equals(oldName)) 
                {
                     // object is root of a system hierarchy (/_MFfoo/bar)
                    configurePermissionWriteCheck(oldName);
                }
            }
        }
    }



    /**
     * Used for both old and new names: returns the parent with "/" added by addDirSeparator.
     */
    private String retrieveOldParent(EntityName oldEName)
    {
        String oldParent = oldEName.getParent();
        oldParent = addDirSeparator(oldParent);
        return oldParent;
    }


    /**
     * Appends "/" to every parent except the root "/", which already ends with one.
     */
    private String addDirSeparator(String oldParentParam)
    {
        String oldParent = oldParentParam;
        if (!oldParent.equals("/"))
        {
            oldParent = oldParent + '/';
        }
        return oldParent;
    }



    public void detachFSBlobCheck(String blobName) throws DirectoryServiceException
    {
        configurePermissionDeleteCheck(blobName);
    }

    /**
     * The read, write and delete helpers all check logical paths, passing permission values 1, 4
     * and 16 respectively.
     */
    public void configurePermissionReadCheck(String path) throws DirectoryServiceException
    {
        configurePermissionCheck(path, true, 1);
    }

    public void configurePermissionWriteCheck(String path) throws DirectoryServiceException
    {
        configurePermissionCheck(path, true, 4);
    }

    public void configurePermissionDeleteCheck(String path) throws DirectoryServiceException
    {
        configurePermissionCheck(path, true, 16);
    }

    /**
     * isLogical and permission are passed through unchanged, and the path is first converted with
     * getPermissionsPath, so callers supply directory names rather than permission paths.
     */
    public void configurePermissionCheck(String path, boolean isLogical, int permission) 
        throws DirectoryServiceException
    {
        if (isPermissionsCheckingEnabled())
        {
            m_manager.configurePermissionCheck(m_context, m_ds.getPermissionsPath(path), isLogical, permission);
        }
    }

    /**
     * False when no manager was obtained at construction, without asking any manager.
     */
    public boolean isPermissionsCheckingEnabled()
    {
        return(m_manager != null && m_manager.isPermissionsCheckingEnabled());
    }
}
