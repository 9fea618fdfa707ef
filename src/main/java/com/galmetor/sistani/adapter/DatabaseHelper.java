/*
 * Opens one SQLite file, dbName inside dbPath, and runs queries and updates on its TreeNodeItem
 * and Note tables. The constructor picks dbPath and tries to open the file. openDataBase copies
 * the file from the assets "font/" folder when it cannot be opened, then opens the copy. dbPath
 * and mDataBase are static, so each new helper replaces the folder and connection that every
 * instance uses. Each method that returns a Cursor catches SQLiteException and then returns null.
 * Otherwise the caller must move the cursor to its first row and close it.
 */
package com.galmetor.sistani.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper 
{
	private static String dbName="hky";
	private static String dbPath;
	/**
	 * Public and static, so the last successful open here or in checkDataBase decides the
	 * connection all callers share.
	 */
	public static SQLiteDatabase mDataBase;
	private final Context mContext;	
	SharedPreferences mPrefs;
	   
	public DatabaseHelper(Context context,String alternativePath)
	{ 
    	mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		
    	// dbName is appended directly, so an alternativePath must end with a separator.
    	if(alternativePath.length() > 0)
        {
        	dbPath=alternativePath;
        }else if(mPrefs.getString("WHERE_INSTALLED", "internal").equalsIgnoreCase("internal")){
    		// Example: package com.galmetor.sistani gives
    		// /data/data/com.galmetor.sistani/databases/hky.
    		dbPath="/data/data/" + context.getPackageName() + "/" + "databases/";          
        }else{
        	dbPath=Environment.getExternalStorageDirectory()+ "/Font/data/";
        }             
    	mContext=context;                
        try 
        {
           // Any failure to open is swallowed, leaving mDataBase as it was before.
           mDataBase = SQLiteDatabase.openDatabase(dbPath + dbName, null,SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READWRITE);            
        }catch (Exception e) {}                
    }

    public void openDataBase() throws IOException 
    {         
    	// checkDataBase returns true only when the open failed, so the copy runs only then.
    	if(checkDataBase())//Create database if not exist
    	{	        	         
        	try 
        	{
        		File folder=new File(dbPath);
        		
        		// mkdirs also creates any missing parent directories.
        		if(!folder.exists())
        			folder.mkdirs();	
        		
        		this.copyDataBase();
                // Reopens the file, so mDataBase now points at the copy.
                this.checkDataBase();
                
            }catch (IOException e){
            // The IOException becomes an Error, which catch (Exception) blocks do not catch.
            throw new Error("ErrorCopyingDataBase");
        	}
        }
    }
    
    /**
     * Returns true when the file at dbPath cannot be opened, meaning a copy is needed. A failed
     * open clears mDataBase, so a database opened earlier elsewhere does not count.
     */
    private boolean checkDataBase()
    { 	
    	try 
        {
    		mDataBase = SQLiteDatabase.openDatabase(dbPath + dbName, null,SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READWRITE);            
        }catch (SQLiteException e){ mDataBase = null; }                
        
        if(mDataBase == null)
        	return true;
        else
        	return false;
    }
    
    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transfering bytestream.
     * */
    private void copyDataBase() throws IOException
    { 	
        //Open your local db as the input stream
    	InputStream myInput = mContext.getAssets().open("font/" + dbName);        	    			    
    			    			    			    			    			    			
        // Path to the just created empty db
        String outFileName = dbPath + dbName;
        
        //Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);
        
        //transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        
        // Copies in chunks of up to 1024 bytes until read returns -1 at end of stream.
        while ((length = myInput.read(buffer))>0)
        { 
        	myOutput.write(buffer, 0, length);
        }
        
        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }     
    
    /**
     * Writes strText into Content of the Note row whose _id is RecordNo; bound arguments need no
     * quote escaping, and SQLiteException is ignored.
     */
    public void AddItem(Integer RecordNo,String strText) 
	{
		ContentValues IdentifierValues = new ContentValues();
		try
		{
			IdentifierValues.put("Content",strText);
			mDataBase.update("Note",IdentifierValues,"_id=?",new String[] {RecordNo.toString()} );
		}catch (SQLiteException e) {}
	}

    /**
     * Stores value in the IsFolder column of the TreeNodeItem row; getFavorites selects rows where
     * it is 2.
     */
    public void setFavorite(int id, int value) 
	{			
		ContentValues contentValues = new ContentValues();
		try
		{			
			contentValues.put("IsFolder",value);
			mDataBase.update("TreeNodeItem" ,contentValues,"_id=?",new String[] {String.valueOf(id)} );// _id
		}catch (SQLiteException e) {}
	}
    
    public int getFavorite(int id) 
    {
    	Cursor mycursor=null;
    	String mySqlTab;      	
    	try 
    	{ 
    		mySqlTab="SELECT * FROM TreeNodeItem WHERE _id=" + "'" + String.valueOf(id) + "'";
    		mycursor=mDataBase.rawQuery(mySqlTab, null);    		 		
    	}catch (SQLiteException e) {}
    		
    	mycursor.moveToFirst();    	               
        // Reads column index 6 of the full row and parses it as an int.
        int favorite = Integer.parseInt(mycursor.getString(6));
        mycursor.close();
        return favorite;    	
    }
    
    public Cursor getFavorites() 
    {
    	Cursor mycursor=null;
    	String mySqlTab;      	
    	try 
    	{ 
    		// Returns _id and Address of each row whose IsFolder is '2'.
    		mySqlTab="SELECT _id, Address FROM TreeNodeItem WHERE IsFolder=" + "'2'";
    		mycursor=mDataBase.rawQuery(mySqlTab, null);    		 		
    	}catch (SQLiteException e) {}
    	
        return mycursor;    	
    }
    
    public Cursor getDashboardItems() {
		Cursor mycursor=null;
    	String mySqlTab;      	
    	try 
    	{ 
    		// Rows whose PARENT column is '0'.
    		mySqlTab="SELECT * FROM TreeNodeItem WHERE PARENT='0'";
    		mycursor=mDataBase.rawQuery(mySqlTab, null);    		 		
    	}catch (SQLiteException e) {}
        return mycursor;    	
    }
    
    public Cursor getChildsOfParent(int id) 
    {
    	Cursor mycursor=null;
    	String mySqlTab;      	
    	try 
    	{ 
    		// Column 0 is _id and column 1 is Title, the order ShowListsAcrivity reads by index.
    		mySqlTab="SELECT _id, Title FROM TreeNodeItem WHERE ParentId=" + "'" + id + "'";
    		mycursor=mDataBase.rawQuery(mySqlTab, null);    		 		
    	}catch (SQLiteException e) {}
        return mycursor;     	
    }
    
    /**
     * Every column of the children of record id, so that column 2 is Content.
     */
    public Cursor getChildsContentOfParent(int id) 
    {
    	Cursor mycursor=null;
    	try 
    	{ 
    		// id is passed as a bound argument rather than concatenated.
    		mycursor=mDataBase.rawQuery("SELECT * FROM TreeNodeItem WHERE ParentId=?", new String[] {String.valueOf(id)});
    	}catch (SQLiteException e) {}
        return mycursor;     	
    }
    
    public Cursor getRecords() 
    {
    	Cursor mycursor=null;
    	String mySqlTab;      	
    	try 
    	{ 
    		mySqlTab="SELECT * FROM TreeNodeItem";
    		mycursor=mDataBase.rawQuery(mySqlTab, null);    		 		
    	}catch (SQLiteException e) {}
        return mycursor;    	
    }
    
    public Cursor getRecord(int id)
	{
    	Cursor mycursor=null;
    	String mySqlTab;
    	try 
    	{ 
    		// Callers read these by index: 0 _id, 1 Title, 2 Content, 3 ParentId, 4 Address.
    		mySqlTab="SELECT _id, Title, Content, ParentId, Address FROM TreeNodeItem WHERE _id=" + "'" + String.valueOf(id) + "'";
    		mycursor=mDataBase.rawQuery(mySqlTab, null);    		 		
    	}catch (SQLiteException e) {}
    	return mycursor;
	}
    
    public Cursor searchInTitle(String str) {  	
    	String mySqlTab;
    	Cursor mycursor=null;
    	String jTitle;
    	
		try 
		{
			// Doubling each single quote keeps it inside the SQL literal, e.g. it's becomes it''s;
			// % and _ in str still act as LIKE wildcards, and only rows with Content are matched.
			jTitle = String.valueOf(str).replace("'", "''"); 
			mySqlTab = "SELECT _id FROM TreeNodeItem WHERE Title LIKE " + "'%" + jTitle + "%'" + " AND Content IS NOT NULL";
			mycursor = mDataBase.rawQuery(mySqlTab, null);
		}catch (SQLiteException e) {}
		return mycursor;
	}
	
    public Cursor searchInContent(String str) {  	
    	String mySqlTab;
    	Cursor mycursor=null;
    	String jTitle;
    	
    	// Runs before the try, so str must not be null here.
    	str = str.replace("'", "''");
    	
		try 
		{
			jTitle = str; 
			// Matches inside SearchText rather than Title, only for rows where it is set.
			mySqlTab = "SELECT _id FROM TreeNodeItem WHERE SearchText LIKE " + "'%" + jTitle + "%'" + " AND SearchText IS NOT NULL";
			mycursor = mDataBase.rawQuery(mySqlTab, null);
		}catch (SQLiteException e) {}
		return mycursor;
	}
    
    public Cursor find(String str , String field) {  	
    	String mySqlTab;
    	Cursor mycursor=null;
    	
		try 
		{			
			// field is placed unquoted, so it must name a TreeNodeItem column; str is
			// quote-escaped as in searchInTitle.
			mySqlTab = "SELECT * FROM TreeNodeItem WHERE "+ field +" LIKE " + "'%" + String.valueOf(str).replace("'", "''") + "%'" ;
			mycursor = mDataBase.rawQuery(mySqlTab, null);
		}catch (SQLiteException e) {}
		return mycursor;
	}
    
    public Cursor GetDays() {  	
    	String mySqlTab;
    	Cursor mycursor=null;
    	
		try 
		{			
			// Rows where _id modulo the widget_title column equals 1.
			mySqlTab = "SELECT * FROM TreeNodeItem WHERE _id%widget_title = " + "'1'";
			mycursor = mDataBase.rawQuery(mySqlTab, null);
		}catch (SQLiteException e) {}
		return mycursor;
	}

    public Cursor GetItems(String strNow) {  	
    	String mySqlTab;
    	Cursor mycursor=null;
    	
		try 
		{			
			// Exact match on Title, with single quotes doubled.
			mySqlTab = "SELECT * FROM TreeNodeItem WHERE Title=" + "'" + String.valueOf(strNow).replace("'", "''") + "'";
			mycursor = mDataBase.rawQuery(mySqlTab, null);
		}catch (SQLiteException e) {}
		return mycursor;
	}
}
