/*
 * Lists store leaders, one row per leader. Both the count and each leader's position and name are
 * read from the shared DataManager singleton rather than held by the adapter. getView inflates a
 * row once and caches its two text views in a holder stored as the row's tag. On every bind the
 * holder fetches the leader at the row's index. getItem and getItemId both return the position
 * itself.
 */
package torsazo.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import torsazo.mobile.application.R;
import torsazo.mobile.data.MobileStoreProfileTalent;
import torsazo.mobile.foundation.DataManager;

public class LeadershipDataAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;

    public LeadershipDataAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return DataManager.Singleton.getNumberOfLeaders();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LeaderShipViewHolder holder;

        // Only a new row is inflated and given a holder; a reused row gets its holder back from
        // its tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.store_profile_leadership_row, null);
            holder = new LeaderShipViewHolder();

            holder.txtLeaderPosition = (TextView)convertView.findViewById(R.id.txtLeaderPosition);
            holder.txtLeaderName = (TextView)convertView.findViewById(R.id.txtLeaderName);

            convertView.setTag(holder);
        }
        else {
            holder = (LeaderShipViewHolder)convertView.getTag();
        }

        holder.setValues(position);

        return convertView;
    }

    static class LeaderShipViewHolder {
        public TextView txtLeaderPosition;
        public TextView txtLeaderName;

        public void setValues(int index) {
            MobileStoreProfileTalent leader = DataManager.Singleton.getMobileStoreProfileTalent(index);

            // A missing leader at this index shows "N/A" in both fields instead of leaving a
            // reused row's old text.
            if (leader != null) {
                txtLeaderPosition.setText(leader.position);
                txtLeaderName.setText(leader.name);
            }
            else {
                txtLeaderPosition.setText("N/A");
                txtLeaderName.setText("N/A");
            }
        }
    }
}
