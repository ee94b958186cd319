package torsazo.mobile.common;

/**
 * One server the device may log in to; the login screen's spinner shows its name.
 */
public class AvailableServer
{
	private String serverName;
	private String serverUrl;

	public AvailableServer( String serverName, String serverUrl )
	{
		this.serverName = serverName;
		this.serverUrl = serverUrl;
	}

	public String getServerUrl()
	{
		return serverUrl;
	}

	@Override
	public String toString()
	{
		return serverName;
	}
}
