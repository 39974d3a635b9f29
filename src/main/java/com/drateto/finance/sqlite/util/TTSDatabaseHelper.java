/*
 * Stores records in the TB_STOCK_TTS table, where rows are keyed by the autoincrement _id and
 * looked up by pid and groupId. The constructor makes sure the table exists. Lookups turn their
 * cursor into records through TB_STOCK_TTS.getStockTTsInfoObject. Writes first query for a row
 * with the record's _id, then update that row or insert a new one. The batch method does the same
 * check inside one transaction, so a failed insert undoes the whole list.
 */
package com.drateto.finance.sqlite.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.drateto.finance.sqlite.record.STKTTSRecord;
import com.drateto.finance.sqlite.table.TB_STOCK_TTS;

import java.util.ArrayList;

/**
 * Helper for the TB_STOCK_TTS table in drateto.financedb. The constructor creates the table if it
 * is missing, and a failure is only logged when debug logging is on.
 */
public class TTSDatabaseHelper extends DatabaseHelper {

	public TTSDatabaseHelper(Context ctx) {
		super(ctx);
		boolean b = initialDatabaseHelper("drateto.financedb",
										  "TB_STOCK_TTS",
										  "CREATE TABLE IF NOT EXISTS TB_STOCK_TTS (_id integer primary key autoincrement,pid text not null,groupId text not null,sname text,sid text not null,tts text default 0);");
		
		// A false result from initialDatabaseHelper is only logged, and only in debug mode;
		// construction still completes.
		if (!b &&  Logger.getDebug())
            Log.e("MITAKEAPI", ">>>> Initial TTS Database failed! <<<<");
	}
	
	
	public long delete(STKTTSRecord r){
		
		// -1 means nothing was tried for a null record; rows are matched by _id alone, so a record
		// whose id is not in the table deletes nothing.
		if( r == null ) return -1;
		String where = "_id" + " = ?";
		return delete( "TB_STOCK_TTS", where, new String[]{ String.valueOf( r.getId() ) } );
	}
	
	public ArrayList< STKTTSRecord > findSTKTTSByGroup( String pid , String gid ) {
		
		String where = "pid" + "= ?";
		where += " AND " + "groupId" + "= ?";
		
		// Both pid and groupId must match; the cursor is closed here once its rows have been
		// copied into records.
		Cursor c =  query( "TB_STOCK_TTS", null, where, new String[]{ pid,gid }, null, null );
		ArrayList< STKTTSRecord > result = TB_STOCK_TTS.getStockTTsInfoObject( c );
		c.close();
		return result;
	}
	
	public ArrayList< STKTTSRecord > findSTKTTSByPId( String pid ) {
		Cursor c =  query( "TB_STOCK_TTS", null, "pid" + "= ?", new String[]{ pid }, "pid", null );
		ArrayList< STKTTSRecord > result = TB_STOCK_TTS.getStockTTsInfoObject( c );
		c.close();
		return result;
	}
	
	public long saveOrUpdate( STKTTSRecord r ){
	
		if( r == null ) return -1;
		ContentValues v = new ContentValues();
		v.put("pid", r.getPid() );
		v.put("groupId", r.getGroup() );
		v.put("sname", r.getSName() );
		v.put("sid", r.getSId() );
		v.put("tts", r.getTTS() );
		  
		// The _id goes straight into the where clause, so a record with id 7 gives _id=7. A match
		// leads to update; otherwise a row is inserted, and because _id is not in the values the
		// table assigns a new one.
		Cursor c = super.query( "TB_STOCK_TTS",
								null,
								"_id" + "=" + r.getId(),
								null,
								null,
								null );
		
		long result = -1;
				
		try{
			if (c != null && c.getCount() != 0 )
				// update to database
				result = super.update("TB_STOCK_TTS", v,
									  "_id" + "=" + r.getId(), null );
			else 
				// insert to database
				result = super.insert("TB_STOCK_TTS", null, v);
		} catch( SQLException e ){
			// An SQLException leaves result at -1, so callers see the same failure value whether
			// the update or the insert failed.
			e.printStackTrace();
		} finally {
			if (c != null) c.close();
		}		  
		
		return result ;
	}

	
	public boolean saveOrUpdateByTransaction( ArrayList< STKTTSRecord > list ){
		
		if( list == null || list.size() == 0 )
		    return false;
		
		boolean result = true;
		
		// Fetches a writable database when none is held or the held one is read-only; the
		// assignment in the condition stores it in the shared field for later calls.
		if ((this.database == null || this.database.isReadOnly()) &&
            (this.database = this.databaseManager.getWritableDatabase()) == null) {
	          if (Logger.getDebug())
	            Log.e("DBContentProvider", "No wirtable Database..");
	          result = false;
        } else {
		
		  try{
			  
			  database.beginTransaction();
			  
			  for( int i = 0 ; i < list.size() ; i++ ){
				 
				  STKTTSRecord r = list.get( i );
				  if( !r.isDelete() ){
					  ContentValues v = new ContentValues();
					  v.put("pid", r.getPid() );
					  v.put("groupId", r.getGroup() );
					  v.put("sname", r.getSName() );
					  v.put("sid", r.getSId() );
					  v.put("tts", r.getTTS() );
					  
					  
					  Cursor c = super.query( "TB_STOCK_TTS",
							   					null,
												"_id" + "=" + r.getId(),
												null,
												null,
					                            null );
					  
					  try {
					  // An insert that returns -1 is turned into an SQLException, so
					  // setTransactionSuccessful is skipped and endTransaction rolls the whole
					  // batch back.
					  if( c == null || c.getCount() == 0 ){
						   // insert to database
						   if (database.insert("TB_STOCK_TTS", null, v) == -1)
							   throw new SQLException("insert failed");
					  } else {
						    // update to database
						    String whereClause = "_id" + "=" + r.getId();
							database.update("TB_STOCK_TTS", v, whereClause, null);
					  }
					  } finally {
					  if (c != null)
						  c.close();
					  }
					  
				  } else {
					  // delete
					  if (r.isDelete())
					      delete(r);
				  }
			  }
			  
			  database.setTransactionSuccessful();
			  
		  }catch( SQLException e ){
			e.printStackTrace();
			result = false;
			  
			if( Logger.getDebug() )
				Log.e( "MITAKEAPI", "INSERT/UPDATE TTS SETTING FAILED.TRANSACTION ROLL BACK !");
		  }finally{
			database.endTransaction();
		  }
		}
		return result;		
	}
}
