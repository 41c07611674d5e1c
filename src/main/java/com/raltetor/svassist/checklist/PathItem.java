package com.raltetor.svassist.checklist;

/**
 * The {@link PathItem} class holds a name, a pathname and a directory indication.
 */
public class PathItem {

	/** The name of the path */
	private String name;
	
	/** The full pathname */
	private String path;
	
	/** A true value indicates that this pathname represents a directory */
	private boolean directory;
	
	/**
	 * Creates a new {@link PathItem} object.
	 * @param name String - The name of the path
	 * @param path String - The pathname
	 * @param directory boolean - A true value indicates that the path represents a directory
	 */
	public PathItem( String name, String path, boolean directory ) {

		// Initialize
		setName( name );
		setPath( path );
		setDirectory( directory );
	}
	
	/**
	 * Sets the name of the path.
	 * @param name String - The new name.
	 */
	public void setName( String name ) {
		this.name = name;
	}
	
	/**
	 * The current name of the path.
	 * @return String - The name of the path.
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Sets the pathname
	 * @param path String - The pathname.
	 */
	public void setPath( String path ) {
		this.path = path;
	}
	
	/**
	 * The pathname of the item
	 * @return String - The pathname of the item.
	 */
	public String getPath() {
		return path;
	}
	
	/**
	 * Sets the directory indication of the path.
	 * @param directory boolean - The directory indication.
	 */
	public void setDirectory( boolean directory ) {
		this.directory = directory;
	}
	
	/**
	 * Indicates whether the pathname represents a directory.
	 * @return boolean - true if the path is a directory.
	 */
	public boolean isDirectory() {
		return directory;
	}
}
