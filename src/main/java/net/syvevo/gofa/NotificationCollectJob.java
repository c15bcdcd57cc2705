/*
 * Describes a notification for collecting a job at a structure on a planet. It carries planetId
 * and structureId as longs in both the Bundle and the binary record, after the base fields.
 */
package net.syvevo.gofa;

import android.os.Bundle;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class NotificationCollectJob extends NotificationBase
{
	
	public long structureId;
	public long planetId;
	
	
	public NotificationCollectJob(){}
	
	public NotificationCollectJob(String title, String text, long userId, long worldId, long fireTimestamp, long planetId, long structureId)
	{
		super(title, text, userId, worldId, fireTimestamp);
		
		this.planetId = planetId;
		this.structureId = structureId;
		
		// The ids are summed, 100 is added and the result is cut to int, so planetId 5,
		// structureId 2 and userId 10 give 117, which is 100 above what
		// NotificationCollectConstructionJob gives for the same numbers.
		this.requestCode = (int)(this.planetId + this.structureId + this.userId + 100);
	}
	
	@Override
	public Bundle getExtras()
	{
		Bundle extras = super.getExtras();
		extras.putLong("planetId", this.planetId);
		extras.putLong("structureId", this.structureId);
		return extras;
	}
	
	
	@Override
	protected void onWrite(DataOutputStream dos) throws FileNotFoundException, IOException
	{
		// planetId is written before structureId, and onRead reads them back in that order.
		dos.writeLong(this.planetId);
		dos.writeLong(this.structureId);
	}

	@Override
	protected void onRead(DataInputStream di) throws FileNotFoundException, IOException
	{
		this.planetId = di.readLong();
		this.structureId = di.readLong();
	}

	@Override
	protected int getNotificationType()
	{
		return LocalPushNotifications.NotificationType_CollectJob;
	}
	
	@Override
	public String toString()
	{
		return "NotificationCollectJob:: " + super.toString() + ", planetId: " + planetId + ", structureId: " + structureId;
	}
}
