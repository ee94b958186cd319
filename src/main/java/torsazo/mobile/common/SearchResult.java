/*
 * Mutable search hit that names an estate item by id, name and EstateItemTypes. toString returns
 * the name, so the object can be rendered directly as its label.
 */
package torsazo.mobile.common;

public class SearchResult
{
	private int id;
	private String name;
	private EstateItemTypes estateItemType;

	/**
	 * The default describes no item: id -1, no name and the Location type.
	 */
	public SearchResult()
	{
		id = -1;
		name = null;
		estateItemType = EstateItemTypes.Location;
	}

	public SearchResult( int id, String name, EstateItemTypes estateItemType )
	{
		this.id = id;
		this.name = name;
		this.estateItemType = estateItemType;
	}

	public int getID()
	{
		return id;
	}

	public void setID( int value )
	{
		id = value;
	}

	public String getName()
	{
		return name;
	}

	public void setName( String value )
	{
		name = value;
	}

	public EstateItemTypes getEstateItemType()
	{
		return estateItemType;
	}

	public void setEstateItemType( EstateItemTypes value )
	{
		estateItemType = value;
	}

	/**
	 * Returns null when no name has been set.
	 */
	@Override
	public String toString()
	{
		return name;
	}
}
