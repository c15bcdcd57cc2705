/*
 * Describes a notification for a construction job at a structure slot on a planet. It adds
 * planetId, structureIdx and typeId to the base fields, both in the Bundle and in the binary
 * record.
 */
package net.syvevo.gofa;

import android.os.Bundle;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class NotificationCollectConstructionJob extends NotificationBase
{
	
	public int typeId;
	public int structureIdx;
	public long planetId;
	
	
	NotificationCollectConstructionJob(){}
	
	NotificationCollectConstructionJob(String title, String text, long userId, long worldId, long fireTimestamp, long planetId, int structureIdx, int typeId)
	{
		super(title, text, userId, worldId, fireTimestamp);
		
		this.planetId = planetId;
		this.structureIdx = structureIdx;
		this.typeId = typeId;
		
		// The three ids are summed as a long and then cut to int, so planetId 5, structureIdx 2
		// and userId 10 give 17, and any other ids with the same sum give the same code.
		this.requestCode = (int)(this.planetId + this.structureIdx + this.userId);
	}
	
	@Override
	public Bundle getExtras()
	{
		Bundle extras = super.getExtras();
		extras.putLong("planetId", this.planetId);
		extras.putInt("structureIdx", this.structureIdx);
		extras.putInt("typeId", this.typeId);
		return extras;
	}
	
	
	@Override
	protected void onWrite(DataOutputStream dos) throws FileNotFoundException, IOException
	{
		// The order here, a long then two ints, must match onRead.
		dos.writeLong(this.planetId);
		dos.writeInt(this.structureIdx);
		dos.writeInt(this.typeId);
	}

	@Override
	protected void onRead(DataInputStream di) throws FileNotFoundException, IOException
	{
		this.planetId = di.readLong();
		this.structureIdx = di.readInt();
		this.typeId = di.readInt();
	}

	@Override
	protected int getNotificationType()
	{
		return LocalPushNotifications.NotificationType_CollectConstructionJob;
	}
	
	@Override
	public String toString()
	{
		return "NotificationCollectConstructionJob:: " + super.toString() + ", planetId: " + planetId + ", structureIdx: " + structureIdx + ", typeId: " + typeId;
	}
}
