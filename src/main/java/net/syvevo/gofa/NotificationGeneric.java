/*
 * Describes a notification of a caller-chosen type keyed by genericId. It adds type and genericId
 * to the base Bundle and to the binary record.
 */
package net.syvevo.gofa;

import android.os.Bundle;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class NotificationGeneric extends NotificationBase
{

	public int type;
	public long genericId;
	
	/**
	 * Leaves every field at its default until read fills it in.
	 */
	NotificationGeneric(){}
	
	public NotificationGeneric(String title, String text, long userId, long worldId, long fireTimestamp, int type, long genericId)
	{
		super(title, text, userId, worldId, fireTimestamp);
		
		this.type = type;
		this.genericId = genericId;
		
		// Only the low 32 bits of genericId become requestCode, so genericId 4294967297 (2^32 + 1)
		// gives 1.
		this.requestCode = (int)this.genericId;
	}
	
	
	@Override
	public Bundle getExtras()
	{
		Bundle extras = super.getExtras();
		extras.putInt("type", this.type);
		extras.putLong("genericId", this.genericId);
		return extras;
	}
	
	
	@Override
	protected void onWrite(DataOutputStream dos) throws FileNotFoundException, IOException
	{
		dos.writeInt(this.type);
		dos.writeLong(this.genericId);
	}

	@Override
	protected void onRead(DataInputStream di) throws FileNotFoundException, IOException
	{
		this.type = di.readInt();
		this.genericId = di.readLong();
	}

	@Override
	protected int getNotificationType()
	{
		return LocalPushNotifications.NotificationType_Generic;
	}

	@Override
	public String toString()
	{
		return "NotificationGeneric:: " + super.toString() + ", type: " + type + ", genericId: " + genericId;
	}
}
