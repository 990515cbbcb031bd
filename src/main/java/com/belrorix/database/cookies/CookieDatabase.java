/*
 * Wraps a SQLiteDatabase through the Database base class and passes one CookieTable to addTable
 * during construction.
 */
package com.belrorix.database.cookies;

import android.database.sqlite.SQLiteDatabase;

import com.belrorix.database.Database;
import com.belrorix.database.Table;

public class CookieDatabase extends Database
{

  private Table cookieTable = new CookieTable();

  public CookieDatabase(SQLiteDatabase db)
  {
    super(db);

    addTable(cookieTable);

  }

}
