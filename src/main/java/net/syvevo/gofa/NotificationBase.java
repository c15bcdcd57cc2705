/*
 * Holds the fields shared by scheduled local notifications and turns them into an Android Bundle
 * or a binary record. write puts the base fields first and then calls the subclass hook onWrite.
 * read takes them back in the same order and then calls onRead, so each subclass's onRead must
 * consume exactly what its onWrite emitted. Neither constructor here sets requestCode, which the
 * subclasses derive.
 */
package net.syvevo.gofa;

import android.os.Bundle;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public abstract class NotificationBase
{
	
	public String title;
	public String text;
	public long userId;
	public long worldId;
	public long fireTimestamp;
	public int requestCode;
	
	
	public NotificationBase(){}
	
	public NotificationBase(String title, String text, long userId, long worldId, long fireTimestamp)
	{
		this.title = title;
		this.text = text;
		this.userId = userId;
		this.worldId = worldId;
		this.fireTimestamp = fireTimestamp;
	}
	
	/**
	 * fireTimestamp is left out of the extras, while every other base field goes in with its own
	 * name as the key.
	 */
	public Bundle getExtras()
	{
		Bundle extras = new Bundle();
		extras.putString("title", this.title);
		extras.putString("text", this.text);
		extras.putLong("userId", this.userId);
		extras.putLong("worldId", this.worldId);
		extras.putInt("requestCode", this.requestCode);
		return extras;
	}
	
	void write(DataOutputStream dos) throws FileNotFoundException, IOException
	{
		dos.writeInt(this.requestCode);
		// writeUTF throws on a null string or on one longer than 65535 encoded bytes, so title and
		// text must be set and short enough before writing.
		dos.writeUTF(this.title);
		dos.writeUTF(this.text);
		dos.writeLong(this.userId);
		dos.writeLong(this.worldId);
		dos.writeLong(this.fireTimestamp);
		
		onWrite(dos);
	}
	
	void read(DataInputStream di) throws FileNotFoundException, IOException
	{
		this.requestCode = di.readInt();
		this.title = di.readUTF();
		this.text = di.readUTF();
		this.userId = di.readLong();
		this.worldId = di.readLong();
		this.fireTimestamp = di.readLong();
		
		onRead(di);
	}
	
	protected abstract void onWrite(DataOutputStream dos) throws FileNotFoundException, IOException;
	protected abstract void onRead(DataInputStream di) throws FileNotFoundException, IOException;
	protected abstract int getNotificationType();
	
	
	@Override
	public String toString()
	{
		return "Title: " + this.title + ", Text: " + this.text
				+ ", userId: " + this.userId + ", worldId: " + this.worldId
				+ ", @timestamp: " + this.fireTimestamp + ", requestCode: " + this.requestCode;
	}

}
