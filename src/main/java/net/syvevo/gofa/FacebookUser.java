package net.syvevo.gofa;

/**
 * One friend as handed to the engine by FacebookWrapper.signalFriendList.
 */
public class FacebookUser
{
	public final String id;
	public final String name;
	public final String pictureUrl;

	public FacebookUser(String id, String name, String pictureUrl)
	{
		this.id = id;
		this.name = name;
		this.pictureUrl = pictureUrl;
	}

	@Override
	public String toString()
	{
		return id + " " + name;
	}
}
