package torsazo.mobile.utils;

import java.util.ArrayList;

import torsazo.mobile.data.Location;

public class LocationHelper
{
    private Location location;
    private int parentLocationID;

    /**
     * Returns the location object for the helper.
     *
     * @return the wrapped location.
     */
    public Location getLocation()
    {
        return this.location;
    }

    /**
     * Returns the parent location ID for the helper object.
     *
     * @return the parent location ID.
     */
    public int getParentLocationID()
    {
        return this.parentLocationID;
    }

    /**
     * Creates a wrapper around a location and stores its parent location id.
     *
     * @param location
     *            the location to wrap.
     * @param parentLocationID
     *            the parent location id for the location to wrap.
     */
    public LocationHelper(Location location, int parentLocationID)
    {
        this.location = location;
        this.parentLocationID = parentLocationID;
    }

    /**
     * Links each location to its parent and returns the top level locations.
     *
     * @param locationHelpers
     *            the helpers holding the locations and their parent ids.
     * @return the locations without a parent.
     */
    public static ArrayList<Location> buildEstateHierarchy(ArrayList<LocationHelper> locationHelpers)
    {
        // Each helper is compared with every other, so the cost grows with the square of the list
        // size.
        ArrayList<Location> locations = new ArrayList<Location>();
        //attach each location to its parent
        for (int i = 0; i < locationHelpers.size(); i++)
            for (int j = 0; j < locationHelpers.size(); j++)
                if (locationHelpers.get(i) != locationHelpers.get(j))
                    if (locationHelpers.get(j).getLocation().locationID == locationHelpers.get(i).getParentLocationID())
                    {
                        // Mutates the passed locations: the child is appended to its first match
                        // only, and calling this twice on the same objects adds it again.
                        locationHelpers.get(j).getLocation().locations.add(locationHelpers.get(i).getLocation());
                        // Overwrites the location's own parentLocationID with the matched parent's
                        // ID.
                        locationHelpers.get(i).getLocation().parentLocationID = locationHelpers.get(j).getLocation().locationID;
                        break;
                    }

        for (LocationHelper locationHelper : locationHelpers)
        {
            // Roots are chosen by the helper's parent ID, not the location's. A positive parent ID
            // with no match leaves the location out of both the tree and the roots.
            if (locationHelper.getParentLocationID() <= 0)
            {
                // A location already listed is not added a second time.
                if (!locations.contains(locationHelper.getLocation()))
                    locations.add(locationHelper.getLocation());
            }
        }

        return locations;
    }

}
