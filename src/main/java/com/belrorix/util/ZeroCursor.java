/*
 * Reports a fixed set of column names and a row count of zero, so a query can return a cursor that
 * has columns but nothing to read.
 */
package com.belrorix.util;

import android.database.AbstractCursor;

/**
 * A cursor with the given columns and no rows.
 */
public class ZeroCursor extends AbstractCursor
{
	protected String[] mColumns;

	public ZeroCursor(String[] pColumns)
	{
		mColumns = pColumns;
	}

	@Override
	public String[] getColumnNames()
	{
		return mColumns;
	}

	@Override
	public int getCount()
	{
		// With a count of zero, moveToFirst and moveToNext return false, so a normal loop over the
		// cursor never reaches the getters.
		return 0;
	}

	@Override
	public String getString(int pColumn)
	{
		// Every value getter throws, because no position ever names a row.
		throw new IndexOutOfBoundsException("No rows");
	}

	@Override
	public short getShort(int pColumn)
	{
		throw new IndexOutOfBoundsException("No rows");
	}

	@Override
	public int getInt(int pColumn)
	{
		throw new IndexOutOfBoundsException("No rows");
	}

	@Override
	public long getLong(int pColumn)
	{
		throw new IndexOutOfBoundsException("No rows");
	}

	@Override
	public float getFloat(int pColumn)
	{
		throw new IndexOutOfBoundsException("No rows");
	}

	@Override
	public double getDouble(int pColumn)
	{
		throw new IndexOutOfBoundsException("No rows");
	}

	@Override
	public boolean isNull(int pColumn)
	{
		throw new IndexOutOfBoundsException("No rows");
	}
}
