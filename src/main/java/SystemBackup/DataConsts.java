package SystemBackup;

//Constants for browser data
public interface DataConsts
{
	/**
	 * These names are the keys of the export maps and of the restore ContentValues. The existence
	 * queries repeat title, url, search and date as literals, so these values must stay equal to
	 * them.
	 */
	String DATE			= "date";			//column name for DATE
	String TITLE		= "title";			//column name for TITLE
	String URL			= "url";			//column name for URL
	String FAVICON		= "favicon";		//column name for FAVICON
	String CREATED		= "created";		//column name for CREATED
	String BOOKMARK		= "bookmark";		//column name for BOOKMARK
	String SEARCH		= "search";			//column name for SEARCH
	String THUMBNAIL	= "thumbnail";		//column name for THUMBNAIL
	String VISITS		= "visits";			//column name for VISITS

}
