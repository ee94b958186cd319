/*
 * Shows the user's estate as an expandable tree and lets them pick one store, location or store
 * attribute. The activity then reports back through a LOCATION_CHANGED result extra. onCreate
 * turns user data into a list of root EstateItems and flags one item as selected, using the saved
 * instance state or else the current choice in user data. It then feeds the items depth-first into
 * the tree state manager and expands the tree down to that selection. The selection lives only as
 * isSelected flags on the items, found and cleared by recursive walks. Search hands off to
 * SearchableActivity, and saveClick writes the chosen item back into user data before finishing.
 */
package torsazo.mobile.application;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

import pl.polidea.treeview.InMemoryTreeStateManager;
import pl.polidea.treeview.TreeBuilder;
import pl.polidea.treeview.TreeStateManager;
import pl.polidea.treeview.TreeViewList;

import torsazo.mobile.adapters.EstateTreeAdapter;
import torsazo.mobile.common.EstateItemTypes;
import torsazo.mobile.data.EstateItem;
import torsazo.mobile.data.Location;
import torsazo.mobile.data.Store;
import torsazo.mobile.data.StoreAttribute;
import torsazo.mobile.foundation.ApplicationDataManager;

public class EstateActivity extends SherlockActivity
{
    /**
     * Request code used when starting SearchableActivity; onActivityResult only acts on results
     * carrying it.
     */
    public static final int SEARCH_CODE = 0;
    /**
     * Boolean extra key, read from the search result and written into this activity's own result.
     */
    public static final String LOCATION_CHANGED = "torsazo.mobile.application.LocationChanged";
    /**
     * This key and the next hold the selected item's type value and id, so the selection survives
     * recreation of the activity.
     */
    private static final String BUNDLE_ESTATE_ITEM_TYPE = "EstateItemType";
    private static final String BUNDLE_ESTATE_ITEM_ID = "EstateItemID";

    private TreeViewList tvEstate;
    private EstateTreeAdapter adapter;
    /**
     * Number of levels in the tree, which is the deepest level index plus one, or 0 for an empty
     * estate; it is set by buildEstateTree and handed to the adapter.
     */
    private int noOfLevels;

    private TreeStateManager<EstateItem> manager = null;
    /**
     * Root items of the tree; buildEstate may replace this list with the one returned by the user
     * data.
     */
    private ArrayList<EstateItem> estate = new ArrayList<EstateItem>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // -1 means no saved selection; setSelectedEstateItem then falls back to the current choice
        // in user data.
        int savedEstateItemType = -1;
        int savedEstateItemID = -1;

        if (savedInstanceState != null)
        {
            savedEstateItemType = savedInstanceState.getInt(BUNDLE_ESTATE_ITEM_TYPE, -1);
            savedEstateItemID = savedInstanceState.getInt(BUNDLE_ESTATE_ITEM_ID, -1);
        }

        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.estate);

        this.getSupportActionBar().setDisplayUseLogoEnabled(true);
        if (!ApplicationDataManager.Singleton.getIsTablet())
            this.getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The manager must exist before buildEstate, because buildEstateTree fills it through a
        // TreeBuilder.
        manager = new InMemoryTreeStateManager<EstateItem>();

        buildEstate();
        // Selection flags can only be set once the items exist, and must be set before
        // expandTreeToSelection reads them.
        setSelectedEstateItem(savedEstateItemType, savedEstateItemID);

        tvEstate = (TreeViewList)this.findViewById(R.id.tvEstate);

        // noOfLevels is only known after buildEstate, so the adapter is created after it.
        adapter = new EstateTreeAdapter(this, manager, noOfLevels);
        tvEstate.setAdapter(adapter);
        tvEstate.setCollapsible(true);
        // Collapses the whole tree, so that only the path opened by expandTreeToSelection stays
        // expanded.
        manager.collapseChildren(null);

        tvEstate.setIndicatorGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        tvEstate.setExpandedDrawable(this.getResources().getDrawable(R.drawable.expanded));
        tvEstate.setCollapsedDrawable(this.getResources().getDrawable(R.drawable.collapsed));

        // Runs last, because it scrolls tvEstate and expands nodes already known to the manager.
        this.expandTreeToSelection();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState); 

        EstateItem selectedEstateItem = this.getSelectedEstateItem();
        // If nothing is selected, nothing is stored, and the restore falls back to user data
        // through the -1 defaults.
        if (selectedEstateItem != null)
        {
            savedInstanceState.putInt(BUNDLE_ESTATE_ITEM_TYPE, selectedEstateItem.getEstateItemType().value());
            savedInstanceState.putInt(BUNDLE_ESTATE_ITEM_ID, selectedEstateItem.getID());
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // Set the new Intent and handle the search request
        this.setIntent(intent);
        // A search intent that arrives while this activity exists is stored as its intent and
        // forwarded to the search screen.
        this.handleIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // If the search screen reports a changed location, this activity finishes at once and
        // passes the same flag on. Any other result leaves the tree open.
        switch (requestCode)
        {
            case EstateActivity.SEARCH_CODE: // requestCode
                switch (resultCode)
                {
                    case android.app.Activity.RESULT_OK: // resultCode
                    {
                        boolean locationChanged = data.getBooleanExtra(EstateActivity.LOCATION_CHANGED, false);
                        if (locationChanged)
                        {
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra(EstateActivity.LOCATION_CHANGED, locationChanged);
                            this.setResult(android.app.Activity.RESULT_OK, resultIntent);
                            this.finish();
                        }
                        break;
                    }
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        this.getSupportMenuInflater().inflate(R.menu.estate, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Any item other than search returns false and is left unhandled.
        boolean result = false;

        switch (item.getItemId())
        {
            case R.id.mnuSearch:
                this.onSearchRequested();
                result = true;
                break;
        }

        return result;
    }

    private void handleIntent(Intent intent)
    {
        // Only ACTION_SEARCH intents are handled; the query is passed unchanged to
        // SearchableActivity.
        if (Intent.ACTION_SEARCH.equals(intent.getAction()))
        {
            String query = intent.getStringExtra(SearchManager.QUERY);

            Intent searchIntent = new Intent(this.getApplicationContext(), SearchableActivity.class);
            searchIntent.putExtra(SearchManager.QUERY, query);
            startActivityForResult(searchIntent, EstateActivity.SEARCH_CODE);
        }
    }

    /**
     * Builds the root list. With store attributes, the roots are two Parent groups, store groups
     * and then the estate hierarchy, each with id -1. Without them, the estate tree's own items
     * become the roots.
     */
    private void buildEstate()
    {
        boolean storeAttributesAdded = false;
        ArrayList<StoreAttribute> storeAttributes = ApplicationDataManager.Singleton.getUserData().storeAttributes;

        // Build store attributes
        if (storeAttributes != null && storeAttributes.size() > 0)
        {
            // Parent items only group the tree; saveClick ignores them when one is selected.
            EstateItem parentEstateItem = new EstateItem(null, -1, null, this.getString(R.string.tree_store_groups), EstateItemTypes.Parent);
            ArrayList<EstateItem> storeAttributeTree = ApplicationDataManager.Singleton.getUserData().buildStoreAttributeTree(parentEstateItem);
            parentEstateItem.getEstateItems().addAll(storeAttributeTree);
            estate.add(parentEstateItem);
            storeAttributesAdded = true;
        }

        // Build location estate tree
        // Only add a top level tree item if needed
        if (storeAttributesAdded)
        {
            EstateItem parentEstateItem = new EstateItem(null, -1, null, this.getString(R.string.tree_estate_hierarchy), EstateItemTypes.Parent);
            ArrayList<EstateItem> estateTree = ApplicationDataManager.Singleton.getUserData().buildEstateTree(parentEstateItem);
            parentEstateItem.getEstateItems().addAll(estateTree);
            estate.add(parentEstateItem);
        }
        else
            estate = ApplicationDataManager.Singleton.getUserData().buildEstateTree(null);

        buildEstateTree();
    }

    /**
     * Adds every item in pre-order with its depth, the order sequentiallyAddNextNode relies on.
     * For example, root A with child B, which has child C, is added as A at 0, B at 1 and C at 2.
     * noOfLevels ends at 2 and is incremented to 3.
     */
    private void buildEstateTree()
    {
        TreeBuilder<EstateItem> treeBuilder = new TreeBuilder<EstateItem>(manager);

        // All top level items of estate
        this.noOfLevels = -1;
        for (EstateItem estateItem : estate)
        {
            treeBuilder.sequentiallyAddNextNode(estateItem, 0);
            // The first root moves noOfLevels from -1 to 0, so a tree of roots only ends with 1
            // level. An empty estate stays at -1 and ends with 0.
            if (this.noOfLevels < 0)
                this.noOfLevels = 0;
            this.addNextLevel(treeBuilder, estateItem, 1);
        }

        this.noOfLevels++;
    }

    /**
     * Recursively adds the children of currentEstateItem at currentLevel and raises noOfLevels to
     * the deepest level reached.
     */
    private void addNextLevel(TreeBuilder<EstateItem> treeBuilder, EstateItem currentEstateItem, int currentLevel)
    {
        for (EstateItem estateItem : currentEstateItem.getEstateItems())
        {
            treeBuilder.sequentiallyAddNextNode(estateItem, currentLevel);
            if (currentLevel > this.noOfLevels)
                this.noOfLevels = currentLevel;
            this.addNextLevel(treeBuilder, estateItem, currentLevel + 1);
        }
    }

    /**
     * Collects the selected item's ancestors from nearest to farthest, then expands them root
     * first so each node opens after its parent. A selected root is only expanded itself, with no
     * scrolling.
     */
    private void expandTreeToSelection()
    {
        EstateItem selectedEstateItem = this.getSelectedEstateItem();

        if (selectedEstateItem != null)
        {
            if (selectedEstateItem.getParent() != null)
            {
                ArrayList<EstateItem> parentItems = new ArrayList<EstateItem>();
                EstateItem currentParent = selectedEstateItem.getParent();
                while (currentParent != null)
                {
                    parentItems.add(currentParent);
                    currentParent = currentParent.getParent();
                }

                for (int i = parentItems.size() - 1; i >= 0; i--)
                    manager.expandDirectChildren(parentItems.get(i));

                parentItems.clear();

                int position = this.calculatePositionOfTreeItem(selectedEstateItem);
                tvEstate.smoothScrollToPosition(position);
            }
            else
                manager.expandDirectChildren(selectedEstateItem);
        }
    }

    /**
     * Estimates a list row to scroll to, not the exact row: the item's level plus half the sibling
     * count if the item sits in the first half of its siblings, otherwise the full count. For
     * example, level 2, 10 siblings and index 3 give 2+5=7, while index 7 gives 2+10=12. The item
     * needs a non-null parent.
     */
    private int calculatePositionOfTreeItem(EstateItem estateItem)
    {
        int calculatedPosition = manager.getLevel(estateItem);
        int noOfEstateItems = estateItem.getParent().getEstateItems().size();
        int middleOfList = noOfEstateItems / 2;
        int positionInList = estateItem.getParent().getEstateItems().indexOf(estateItem);

        // Favor the top of the list
        if (positionInList < middleOfList)
            calculatedPosition += middleOfList;
        else
            calculatedPosition += noOfEstateItems;

        return calculatedPosition;
    }

    // If savedEstateItemType and savedEstateItemID are set, we should use them to set the selected estate item
    // Otherwise we should use the values found in ApplicationDataManager.Singleton
    private void setSelectedEstateItem(int savedEstateItemType, int savedEstateItemID)
    {
        // Both saved values must be set. A saved type other than Store, Location or StoreAttribute
        // leaves nothing selected, with no fallback to user data.
        if ((savedEstateItemType != -1) && (savedEstateItemID != -1))
        {
            EstateItemTypes estateItemType = EstateItemTypes.convert(savedEstateItemType);

            if (estateItemType == EstateItemTypes.Store)
            {
                // The saved id is used only if user data still holds the store; otherwise the
                // current choice in user data is used instead.
                Store store = ApplicationDataManager.Singleton.getUserData().findStore(savedEstateItemID);
                if (store != null)
                    this.setSelectedEstateItem(EstateItemTypes.Store, store.storeID);
                else
                    this.setSelectedEstateItem();
            }
            else if (estateItemType == EstateItemTypes.Location)
            {
                Location location = ApplicationDataManager.Singleton.getUserData().findLocation(savedEstateItemID);
                if (location != null)
                    this.setSelectedEstateItem(EstateItemTypes.Location, location.locationID);
                else
                    this.setSelectedEstateItem();
            }
            else if (estateItemType == EstateItemTypes.StoreAttribute)
            {
                StoreAttribute storeAttribute = ApplicationDataManager.Singleton.getUserData().findStoreAttribute(savedEstateItemID);
                if (storeAttribute != null)
                    this.setSelectedEstateItem(EstateItemTypes.StoreAttribute, storeAttribute.storeAttributeID);
                else
                    this.setSelectedEstateItem();
            }
        }
        else
            this.setSelectedEstateItem();
    }

    /**
     * The current store wins over the current location, which wins over the current store
     * attribute. If none is set, no item is selected.
     */
    private void setSelectedEstateItem()
    {
        if (ApplicationDataManager.Singleton.getUserData().currentStore != null)
            this.setSelectedEstateItem(EstateItemTypes.Store, ApplicationDataManager.Singleton.getUserData().currentStore.storeID);
        else if (ApplicationDataManager.Singleton.getUserData().currentLocation != null)
            this.setSelectedEstateItem(EstateItemTypes.Location, ApplicationDataManager.Singleton.getUserData().currentLocation.locationID);
        else if (ApplicationDataManager.Singleton.getUserData().currentStoreAttribute != null)
            this.setSelectedEstateItem(EstateItemTypes.StoreAttribute, ApplicationDataManager.Singleton.getUserData().currentStoreAttribute.storeAttributeID);
    }

    /**
     * Checks each root and then its subtree, in pre-order, and flags only the first item that
     * matches both type and id.
     */
    private void setSelectedEstateItem(EstateItemTypes estateItemType, int id)
    {
        for (EstateItem estateItem : estate)
        {
            if ((estateItem.getEstateItemType() == estateItemType) && (estateItem.getID() == id))
            {
                estateItem.setIsSelected(true);
                break;
            }
            else
            {
                if (this.setSelectedEstateItem(estateItem, estateItemType, id))
                    break;
            }
        }
    }

    /**
     * Returns true as soon as a match is flagged, so every enclosing loop stops searching.
     */
    private boolean setSelectedEstateItem(EstateItem currentEstateItem, EstateItemTypes estateItemType, int id)
    {
        boolean estateItemFound = false;

        for (EstateItem estateItem : currentEstateItem.getEstateItems())
        {
            if ((estateItem.getEstateItemType() == estateItemType) && (estateItem.getID() == id))
            {
                estateItem.setIsSelected(true);
                estateItemFound = true;
                break;
            }
            else
            {
                estateItemFound = this.setSelectedEstateItem(estateItem, estateItemType, id);
                if (estateItemFound)
                    break;
            }
        }

        return estateItemFound;
    }

    /**
     * Returns the first flagged item in pre-order, or null when none is flagged.
     */
    private EstateItem getSelectedEstateItem()
    {
        EstateItem selectedEstateItem = null;

        for (EstateItem estateItem : estate)
        {
            if (estateItem.getIsSelected())
            {
                selectedEstateItem = estateItem;
                break;
            }
            else
            {
                selectedEstateItem = this.getSelectedEstateItem(estateItem);
                if (selectedEstateItem != null)
                    break;
            }
        }

        return selectedEstateItem;
    }

    private EstateItem getSelectedEstateItem(EstateItem currentEstateItem)
    {
        EstateItem selectedEstateItem = null;

        for (EstateItem estateItem : currentEstateItem.getEstateItems())
        {
            if (estateItem.getIsSelected())
            {
                selectedEstateItem = estateItem;
                break;
            }
            else
            {
                selectedEstateItem = this.getSelectedEstateItem(estateItem);
                if (selectedEstateItem != null)
                    break;
            }
        }

        return selectedEstateItem;
    }

    // Event handler for saveClick
    public void saveClick(View v)
    {
        boolean locationChanged = false;

        Location currentLocation = ApplicationDataManager.Singleton.getUserData().currentLocation;
        Store currentStore = ApplicationDataManager.Singleton.getUserData().currentStore;
        StoreAttribute currentStoreAttribute = ApplicationDataManager.Singleton.getUserData().currentStoreAttribute;

        EstateItem selectedEstateItem = this.getSelectedEstateItem();

        if (selectedEstateItem != null)
        {
            if (selectedEstateItem.getEstateItemType() == EstateItemTypes.Parent)
                return;
            else if (selectedEstateItem.getEstateItemType() == EstateItemTypes.Store)
            {
                // A store under a Location is saved through its location. Any other store is taken
                // to sit under a store attribute, and its parent's id is passed along.
                boolean hasLocationParent = (selectedEstateItem.getParent() != null) && (selectedEstateItem.getParent().getEstateItemType() == EstateItemTypes.Location);

                if (currentStore != null)
                {
                    if (selectedEstateItem.getID() != currentStore.storeID)
                    {
                        if (hasLocationParent)
                            ApplicationDataManager.Singleton.getUserData().setSelectedStoreForLocation(selectedEstateItem.getID());
                        else
                            ApplicationDataManager.Singleton.getUserData().setSelectedStoreForStoreAttribute(selectedEstateItem.getID(), selectedEstateItem.getParent().getID());
                        locationChanged = true;
                    }
                    else
                        locationChanged = false;
                }
                else
                {
                    if (hasLocationParent)
                        ApplicationDataManager.Singleton.getUserData().setSelectedStoreForLocation(selectedEstateItem.getID());
                    else
                        ApplicationDataManager.Singleton.getUserData().setSelectedStoreForStoreAttribute(selectedEstateItem.getID(), selectedEstateItem.getParent().getID());
                    locationChanged = true;
                }
            }
            else if (selectedEstateItem.getEstateItemType() == EstateItemTypes.Location)
            {
                if (currentLocation != null)
                {
                    // While a store is current, choosing a location is always saved, even if its
                    // id equals the current location.
                    if ((selectedEstateItem.getID() != currentLocation.locationID) || (currentStore != null))
                    {
                        ApplicationDataManager.Singleton.getUserData().setSelectedLocation(selectedEstateItem.getID());
                        locationChanged = true;
                    }
                    else
                        locationChanged = false;
                }
                else
                {
                    ApplicationDataManager.Singleton.getUserData().setSelectedLocation(selectedEstateItem.getID());
                    locationChanged = true;
                }
            }
            else if (selectedEstateItem.getEstateItemType() == EstateItemTypes.StoreAttribute)
            {
                if (currentStoreAttribute != null)
                {
                    // As with locations, a current store forces the attribute to be saved even
                    // when its id is unchanged.
                    if ((selectedEstateItem.getID() != currentStoreAttribute.storeAttributeID) || (currentStore != null))
                    {
                        ApplicationDataManager.Singleton.getUserData().setSelectedStoreAttribute(selectedEstateItem.getID());
                        locationChanged = true;
                    }
                    else
                        locationChanged = false;
                }
                else
                {
                    ApplicationDataManager.Singleton.getUserData().setSelectedStoreAttribute(selectedEstateItem.getID());
                    locationChanged = true;
                }
            }
        }

        Intent resultIntent = new Intent();
        resultIntent.putExtra(EstateActivity.LOCATION_CHANGED, locationChanged);
        // Every path that reaches this point returns RESULT_OK; the caller learns from the extra
        // whether anything changed.
        this.setResult(RESULT_OK, resultIntent);
        this.finish();
    }

    // Event handler for cancelClick
    public void cancelClick(View v)
    {
        Intent resultIntent = new Intent();
        // Cancelling returns no extras, so the caller cannot read LOCATION_CHANGED from this
        // result.
        this.setResult(RESULT_CANCELED, resultIntent);
        this.finish();
    }

    /**
     * Clears the flag on every item in the tree. Unlike unselectAllOtherEstateItems, it does not
     * refresh the manager.
     */
    public void unselectAllEstateItems()
    {
        for (EstateItem estateItem : estate)
        {
            estateItem.setIsSelected(false);
            unselectAllEstateItems(estateItem);
        }
    }

    private void unselectAllEstateItems(EstateItem currentEstateItem)
    {
        for (EstateItem estateItem : currentEstateItem.getEstateItems())
        {
            estateItem.setIsSelected(false);
            unselectAllEstateItems(estateItem);
        }
    }

    /**
     * Clears every item except estateItemToSelect, which may sit at any depth, then flags it and
     * refreshes the manager so the view redraws. The argument must not be null.
     */
    public void unselectAllOtherEstateItems(EstateItem estateItemToSelect)
    {
        for (EstateItem estateItem : estate)
        {
            if (estateItem != estateItemToSelect)
                estateItem.setIsSelected(false);

            unselectAllOtherEstateItems(estateItem, estateItemToSelect);
        }

        estateItemToSelect.setIsSelected(true);
        manager.refresh();
    }

    private void unselectAllOtherEstateItems(EstateItem currentEstateItem, EstateItem estateItemToSelect)
    {
        for (EstateItem estateItem : currentEstateItem.getEstateItems())
        {
            if (estateItem != estateItemToSelect)
                estateItem.setIsSelected(false);

            unselectAllOtherEstateItems(estateItem, estateItemToSelect);
        }
    }
}
