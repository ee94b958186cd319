/*
 * Builds a tree of store attribute groups, locations and stores from the user's data and draws it
 * as a tappable chart in which one node is selected at a time. At construction, buildOrgItems
 * walks the user data once into OrgItem trees and records the deepest level reached in
 * noOfOrgLevels. onDraw lays the roots out in one row and descends only into selected items,
 * giving each level a band of equal height. Touch handling hit-tests against the bounds set during
 * drawing, so taps only land after a draw. Selection starts from the user's current store
 * attribute, location or store, and can be reset from a saved type and ID through
 * setSelectedOrgItem.
 */
package torsazo.mobile.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import torsazo.mobile.application.R;
import torsazo.mobile.common.EstateItemTypes;
import torsazo.mobile.data.Location;
import torsazo.mobile.data.Store;
import torsazo.mobile.data.StoreAttribute;
import torsazo.mobile.foundation.ApplicationDataManager;

public class OrgChartControl extends View {

    /**
     * Roots of the tree. When store attributes exist, these are two Parent items with IDs 1 and 2;
     * otherwise they are the top-level locations themselves.
     */
    private ArrayList<OrgItem> orgItems;
    public ArrayList<OrgItem> getOrgItems() { return this.orgItems; }

    /**
     * Store count above which drawOrgStoreLevel splits a store row into two staggered rows;
     * initializeView sets it to 10.
     */
    private int locationCountToSplit;

    /**
     * Item pressed on ACTION_DOWN and held until the gesture ends with up or cancel; it is null
     * between gestures.
     */
    private OrgItem capturedOrgItem;

    /**
     * Deepest level seen while building, plus the one extra band added in initializeView; onDraw
     * divides the view height by it to get each band's height.
     */
    private int noOfOrgLevels;

    public OrgChartControl(Context context) {
        super(context);
        initializeView();
    }

    public OrgChartControl(Context context, AttributeSet attrs) {
        super(context,attrs);
        initializeView();
    }

    public OrgChartControl(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
        initializeView();
    }

    /**
     * The tree is built before anything reads it, and any selection found from the user data is
     * applied before the first draw.
     */
    private void initializeView() {
        buildOrgItems();
        // One band is counted beyond the deepest level; a split store row draws its second row one
        // band below its own level.
        noOfOrgLevels++;
        locationCountToSplit = 10;
        // onDraw only descends through selected items, so selectParentOrgItems is called on the
        // first selected node found, before any drawing, so that the node can be reached.
        OrgItem selectedOrgItem = getSelectedOrgItem();
        if(selectedOrgItem != null) selectedOrgItem.selectParentOrgItems();
        capturedOrgItem = null;

        this.setClickable(true);
        this.setFocusable(true);
    }

    /**
     * Levels are numbered from 1. With store attributes, the group Parent is level 1, top
     * attributes are level 2 and their children 3 and deeper. Locations sit at level 2 under the
     * second Parent, or at level 1 as roots when there are no attributes. noOfOrgLevels starts at
     * 0 and is raised only by non-Parent items.
     */
    private void buildOrgItems() {
        this.orgItems = new ArrayList<OrgItem>();
        noOfOrgLevels = 0;
        boolean storeAttributesAdded = false;
        OrgItem parentOrgItem = null;
        int orgLevel = 1;

        ArrayList<StoreAttribute> storeAttributes = ApplicationDataManager.Singleton.getUserData().storeAttributes;
        // The store groups Parent, with ID 1, is created only when at least one store attribute
        // exists.
        if(storeAttributes != null && storeAttributes.size() > 0) {
            storeAttributesAdded = true;

            parentOrgItem = new OrgItem(1, null, this.getContext().getString(R.string.tree_store_groups), EstateItemTypes.Parent, orgLevel);
            orgItems.add(parentOrgItem);
            orgLevel++;

            for(StoreAttribute storeAttribute : storeAttributes) {
                OrgItem orgItem = new OrgItem(parentOrgItem, storeAttribute.storeAttributeID, null, storeAttribute.description, EstateItemTypes.StoreAttribute, orgLevel);
                // Selection is matched by reference to the user's current store attribute object,
                // not by ID.
                if(storeAttribute == ApplicationDataManager.Singleton.getUserData().currentStoreAttribute)
                    orgItem.setIsSelected(true);
                if(orgLevel > noOfOrgLevels) noOfOrgLevels = orgLevel;
                buildOrgItemsForStoreAttributes(orgItem, storeAttribute, orgLevel);
                parentOrgItem.getOrgItems().add(orgItem);
            }
        }

        ArrayList<Location> estate = ApplicationDataManager.Singleton.getUserData().estate;
        if(estate.size() > 0) {
            orgLevel = 1;

            // Locations are grouped under a second Parent, with ID 2, only when the attribute
            // group exists. Otherwise parentOrgItem stays null, so top locations have no parent
            // and are always hit-testable.
            if(storeAttributesAdded) {
                parentOrgItem = new OrgItem(2, null, this.getContext().getString(R.string.tree_estate_hierarchy), EstateItemTypes.Parent, orgLevel);
                orgItems.add(parentOrgItem);
                orgLevel++;
            }

            for(Location location : estate) {
                OrgItem orgItem = new OrgItem(parentOrgItem, location.locationID, location.locationCode, location.name, EstateItemTypes.Location, orgLevel);
                // A location counts as selected only when no current store is set, so a current
                // store takes precedence over its location.
                if(location == ApplicationDataManager.Singleton.getUserData().currentLocation && ApplicationDataManager.Singleton.getUserData().currentStore == null)
                    orgItem.setIsSelected(true);
                if(orgLevel > noOfOrgLevels) noOfOrgLevels = orgLevel;
                buildOrgItemsForEstate(orgItem, location, orgLevel);
                if(storeAttributesAdded)
                    parentOrgItem.getOrgItems().add(orgItem);
                else
                    orgItems.add(orgItem);
            }
        }
    }

    /**
     * Depth-first recursion, one level deeper per call. Each child's subtree is complete before
     * the child is appended to its parent.
     */
    private void buildOrgItemsForStoreAttributes(OrgItem currentOrgItem, StoreAttribute currentStoreAttribute, int currentOrgLevel) {
        int orgLevel = currentOrgLevel + 1;

        for(StoreAttribute storeAttribute : currentStoreAttribute.storeAttributes) {
            OrgItem orgItem = new OrgItem(currentOrgItem, storeAttribute.storeAttributeID, null, storeAttribute.description, EstateItemTypes.StoreAttribute, orgLevel);
            if(storeAttribute == ApplicationDataManager.Singleton.getUserData().currentStoreAttribute)
                orgItem.setIsSelected(true);
            if(orgLevel > noOfOrgLevels) noOfOrgLevels = orgLevel;
            buildOrgItemsForStoreAttributes(orgItem, storeAttribute, orgLevel);
            currentOrgItem.getOrgItems().add(orgItem);
        }
    }

    /**
     * Child locations are added first and the location's own stores are appended after them.
     * Stores therefore follow sub-locations in the child list and sit one level below this
     * location.
     */
    private void buildOrgItemsForEstate(OrgItem currentOrgItem, Location currentLocation, int currentOrgLevel) {
        int orgLevel = currentOrgLevel + 1;

        for(Location location : currentLocation.locations) {
            OrgItem orgItem = new OrgItem(currentOrgItem, location.locationID, location.locationCode, location.name, EstateItemTypes.Location, orgLevel);
            if(location == ApplicationDataManager.Singleton.getUserData().currentLocation && ApplicationDataManager.Singleton.getUserData().currentStore == null)
                orgItem.setIsSelected(true);
            if(orgLevel > noOfOrgLevels) noOfOrgLevels = orgLevel;
            buildOrgItemsForEstate(orgItem, location, orgLevel);
            currentOrgItem.getOrgItems().add(orgItem);
        }
        if(currentLocation.stores.size() > 0) {
            addStoresToLocation(currentOrgItem, currentLocation.stores, currentOrgLevel);
        }
    }

    private void addStoresToLocation(OrgItem currentOrgItem, ArrayList<Store> stores, int currentOrgLevel) {
        int orgLevel = currentOrgLevel + 1;
        for(Store store : stores) {
            OrgItem orgItem = new OrgItem(currentOrgItem, store.storeID, store.storeCode, store.name, EstateItemTypes.Store, orgLevel);
            // A store is marked selected only when a current location is also set.
            if(store == ApplicationDataManager.Singleton.getUserData().currentStore && ApplicationDataManager.Singleton.getUserData().currentLocation != null)
                orgItem.setIsSelected(true);
            if(orgLevel > noOfOrgLevels) noOfOrgLevels = orgLevel;
            currentOrgItem.getOrgItems().add(orgItem);
        }
    }

    /**
     * Pre-order search in which each root is checked before its subtree. It returns the first
     * selected item found, or null when nothing is selected.
     */
    private OrgItem getSelectedOrgItem() {
        OrgItem selectedOrgItem = null;
        for(OrgItem orgItem : this.orgItems) {
            if(orgItem.getIsSelected()) {
                selectedOrgItem = orgItem;
                break;
            }
            if((selectedOrgItem = getSelectedOrgItem(orgItem)) != null)
                break;
        }
        return selectedOrgItem;
    }

    private OrgItem getSelectedOrgItem(OrgItem currentOrgItem) {
        OrgItem selectedOrgItem = null;
        for(OrgItem orgItem : currentOrgItem.getOrgItems()) {
            if(orgItem.getIsSelected()) {
                selectedOrgItem = orgItem;
                break;
            }
            if((selectedOrgItem = getSelectedOrgItem(orgItem)) != null)
                break;
        }
        return selectedOrgItem;
    }

    private void setSelectedOrgItem(EstateItemTypes estateItemType, int id) {
        // Every root and its children are cleared before the target is marked. If nothing matches
        // the type and ID, no item is newly selected.
        for(OrgItem orgItem : this.orgItems) {
            orgItem.setIsSelected(false);
            orgItem.updateChildSelections();
        }
        // Both the type and the ID must match, so a store and a location sharing an ID are told
        // apart.
        OrgItem orgItem = findOrgItem(estateItemType, id);
        if(orgItem != null) {
            orgItem.setIsSelected(true);
            orgItem.selectParentOrgItems();
        }
    }

    /**
     * Returns the first pre-order match, or null. The overload below does the same for one
     * subtree.
     */
    private OrgItem findOrgItem(EstateItemTypes estateItemType, int id) {
        OrgItem foundOrgItem = null;
        for(OrgItem orgItem : this.orgItems) {
            if(orgItem.getEstateItemType() == estateItemType && orgItem.getID() == id) {
                foundOrgItem = orgItem;
                break;
            }
            if((foundOrgItem = findOrgItem(orgItem, estateItemType, id)) != null)
                break;
        }
        return foundOrgItem;
    }

    private OrgItem findOrgItem(OrgItem currentOrgItem, EstateItemTypes estateItemType, int id) {
        OrgItem foundOrgItem = null;
        for(OrgItem orgItem : currentOrgItem.getOrgItems()) {
            if(orgItem.getEstateItemType() == estateItemType && orgItem.getID() == id) {
                foundOrgItem = orgItem;
                break;
            }
            if((foundOrgItem = findOrgItem(orgItem, estateItemType, id)) != null)
                break;
        }
        return foundOrgItem;
    }

    /**
     * Returns the first item in pre-order whose drawing rect contains the point and that passes
     * hitTestOrgItem. Bounds come from the most recent draw.
     */
    private OrgItem findOrgItem(float x, float y) {
        OrgItem selectedOrgItem = null;
        for(OrgItem orgItem : this.orgItems) {
            if(hitTestOrgItem(orgItem, x, y)) {
                selectedOrgItem = orgItem;
                break;
            }
            if((selectedOrgItem = findOrgItem(orgItem, x, y)) != null)
                break;
        }
        return selectedOrgItem;
    }

    private OrgItem findOrgItem(OrgItem currentOrgItem, float x, float y) {
        OrgItem selectedOrgItem = null;
        for(OrgItem orgItem : currentOrgItem.getOrgItems()) {
            if(hitTestOrgItem(orgItem, x, y)) {
                selectedOrgItem = orgItem;
                break;
            }
            if((selectedOrgItem = findOrgItem(orgItem, x, y)) != null)
                break;
        }
        return selectedOrgItem;
    }

    /**
     * Roots, which have a null parent, are always hittable. Other items are hittable only while
     * their parent is selected, which matches onDraw drawing children of selected items only.
     */
    private boolean hitTestOrgItem(OrgItem orgItem, float x, float y) {
        return orgItem.getDrawingRect().contains(x,y) && (orgItem.getParent() == null || orgItem.getParent().getIsSelected());
    }

    /**
     * Called right after a touched item is marked selected. Its children are updated first, a
     * Parent item then clears the other group, and finally the item's parent is told which child
     * was chosen.
     */
    private void updateSelection(OrgItem selectedOrgItem) {
        selectedOrgItem.updateChildSelections();
        if(selectedOrgItem.getEstateItemType() == EstateItemTypes.Parent)
            clearOtherBranchSelections(selectedOrgItem);
        OrgItem parent = selectedOrgItem.getParent();
        if(parent != null)
            parent.updateParentSelections(selectedOrgItem);
    }

    /**
     * IDs 1 and 2 are the two group Parents from buildOrgItems, so choosing one deselects the
     * other and its children. When the other group was never built, the lookup returns null and
     * nothing happens.
     */
    private void clearOtherBranchSelections(OrgItem selectedOrgItem) {
        if(selectedOrgItem.getID() == 1) {
            OrgItem orgItem = findOrgItem(EstateItemTypes.Parent, 2);
            if(orgItem != null) {
                orgItem.setIsSelected(false);
                orgItem.updateChildSelections();
            }
        }
        else {
            OrgItem orgItem = findOrgItem(EstateItemTypes.Parent, 1);
            if(orgItem != null) {
                orgItem.setIsSelected(false);
                orgItem.updateChildSelections();
            }
        }
    }

    /**
     * Children share the width equally, each capped at 200 px, and the row is centered. For
     * example, 3 children on a 1080 px view get min(200, 360) = 200 px each, for a total of 600,
     * starting at left = 240. Only selected children are expanded into the next band.
     */
    private void drawOrgLevel(Canvas canvas, OrgItem currentOrgItem, int top, int levelHeight, int width, int height) {
        int orgLevelItemCount = currentOrgItem.getOrgItems().size();
        if(orgLevelItemCount > 0) {
            int orgItemWidth = (int) Math.min(200, (double)width / (double)orgLevelItemCount);
            int totalOrgItemWidth = orgItemWidth * orgLevelItemCount;
            int left = (int) ((width - totalOrgItemWidth) / 2.0);

            for(OrgItem orgItem : currentOrgItem.getOrgItems()) {
                orgItem.setBounds(left, top, left + orgItemWidth, top + levelHeight);
                orgItem.draw(canvas);
                left += orgItemWidth;

                if(orgItem.getIsSelected()) {
                    // Check if the current org item's next level is Store Only. If yes, it could potentially cause the tree to break into 2 levels
                    if(orgItem.isNextLevelStoresOnly())
                        drawOrgStoreLevel(canvas, orgItem, top + levelHeight, levelHeight, width, height);
                    else
                        drawOrgLevel(canvas, orgItem, top + levelHeight, levelHeight, width, height);
                }
            }
        }
    }

    /**
     * Stores are leaves, so this draws a single level and never recurses.
     */
    private void drawOrgStoreLevel(Canvas canvas, OrgItem currentOrgItem, int top, int levelHeight, int width, int height) {
        int orgLevelItemCount = currentOrgItem.getOrgItems().size();
        if(orgLevelItemCount > 0) {
            // balance the split calculations
            int orgItemWidth = (int) Math.min(200, (double)width / (double)orgLevelItemCount);
            int totalOrgItemWidth = orgItemWidth * orgLevelItemCount;
            int left = (int) ((width - totalOrgItemWidth) / 2.0);

            // For more than locationCountToSplit stores, items alternate between rows: even
            // indices go on the first row and odd indices on the second. For example, 15 stores
            // put 8 on the first row and 7 on the second.
            if (orgLevelItemCount > locationCountToSplit) {
                int halfOrgItemCount = (int)Math.ceil((double)orgLevelItemCount / 2.0f); // ref. for width computation

                int firstLevelCount = (int)Math.ceil((double)orgLevelItemCount / 2.0f);
                int secondLevelCount = orgLevelItemCount - firstLevelCount;
                if(firstLevelCount < secondLevelCount) {
                    int temp = firstLevelCount;
                    firstLevelCount = secondLevelCount;
                    secondLevelCount = temp;
                }

                // Both rows share one item width, based on the larger row; e.g. 15 stores on a
                // 1080 px view give ceil(15 / 2) = 8 and 1080 / 8 = 135 px each. An even count
                // puts as many stores on the staggered second row as on the first, so that row
                // needs half an item more: 12 stores on 960 px give 960 / 6.5 = 147 px each.
                double splitItemCount = (orgLevelItemCount % 2 == 0) ? halfOrgItemCount + 0.5 : halfOrgItemCount;
                orgItemWidth = (int) Math.min(200, (double)width / splitItemCount);
                int currentIndex = 0;
                for(int i = 0; i < firstLevelCount; i++) {
                    // Stepping by 2 can pass the end of the list, so the index is checked before
                    // each read.
                    if(currentIndex < currentOrgItem.getOrgItems().size()) {
                        OrgItem orgItem = currentOrgItem.getOrgItems().get(currentIndex);
                        orgItem.setUseMultipleLevelMargins(true);
                        orgItem.setDrawLineToParent(true);
                        orgItem.setBounds(left, top, left + orgItemWidth, top + levelHeight);
                        orgItem.draw(canvas);
                        left += orgItemWidth;
                        currentIndex += 2;
                    }
                }

                // The second row restarts from the centered start computed with the unsplit width,
                // then shifts by half of left plus the split width. For 15 stores on 1080 px, the
                // unsplit width is min(200, 72) = 72, so the total is 1080 and left is 0. The
                // split width is 135, so the row starts at floor(135 / 2) = 67 px, half an item
                // in.
                left = (int) ((width - totalOrgItemWidth) / 2.0);
                left += (int)Math.floor((double)(left + orgItemWidth) / 2.0);
                top += levelHeight;
                currentIndex = 1;
                for(int i = 0; i < secondLevelCount; i++) {
                    if (currentIndex < currentOrgItem.getOrgItems().size()) {
                        OrgItem orgItem = currentOrgItem.getOrgItems().get(currentIndex);
                        orgItem.setUseMultipleLevelMargins(true);
                        // Only first-row stores draw a line to the parent; the staggered row does
                        // not.
                        orgItem.setDrawLineToParent(false);
                        orgItem.setBounds(left, top, left + orgItemWidth, top + levelHeight);
                        orgItem.draw(canvas);
                        left += orgItemWidth;
                        currentIndex += 2;
                    }
                }
            }
            else {
                // With locationCountToSplit or fewer stores, they sit in one row with single-level
                // margins, each linked to the parent.
                for (OrgItem orgItem : currentOrgItem.getOrgItems()) {
                    orgItem.setUseMultipleLevelMargins(false);
                    orgItem.setDrawLineToParent(true);
                    orgItem.setBounds(left, top, left + orgItemWidth, top + levelHeight);
                    orgItem.draw(canvas);
                    left += orgItemWidth;
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // The item under the finger on down is captured. Moves only toggle its pressed look as the
        // finger leaves or re-enters it, and selection happens on up only if the finger ends
        // inside it. A cancelled gesture only releases it.
        if(action == MotionEvent.ACTION_DOWN) {
            // The touched item is found from bounds set by the last onDraw, so a tap before any
            // draw captures nothing.
            capturedOrgItem = findOrgItem(event.getX(),event.getY());
            if(capturedOrgItem != null) capturedOrgItem.setIsPressed(true);
        }
        else if(action == MotionEvent.ACTION_MOVE) {
            if(capturedOrgItem != null) {
                if(hitTestOrgItem(capturedOrgItem,event.getX(),event.getY())) {
                    capturedOrgItem.setIsPressed(true);
                }
                else {
                    capturedOrgItem.setIsPressed(false);
                }
            }
        }
        else if(action == MotionEvent.ACTION_UP) {
            if(capturedOrgItem != null) {
                if(hitTestOrgItem(capturedOrgItem,event.getX(),event.getY())) {
                    capturedOrgItem.setIsPressed(false);
                    // The item is marked selected before updateSelection runs, because
                    // updateSelection updates its children and its parent from that state.
                    capturedOrgItem.setIsSelected(true);
                    updateSelection(capturedOrgItem);
                }
                else {
                    capturedOrgItem.setIsPressed(false);
                }
                capturedOrgItem = null;
            }
        }
        else if(action == MotionEvent.ACTION_CANCEL) {
            if(capturedOrgItem != null) capturedOrgItem.setIsPressed(false);
            capturedOrgItem = null;
        }

        // The view is redrawn after every event so pressed and selected states show. Returning
        // true keeps the rest of the gesture coming to this view after ACTION_DOWN.
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn when the tree has no roots.
        int orgLevelItemCount = this.orgItems.size();
        if(orgLevelItemCount > 0) {
            int top = 10;
            int width = getWidth();
            int height = getHeight();

            int orgItemWidth = (int) Math.min(200,(double)width / (double)orgLevelItemCount);
            // Every band has the same height. For example, a 600 px view with noOfOrgLevels of 4
            // gives 150 px per level, starting 10 px from the top.
            int levelHeight = (int)((double)height / (double)noOfOrgLevels);
            int totalOrgItemWidth = orgItemWidth * orgLevelItemCount;
            int left = (int) ((width - totalOrgItemWidth) / 2.0);

            // Roots are laid out like any other level: each is at most 200 px wide and the row is
            // centered. Only selected roots have their children drawn in the next band.
            for(OrgItem orgItem : this.orgItems) {
                orgItem.setBounds(left,top,left+orgItemWidth,top+levelHeight);
                orgItem.draw(canvas);
                left += orgItemWidth;

                if(orgItem.getIsSelected()) {
                    drawOrgLevel(canvas, orgItem, top+levelHeight, levelHeight, width, height);
                }
            }
        }
    }

    /**
     * The saved int is converted back to a type, and the matching object is looked up in the user
     * data before selecting it. When the type is not store, location or store attribute, or the
     * lookup returns null, the current selection is left as it is.
     */
    public void setSelectedOrgItem(int savedEstateItemType, int savedEstateItemID) {
        EstateItemTypes estateItemType = EstateItemTypes.convert(savedEstateItemType);
        if(estateItemType == EstateItemTypes.Store) {
            Store store = ApplicationDataManager.Singleton.getUserData().findStore(savedEstateItemID);
            if(store != null) setSelectedOrgItem(EstateItemTypes.Store, store.storeID);
        }
        else if(estateItemType == EstateItemTypes.Location) {
            Location location = ApplicationDataManager.Singleton.getUserData().findLocation(savedEstateItemID);
            if(location != null) setSelectedOrgItem(EstateItemTypes.Location, location.locationID);
        }
        else if(estateItemType == EstateItemTypes.StoreAttribute) {
            StoreAttribute storeAttribute = ApplicationDataManager.Singleton.getUserData().findStoreAttribute(savedEstateItemID);
            if(storeAttribute != null) setSelectedOrgItem(EstateItemTypes.StoreAttribute, storeAttribute.storeAttributeID);
        }
    }
}
