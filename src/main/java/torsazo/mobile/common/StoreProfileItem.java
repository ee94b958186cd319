/*
 * Pairs a store profile page with the label that toString returns, so a list or spinner showing
 * the item displays that label.
 */
package torsazo.mobile.common;

public class StoreProfileItem
{
	private StoreProfilePages storeProfilePage;
	private String displayName;

	public StoreProfileItem( StoreProfilePages storeProfilePage, String displayName )
	{
		this.storeProfilePage = storeProfilePage;
		this.displayName = displayName;
	}

	public StoreProfilePages getStoreProfilePage()
	{
		return storeProfilePage;
	}

	@Override
	public String toString()
	{
		return displayName;
	}
}
