/*
 * Wraps a SQLiteDatabase through Database and hands addTable a PhotoTable kept in a field, then a
 * new FriendTable, in that order.
 */
package com.belrorix.database.friends;

import android.database.sqlite.SQLiteDatabase;

import com.belrorix.database.Database;
import com.belrorix.database.Table;

public class FriendDatabase extends Database
{
  private Table photoTable = new PhotoTable();

  public FriendDatabase(SQLiteDatabase db)
  {
    super(db);

    addTable(photoTable);
    addTable(new FriendTable());

  }
}
