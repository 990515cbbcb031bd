/*
 * Something that has a name and reports the Table it belongs to.
 */
package com.belrorix.database;

public interface TableEntry
{
  public Table getTable();

  public String getName();
}
