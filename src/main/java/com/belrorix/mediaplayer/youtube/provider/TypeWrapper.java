/*
 * Reads the cursor type that ProviderCursor stores in its last column, and holds the shared
 * encoding for wrapped objects. encodeObject writes an Externalizable through an
 * ObjectOutputStream and Base64-encodes the bytes. getInput decodes such text back into an
 * ObjectInput that the object can read itself from.
 */
package com.belrorix.mediaplayer.youtube.provider;

import android.database.Cursor;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class TypeWrapper 
{
	public enum CursorType
	{
		YouTube,
		VideoInfo
	}
	protected CursorType mType;
	public static CursorType getType(Cursor pCursor)
	{
		// valueOf throws IllegalArgumentException when the last column holds a name that is not a
		// CursorType constant.
		return CursorType.valueOf(pCursor.getString(pCursor.getColumnCount() - 1));
	}
	public TypeWrapper(Cursor pCursor)
	{
		mType = getType(pCursor);
	}
	public CursorType getType()
	{
		return mType;
	}	

	public static String encodeObject(Externalizable pExternalizable)
	{
		String aEncoded;
		if(pExternalizable == null)
		{
			// Null is encoded as the empty string, which getInput turns back into null.
			aEncoded ="";
		}
		else
		{
			ByteArrayOutputStream aOutputStream = new ByteArrayOutputStream();
			try 
			{
				ObjectOutput aOutput = new ObjectOutputStream(aOutputStream);
				pExternalizable.writeExternal(aOutput);
				aOutput.flush();
			}
			catch (IOException ex) 
			{
				ex.printStackTrace();
			}
			// After an IOException, the bytes written so far are still encoded.
			aEncoded = Base64.encodeToString(aOutputStream.toByteArray(), Base64.DEFAULT);
		}
		return aEncoded;
	}
	public static ObjectInput getInput(String pEncoded)
	{
		ObjectInput aInput = null;
		// Returns null without decoding for null or empty text, and also when the stream header
		// cannot be read.
		if ((pEncoded!=null)&& !pEncoded.equals(""))
		{
			byte[] aDecodedBytes = Base64.decode(pEncoded, Base64.DEFAULT);
			try 
			{
				aInput  = new ObjectInputStream(new ByteArrayInputStream(aDecodedBytes));
			}
			catch (StreamCorruptedException e) 
			{
				e.printStackTrace();
			} catch (IOException e) 
			{
				e.printStackTrace();
			}


		}
		return aInput;
	}

				
}
