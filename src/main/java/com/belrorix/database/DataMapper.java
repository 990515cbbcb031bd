/*
 * Copies one column of a T entry into ContentValues, or from a Cursor row back into the entry.
 */
package com.belrorix.database;

import android.content.ContentValues;
import android.database.Cursor;

public interface DataMapper<T>
{
  public void write(ContentValues value, Column column, T entry);

  public void read(Cursor cursor, Column column, T entry);
}
