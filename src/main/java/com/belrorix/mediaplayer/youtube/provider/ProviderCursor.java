/*
 * Presents a fixed array of strings as a one-row cursor with one more column at the end, whose
 * value is the name of the cursor type. TypeWrapper.getType reads that last column to learn what
 * the row holds. Only getString returns data: the numeric getters return 0 and isNull is always
 * false.
 */
package com.belrorix.mediaplayer.youtube.provider;

import android.database.AbstractCursor;

public class ProviderCursor extends AbstractCursor 
{
	protected String[] mValues;
	protected TypeWrapper.CursorType mType;
	protected String[] mEmptyNames;

	public ProviderCursor(TypeWrapper.CursorType pType,String[] pValues) 
	{
		super();
		mValues = pValues;
		mType = pType;
		// One name per value plus the trailing type column, so one value gives two columns.
		mEmptyNames = new String[mValues.length + 1];
		for (int i = 0; i < mEmptyNames.length;++i)
		{
			mEmptyNames[i] ="";
		}	
	}

	@Override
	public String[] getColumnNames() 
	{
		return mEmptyNames;
	}

	@Override
	public int getCount() 
	{
		return 1;
	}

	@Override
	public double getDouble(int column) 
	{
		return 0;
	}

	@Override
	public float getFloat(int column)
	{
		return 0;
	}

	@Override
	public int getInt(int column) 
	{
		
		return 0;
	}

	@Override
	public long getLong(int column) 
	{
		return 0;
	}

	@Override
	public short getShort(int column) 
	{
		return 0;
	}

	@Override
	public String getString(int column) 
	{
		//The extra last column holds the cursor type
		return (column==mValues.length)?mType.toString():mValues[column];
	}

	@Override
	public boolean isNull(int column) 
	{
		return false;
	} 

}
