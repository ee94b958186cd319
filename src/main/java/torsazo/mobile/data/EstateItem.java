package torsazo.mobile.data;

import java.util.ArrayList;

import torsazo.mobile.common.EstateItemTypes;

/**
 * Node in the estate tree used for selection. Each item links to its parent and owns a mutable
 * list of children, so the tree can be walked in both directions.
 */
public class EstateItem {
	private EstateItem parent;
	private int id;
	private String code;
	private String name;
	private EstateItemTypes estateItemType;
	private boolean isSelected;
	private ArrayList<EstateItem> estateItems;
	
	/**
	 * Creates a new instance of the EstateItem class.
	 * @param parent
	 * @param id
	 * @param code
	 * @param name
	 * @param estateItemType
	 */
	public EstateItem(EstateItem parent, int id, String code, String name, EstateItemTypes estateItemType) {
		// This constructor does not add the new item to the parent's child list. The caller adds
		// it to parent.getEstateItems() separately.
		this.parent = parent;
		this.id = id;
		this.code = code;
		this.name = name;
		this.estateItemType = estateItemType;
		this.isSelected = false;
		this.estateItems = new ArrayList<EstateItem>();
	}
	
	/**
	 * Creates a new instance of the EstateItem class.
	 */
	public EstateItem() {
		// Defaults are no parent, id -1, null code and name, and type Location. getDisplayName
		// therefore returns null until a name is set.
		this.parent = null;
		this.id = -1;
		this.code = null;
		this.name = null;
		this.estateItemType = EstateItemTypes.Location;
		this.isSelected = false;
		this.estateItems = new ArrayList<EstateItem>();
	}
	
	/**
	 * Gets the current EstateItem's parent.
	 * @return EstateItem's parent
	 */
	public EstateItem getParent() {
		return parent;
	}
	
	/**
	 * Gets the estate item id.
	 * @return Estate item id.
	 */
	public int getID() {
		return id;
	}
	
	/**
	 * Sets the estate item id.
	 * @param id New id value for the estate item.
	 */
	public void setID(int id) {
		this.id = id;
	}
	
	/**
	 * Gets the estate item code.
	 * @return Estate item code.
	 */
	public String getCode() {
		return code;
	}
	
	/**
	 * Sets the estate item code.
	 * @param code New code for the estate item.
	 */
	public void setCode(String code) {
		this.code = code;
	}
	
	/**
	 * Gets the name of the estate item.
	 * @return Name of the estate item.
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Sets the name of the estate item.
	 * @param name New name of the estate item.
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Gets the display name of the estate item. This is dependent on the type of estate item. For some
	 * types of estate items, the code is put in front of the name.
	 * @return Display name of the estate item.
	 */
	public String getDisplayName() {
		// Locations, store attributes and parent items are shown without their code
		if(this.estateItemType == EstateItemTypes.Location
				|| this.estateItemType == EstateItemTypes.StoreAttribute
				|| this.estateItemType == EstateItemTypes.Parent) {
			return this.name;
		}
		
		// Other types show the code and then the name. For example, code "042" with name "Main"
		// gives "042 Main", and a null code prints as "null".
		return String.format("%s %s", this.code, this.name);
	}
	
	/**
	 * Gets the type of estate item that this instance of the EstateItem class represents.
	 * @return EstateItemTypes for the instance of the EstateItem class.
	 */
	public EstateItemTypes getEstateItemType() {
		return estateItemType;
	}
	
	/**
	 * Sets the type of estate item that this instance of the EstateItem class represents.
	 * @param estateItemType New value for the type of estate item.
	 */
	public void setEstateItemType(EstateItemTypes estateItemType) {
		this.estateItemType = estateItemType;
	}
	
	/**
	 * Gets whether or not a item is selected, for example, if displaying a list of checkboxes next to
	 * each item to indicate if they are selected or not.
	 * @return True if the checkbox next to the item is checked, false otherwise.
	 */
	public boolean getIsSelected() {
		return this.isSelected;
	}
	
	/**
	 * Sets whether this item is checked or unchecked.
	 * @param isSelected New checked value.
	 */
	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
	/**
	 * Gets the child items for this EstateItem. This depends on the item. For example, if the item
	 * is a region, it will contain all the districts that exist underneath that region.
	 * @return Child items for this EstateItem.
	 */
	public ArrayList<EstateItem> getEstateItems() {
		// Returns the live list rather than a copy, so changes made by the caller alter this
		// item's children.
		return this.estateItems;
	}
}
